/*
 * Spring view that either dispatches to a JSP or writes the model as an XML dataset for WebPlus
 * clients. A URL ending in .jsp takes the usual InternalResourceView path: the model becomes
 * request attributes, then the request is included or forwarded. Any other URL gets success
 * ErrorMsg and ErrorCode entries where the model lacks them. Each entry is then marshalled into a
 * child of a dataset element through the XmlMarshalController bean, and the result is written with
 * XmlUtil. The error views extend this class and replace rendering with their own datasets.
 */
package jcf.web.ux.webplus.view;

import static jcf.web.ux.webplus.util.WebPlusConstant.ERROR_CODE_KEY;
import static jcf.web.ux.webplus.util.WebPlusConstant.ERROR_MSG_KEY;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.context.spring.SpringContextHolder;
import jcf.web.ux.webplus.WebPlusIntegrationException;
import jcf.xml.XmlUtil;
import jcf.xml.marshaller.XmlMarshalController;

import org.apache.commons.lang.ClassUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.view.InternalResourceView;

/**
 * WebPlus를 위한 결과 Message를 작성하는 구현체
 * 
 */
public class WebPlusView extends InternalResourceView {
	private static final Logger log = LoggerFactory.getLogger(WebPlusView.class);
	private static final String STRING_TAG_NAME = "string";
	private static final String RETURN_SUCCESS_CODE = "0";
	private static final String RETURN_SUCCESS = "SUCCESS";
	/**
	 * Looked up from the Spring context as each instance is constructed, so the context holder
	 * must be ready before any view of this type or a subclass is created.
	 */
	protected XmlMarshalController xmlMarshalController = (XmlMarshalController) SpringContextHolder.getBean("xmlMarshalController");
	private static final Map emptyDatasetMap = new HashMap();

	static {
		emptyDatasetMap.put(ERROR_MSG_KEY, RETURN_SUCCESS);
		emptyDatasetMap.put(ERROR_CODE_KEY, RETURN_SUCCESS_CODE);
	}

	protected void renderMergedOutputModel(Map model, HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.info("Starting XML rendering of " + getBeanName());
		long startTime = System.currentTimeMillis();

		String url = getUrl();

		// Only the URL suffix picks the path, so the view must have a URL set.
		if (url.endsWith(".jsp")) {
			exposeModelAsRequestAttributes(model, request);

			exposeHelpers(request);

			String dispatcherPath = prepareForRendering(request, response);

			RequestDispatcher rd = request.getRequestDispatcher(dispatcherPath);
			if (rd == null) {
				throw new ServletException("Could not get RequestDispatcher for [" + getUrl() + "]: check that this file exists within your WAR");
			}
			// Spring's InternalResourceView includes rather than forwards when alwaysInclude is
			// set, the request is already an include, or the response is committed.
			if (useInclude(request, response)) {
				rd.include(request, response);
				if (logger.isDebugEnabled()) {
					logger.debug("Included resource [" + getUrl() + "] in InternalResourceView '" + getBeanName() + "'");
				}
			} else {
				// Note: The forwarded resource is supposed to determine the content type itself.
				rd.forward(request, response);
				if (logger.isDebugEnabled()) {
					logger.debug("Forwarded to resource [" + getUrl() + "] in InternalResourceView '" + getBeanName() + "'");
				}
			}
		} else {
			if (model == null) {
				model = emptyDatasetMap;
			} else {
				// Entries the controller already set keep their values; otherwise ErrorMsg becomes
				// SUCCESS and ErrorCode becomes "0". The caller's model map itself is changed.
				if (!model.containsKey(ERROR_MSG_KEY))
					model.put(ERROR_MSG_KEY, RETURN_SUCCESS);

				if (!model.containsKey(ERROR_CODE_KEY))
					model.put(ERROR_CODE_KEY, RETURN_SUCCESS_CODE);

				Element dataset = DocumentHelper.createElement("dataset");
				Set modelKeySet = model.keySet();
				for (Iterator iterator = modelKeySet.iterator(); iterator.hasNext();) {
					String key = (String) iterator.next();
					// Keys must be non-null Strings; a key of another type fails the cast.
					if (key == null) {
						throw new WebPlusIntegrationException("model's key should not be null.");
					}
					Object object = model.get(key);
					// Dispatch is by type, so a LinkedList, LinkedHashMap or TreeMap is a list or
					// map too.
					String shortClassName = ClassUtils.getShortClassName(object, "model is null");
					// A List is also a Collection, so it must be tested first to reach
					// marshalObjectList rather than marshalCollection.
					if (object instanceof List) {
						dataset.add(xmlMarshalController.marshalObjectList((List) object, key));
					} else if (object instanceof Map) {
						// The map is copied into a HashMap before marshalling, so the entry order
						// of a sorted or linked map is not kept.
						dataset.add(xmlMarshalController.marshalHashMap(key, new HashMap((Map) object)));
					} else if (object instanceof Collection) {
						dataset.add(xmlMarshalController.marshalCollection(key, (Collection) object));
					} else if ("String".equals(shortClassName)) {
						String value = String.valueOf(object);
						Element element = dataset.addElement(key);
						if (value == null) {
							element.setText("");
						} else {
							element.setText(value);
						}
					} else {
						dataset.add(xmlMarshalController.marshalObject(object, key));
					}
				}
				
				// Every top-level child named "string" is removed after marshalling, including one
				// built from a model key "string", so such elements never reach the client.
				for(Iterator i = dataset.elementIterator(); i.hasNext();){
					Element element = (Element) i.next();
					
					if(!STRING_TAG_NAME.equals(element.getName())){
						log.debug("[WebPlus] element.getName(): " + element.getName());
						log.debug("[WebPlus] element.getStringValue(): " + element.getStringValue());
						log.debug("[WebPlus] element.getUniquePath(): " + element.getUniquePath());
					}
					if(STRING_TAG_NAME.equals(element.getName())){
						dataset.remove(element);
					}
				}
				
				if (log.isDebugEnabled()) {
					try {
						log.debug("Document XML: \n" + dataset.asXML());
					} catch (Exception e) {
						log.debug("Error occured in logging document. The detail can be refered following stack trace.");
						e.printStackTrace();
					}
				}
				try {
					XmlUtil.write(response, dataset);
				} catch (Exception e) {
					e.printStackTrace();
					throw new WebPlusIntegrationException("document should be written into response.");
				}
				// Elapsed time counts from the start of the method, so it covers marshalling and
				// writing.
				if (log.isInfoEnabled()) {
					log.info("****** [execute time] total time for sending data - " + (System.currentTimeMillis() - startTime) + "ms");
				}
			}
		}
	}

}
