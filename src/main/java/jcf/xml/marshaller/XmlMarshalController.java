/*
 * Spring component that turns beans, CrudBean models, lists and maps into dom4j elements. Each
 * method builds a new XmlModelMarshaller or XmlVOMarshaller, makes one marshal call on it and
 * returns that marshaller's root, so nothing carries over between calls. The object and model
 * methods return null for a null argument, while the VO, list, map and collection methods wrap any
 * Throwable from the marshaller in a RuntimeException.
 */
package jcf.xml.marshaller;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import jcf.xml.marshaller.model.CrudBean;
import jcf.xml.marshaller.model.VOBean;

import org.dom4j.Element;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 파일명 : XmlMarshalController.java<br/>
 * 클래스명 : XmlMarshalController<br/>
 * 
 */
@Component("xmlMarshalController")
public class XmlMarshalController {
	/**
	 * 객체를 XML 객체로 Marshalling한다.
	 * 
	 * @param bean
	 * @return
	 */
	public Element marshalObject(Object bean) {
		if (bean == null)
			return null;

		// A fresh marshaller is needed per call because its root and its set of written beans
		// persist inside it; the null parent makes the bean itself the root.
		XmlModelMarshaller visitor = new XmlModelMarshaller();
		visitor.marshal(null, bean);
		return visitor.getRoot();
	}

	public Element marshalObject(Object bean, String elementName) {
		if (bean == null)
			return null;

		XmlModelMarshaller visitor = new XmlModelMarshaller();
		// A null elementName falls back to the name XmlNodeName derives from the bean.
		visitor.marshal(null, bean, elementName);
		return visitor.getRoot();
	}

	/**
	 * CrudBean 객체를 모델 XML객체로 Marshalling하고, XmlModelMarshaller visitor를
	 * 전달한다.
	 * 
	 * @param bean
	 * @return
	 */
	public Element marshalModel(CrudBean bean) {
		if (bean == null)
			return null;

		XmlModelMarshaller visitor = new XmlModelMarshaller();
		// The bean drives the visitor; the result is whatever root the visitor holds once accept
		// returns, or null if nothing was built.
		bean.accept(visitor);

		return visitor.getRoot();
	}

	public Element marshalObjectList(List list, String elementName) {
		if (list == null)
			return null;

		XmlModelMarshaller marshaller = new XmlModelMarshaller();
		// For elementName "row" the root is a rows element with one row element per entry; a null
		// elementName gives null.
		marshaller.marshalObjectList(list, elementName);
		return marshaller.getRoot();
	}

	/**
	 * 리스트로 Marshalling한다.
	 * 
	 * @param list
	 * @param method
	 * @return
	 */
	public Element marshalModelList(List list, String method) {
		if (list == null)
			return null;

		XmlModelMarshaller marshaller = new XmlModelMarshaller();
		// Element names come from the first entry, and every entry must be a CrudBean; an empty
		// list gives null.
		marshaller.marshalList(list);
		return marshaller.getRoot();
	}

	public Element marshalModelData(List list) {
		if (list == null)
			return null;

		XmlModelMarshaller marshaller = new XmlModelMarshaller();
		// The root is a temp element that collects CrudBean entries and plural wrappers for nested
		// lists.
		marshaller.marshalDataList(list);
		return marshaller.getRoot();
	}

	/**
	 * VO XML객체로 Marshalling한다.
	 * 
	 * @param vo
	 * @return
	 */
	public Element marshalVO(VOBean vo) {
		XmlVOMarshaller marshaller = new XmlVOMarshaller();

		try {
			marshaller.marshal(vo);
		} catch (Throwable e) {
			// Checked and unchecked failures alike leave as RuntimeException, with the original as
			// the cause.
			throw new RuntimeException(e);
		}
		return marshaller.getRoot();
	}

	/**
	 * VO 리스트를 XML객체로 Marshalling한다.
	 * 
	 * @param voResults
	 * @return
	 */
	public Element marshalVOList(List voResults) {
		XmlVOMarshaller marshaller = new XmlVOMarshaller();
		try {
			marshaller.marshal(voResults);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
		return marshaller.getRoot();
	}

	/**
	 * XML객체로 Marshalling한다.
	 * 
	 * @param modelsData
	 * @param keysData
	 * @return
	 */
	public Element marshalList(List modelsData, List keysData) {
		XmlVOMarshaller marshaller = new XmlVOMarshaller();
		try {
			marshaller.marshal(modelsData, keysData);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
		return marshaller.getRoot();
	}

	public Element marshalHashMap(String recordName, HashMap vparamContents) {
		XmlVOMarshaller marshaller = new XmlVOMarshaller();
		try {
			marshaller.marshal(recordName, vparamContents);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
		return marshaller.getRoot();
	}

	public Element marshalCollection(String recordName,
			Collection vparamContents) {
		XmlVOMarshaller marshaller = new XmlVOMarshaller();
		try {
			marshaller.marshal(recordName, vparamContents);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
		return marshaller.getRoot();
	}

	public Element marshalList(String recordName, Collection vparamContents) {
		XmlVOMarshaller marshaller = new XmlVOMarshaller();
		try {
			marshaller.marshalList(recordName, vparamContents);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
		return marshaller.getRoot();
	}
}
