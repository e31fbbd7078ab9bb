package jcf.web.ux.webplus.interceptor;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.opensymphony.xwork2.util.ValueStack;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import jcf.context.spring.SpringContextHolder;
import jcf.xml.marshaller.XmlMarshalController;

import org.apache.commons.lang.ClassUtils;
import org.apache.struts2.ServletActionContext;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Web+ 전용 Controller Interceptor
 * 
 * 컨트롤러 수행전에 호출되며, 비지니스 로직을 수행하기 위해 해당 컨트롤러로 전달될 파라메터와 부가 정보들이 정제 된다.  
 */
public class WebPlusMciInterceptor extends AbstractInterceptor {
	
	/**
	 * Request attribute that holds the dataset element. The interceptor builds it only while the
	 * attribute is absent.
	 */
	public static final String REQUEST_ATTRIBUTE_NAME = "element";
	
	private void hasRequestAttribute(HttpServletRequest request) {
		Enumeration attrNames = request.getAttributeNames();
		boolean hasDocument = false;
		
		while (attrNames.hasMoreElements()) {
			String attrName = (String)attrNames.nextElement();
			if ( attrName != null && attrName.equals(REQUEST_ATTRIBUTE_NAME) ) 
				hasDocument = true;
		}
	}

	/**
	 * WebPlusRequest finds datasets and variables by their ID attribute: each element is given its
	 * own name.
	 */
	private void identify(Element element) {
		for (Iterator children = element.elementIterator(); children.hasNext();) {
			Element child = (Element) children.next();
			child.addAttribute("ID", child.getName());
			identify(child);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		ValueStack valueStack = ActionContext.getContext().getValueStack();
		HttpServletRequest request = ServletActionContext.getRequest();
		XmlMarshalController xmlMarshalController = (XmlMarshalController)SpringContextHolder.getBean("xmlMarshalController");

		// Document 객체가 없는 경우 생성한다.
		if ( request.getAttribute(REQUEST_ATTRIBUTE_NAME) == null ) {
			// Copies the value stack context into a plain HashMap so the marshalling loop below
			// iterates a fixed snapshot.
			HashMap datasetMap = new HashMap();
			Map<String, Object> map = valueStack.getContext();
			Set<String> keySet  = map.keySet();
			for (String key: keySet)
				datasetMap.put(key, map.get(key));
				
			// Root element; each List, Map or Collection entry is marshalled into one child of it.
			Element dataset = DocumentHelper.createElement("dataset");
			Set datasetKeySet = datasetMap.keySet();
			Iterator iterator = datasetKeySet.iterator();
			String key = null;
			Object object = null;
			String shortClassName = null;
			while(iterator.hasNext()) {
				key = (String)iterator.next();
				object = datasetMap.get(key);
				// When the value is null, ClassUtils returns the given text instead of a class
				// name, so null entries match no branch.
				shortClassName = ClassUtils.getShortClassName(object, "datasetMap is null");
				// Matches exact short class names, not instanceof, so a LinkedList or TreeMap
				// is left out.
				if("List".equals(shortClassName) || "ArrayList".equals(shortClassName)) {
					dataset.add(xmlMarshalController.marshalObjectList((List)object,key));
				} else if(("Map".equals(shortClassName) || "HashMap".equals(shortClassName)) && !((Map)object).isEmpty()) { // an empty map marshals to no element
					dataset.add(xmlMarshalController.marshalHashMap(key, (HashMap)object));
				} else if("Collection".equals(shortClassName)) {
					dataset.add(xmlMarshalController.marshalCollection(key, (Collection)object));
				}
				// Other entries are the framework's own (request, session, servlet objects) and are
				// not datasets.
			}
			identify(dataset);
			// Stored on the request so a later pass in the same request sees it and skips the
			// rebuild.
			request.setAttribute(REQUEST_ATTRIBUTE_NAME, dataset);
		}
		
		// The chain continues whether or not the dataset was built here.
		return invocation.invoke();
	}
	
}
