/*
 * Builds a dom4j element tree from Java beans by reading their JavaBean properties through
 * reflection. The first marshal call without a parent element creates root, and later visits and
 * list methods add under it, so one instance builds one document. Plain objects go through
 * marshalObjectProps, which formats numbers and dates and recurses into lists; CrudBean models go
 * through marshalProps, which recurses into nested CrudBean values and lists of them while beanSet
 * keeps a bean from being written twice. Every model element ends with a crud attribute read from
 * the bean.
 */
package jcf.xml.marshaller;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import jcf.xml.marshaller.model.CrudBean;
import jcf.xml.marshaller.model.ModelVisitor;
import jcf.xml.unmarshaller.XmlNodeName;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * <p>
 * 파일명 : XmlModelMarshaller.java<br/>
 * 클래스명 : XmlModelMarshaller<br/>
 * 
 */
public class XmlModelMarshaller extends ModelVisitor {
	/**
	 * Top element of the tree; it is set by the first call that has no parent element and is then
	 * used as the parent by visitEntity and the list methods.
	 */
	private Element root;

	/**
	 * Every bean given an element is recorded here before its properties are walked; marshalProps
	 * uses it to skip a CrudBean already written.
	 */
	private HashSet beanSet = new HashSet();

	/**
	 * Dates become 14 digits: four for the year, then two each for month, day, 24-hour hour,
	 * minute and second.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Numbers print without grouping or trailing zeros: 12.50 gives "12.5", 3.0 gives "3", 0.5
	 * gives ".5", and at most 20 fraction digits are kept.
	 */
	private DecimalFormat deformat = new DecimalFormat("####################.####################");

	public void marshalDataList(List list) {
		if ((list == null) || (list.isEmpty())) {
			return;
		}

		// Each entry lands under this temp element, a CrudBean through visitEntity and a non-empty
		// list as a plural wrapper from marshalList; other entries are ignored. Null or empty
		// input leaves root null.
		this.root = DocumentHelper.createElement("temp");

		for (int i = 0; i < list.size(); ++i) {
			Object value = list.get(i);

			if (value instanceof CrudBean) {
				visitEntity((CrudBean) value);
			} else if ((value instanceof List) && (!((List) value).isEmpty()))
				marshalList((List) value);
		}
	}

	public void marshalObjectList(List list, String elementName) {
		if (list == null)
			return;
		if (elementName != null) {
			// For elementName "order" the wrapper is "orders"; a null elementName writes nothing.
			String masterName = elementName + "s";

			Element listElem = null;
			// With no root yet the wrapper becomes the root; otherwise it is appended under the
			// existing root.
			if (this.root == null) {
				this.root = DocumentHelper.createElement(masterName);
				listElem = this.root;
			} else {
				listElem = this.root.addElement(masterName);
			}

			if (list.size() > 0) {
				list.get(0);
				for (int i = 0; i < list.size(); ++i) {
					marshal(listElem, list.get(i), elementName);
				}
			}
		}
	}

	public void marshalList(List list) {
		if ((list == null) || (list.isEmpty())) {
			return;
		}
		Object bean = list.get(0);
		// The wrapper name comes from the first entry only, so the list is expected to hold one
		// type, and every entry is cast to CrudBean.
		String elemName = XmlNodeName.modelToElemName(bean);
		String elementName = XmlNodeName.toLowerCaseFirstChar(elemName);

		if (elementName != null) {
			String masterName = XmlNodeName.toLowerCaseFirstChar(elemName) + "s";

			Element listElem = null;
			if (this.root == null) {
				this.root = DocumentHelper.createElement(masterName);
				listElem = this.root;
			} else {
				listElem = this.root.addElement(masterName);
			}

			for (int i = 0; i < list.size(); ++i)
				marshalEntity(listElem, (CrudBean) list.get(i));
		}
	}

	@Override
	public void visitEntity(CrudBean bean) {
		// Uses the current root as parent; when root is still null the bean becomes the root.
		marshalEntity(this.root, bean);
	}

	public void visitCollection(Element parentElem, String name, Collection col) {
		if (col == null) {
			return;
		}

		// The wrapper is named after the property, and entries that are not CrudBean are skipped,
		// leaving an empty wrapper if none qualify.
		Element listElem = parentElem.addElement(name);
		int recordNum = 0;
		Iterator iter = col.iterator();
		while (iter.hasNext()) {
			Object child = iter.next();
			if (child instanceof CrudBean)
				marshalEntity(listElem, (CrudBean) child);
		}
	}

	public void visitObjectCollection(Element parentElem, String name,
			Collection col) {
		if (col == null) {
			return;
		}

		// Each entry goes through marshal, so it takes its own derived element name and is walked
		// as a plain object.
		Element listElem = parentElem.addElement(name);
		int recordNum = 0;
		Iterator iter = col.iterator();
		while (iter.hasNext()) {
			Object child = iter.next();
			if (child instanceof Object)
				marshal(listElem, child);
		}
	}

	protected void marshal(Element parentElem, Object bean) {
		Element modelElem = null;
		// A null parent replaces root, dropping any tree built earlier in this instance.
		if (parentElem == null) {
			this.root = DocumentHelper.createElement(XmlNodeName
					.modelToElemName(bean));
			modelElem = this.root;
		} else {
			modelElem = parentElem.addElement(XmlNodeName
					.modelToElemName(bean));
		}
		this.beanSet.add(bean);

		marshalObjectProps(modelElem, bean);
	}

	protected void marshal(Element parentElem, Object bean, String elementName) {
		String elementNm = (elementName == null) ? XmlNodeName
				.modelToElemName(bean) : elementName;

		Element modelElem = null;
		if (parentElem == null) {
			this.root = DocumentHelper.createElement(elementNm);
			modelElem = this.root;
		} else {
			modelElem = parentElem.addElement(elementNm);
		}
		this.beanSet.add(bean);

		marshalObjectProps(modelElem, bean);
	}

	protected void marshalEntity(Element parentElem, CrudBean bean) {
		Element modelElem = null;
		if (parentElem == null) {
			this.root = DocumentHelper.createElement(XmlNodeName
					.modelToElemName(bean));
			modelElem = this.root;
		} else {
			modelElem = parentElem.addElement(XmlNodeName
					.modelToElemName(bean));
		}
		// Recording the bean before walking its properties lets a child that refers back to it be
		// skipped in marshalProps instead of being written again.
		this.beanSet.add(bean);
		marshalProps(modelElem, bean);
	}

	protected Element getRoot() {
		return this.root;
	}

	/**
	 * Only idName is used, written as the pk attribute through setModelAttr.
	 */
	protected void setModelAttributes(Element modelElem, Object model,
			String idName, boolean bCompPk) {
		setModelAttr(modelElem, "pk", idName);
	}

	/**
	 * The first value written for an attribute wins; later calls with the same name are ignored.
	 */
	protected void setModelAttr(Element attrOwnerElem, String name, String value) {
		if ((attrOwnerElem.attribute(name) == null))
			attrOwnerElem.addAttribute(name, value);
	}
	protected void marshalObjectProps(Element modelElem, Object model) {
		PropertyDescriptor[] descs = PropertyUtils
				.getPropertyDescriptors(model);
		for (int i = 0; i < descs.length; ++i) {
			String name = descs[i].getName();

			descs[i].getPropertyType();
			Method read = descs[i].getReadMethod();
			// a write-only property has nothing to marshal
			if (read == null)
				continue;

			Object value = null;
			try {
				// If the getter fails, the stack trace is printed and value stays null, so the
				// property is written as an empty element.
				value = read.invoke(model);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// A non-empty list becomes a wrapper named after the property; an empty list writes
			// nothing.
			if (value instanceof List) {
				if (!((List) value).isEmpty()) {
					visitObjectCollection(modelElem, name, (Collection) value);
				}
			} else if (value instanceof Number) {
				value = deformat.format(value);
				marshalEntityProp(modelElem, name, value);
			} else if (value instanceof Date) {
				value = format.format(value);
				marshalEntityProp(modelElem, name, value);
			} else if (value instanceof Class) {
				if (value.equals(model))
					marshal(modelElem, value);
			} else if ((!name.equals("class")) && (!name.equals("crud"))) {
				if (value == null) {
					value = "";
				}
				marshalEntityProp(modelElem, name, value);
			}
		}
		String crudValue = null;
		try {
			// A model without a readable crud property makes getProperty throw, and the element is
			// then marked "R".
			crudValue = BeanUtils.getProperty(model, "crud");
		} catch (Exception e) {
			crudValue = "R";
		}

		modelElem.addAttribute("crud", crudValue);
	}

	protected void marshalProps(Element modelElem, Object model) {
		PropertyDescriptor[] descs = PropertyUtils
				.getPropertyDescriptors(model);
		for (int i = 0; i < descs.length; ++i) {
			String name = descs[i].getName();
			descs[i].getPropertyType();
			Method read = descs[i].getReadMethod();
			// a write-only property has nothing to marshal
			if (read == null)
				continue;

			Object value = null;
			try {
				value = read.invoke(model);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Unlike marshalObjectProps, numbers and dates are not formatted here and are written
			// through toString.
			if (value instanceof CrudBean) {
				// a bean already written, such as a child's parent, is not written again
				if (!this.beanSet.contains(value))
					marshalEntity(modelElem, (CrudBean) value);
			} else if (value instanceof List) {
				if (!((List) value).isEmpty())
					visitCollection(modelElem, name, (Collection) value);
			} else if ((!name.equals("class")) && (!name.equals("crud"))) {
				if (value == null) {
					value = "";
				}
				marshalEntityProp(modelElem, name, value);
			}
		}
		String crudValue = null;
		try {
			// If reading crud fails, crudValue is still null when the attribute is added.
			crudValue = BeanUtils.getProperty(model, "crud");
		} catch (Exception e) {
			new Exception(e);
		}

		modelElem.addAttribute("crud", crudValue);
	}

	protected void marshalEntityProp(Element modelElem, String name,
			Object value) {
		// Callers turn null into an empty string first, so only a direct call with null writes
		// nothing.
		if (value == null) {
			return;
		}

		Element propertyElem = modelElem.addElement(name);
		propertyElem.setText(value.toString());
	}
}
