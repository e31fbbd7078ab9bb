/*
 * Renders a Spring MVC model for WebPlus clients in one of two ways, chosen by the view URL. A URL
 * ending in ".jsp" is dispatched like a plain InternalResourceView, by include or forward.
 * Otherwise each model entry is marshalled by its runtime type into a dom4j "dataset" element,
 * with ErrorCode and ErrorMsg defaulting to "0" and "SUCCESS". Top-level "string" children are
 * removed before the element is written to the response through XmlUtil.
 */
package jcf.web.ux.webplus;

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
import jcf.xml.XmlUtil;
import jcf.xml.marshaller.XmlMarshalController;

import org.apache.commons.lang.ClassUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.view.InternalResourceView;

/**
 * WebPlusView
 * 
 * This view manage sending data to WebPlus client.
 */
public class WebPlusView extends InternalResourceView {

	/**
	 * Looked up once per view instance in the constructor and used for every entry marshalled in
	 * renderMergedOutputModel.
	 */
	protected XmlMarshalController xmlMarshalController;

	private static final Logger log = LoggerFactory.getLogger(WebPlusView.class);

	private static final String STRING_TAG_NAME = "string";
	
	private static final String RETURN_SUCCESS_CODE= "0";
	
	private static final String RETURN_SUCCESS = "SUCCESS";

	/**
	 * Static and shared by every instance, holding only the default ErrorMsg and ErrorCode pair;
	 * it stands in for a null model.
	 */
	private static final Map emptyDatasetMap = new HashMap();

	static {
		emptyDatasetMap.put("ErrorMsg", RETURN_SUCCESS);
		emptyDatasetMap.put("ErrorCode", RETURN_SUCCESS_CODE);
	}

	public WebPlusView() {
		// The bean named xmlMarshalController must be obtainable from SpringContextHolder when the
		// view is created.
		xmlMarshalController = (XmlMarshalController) SpringContextHolder
				.getBean("xmlMarshalController");
	}

	/** @see InternalResourceView#renderMergedOutputModel() */
	@SuppressWarnings("unchecked")
	@Override
	protected void renderMergedOutputModel(Map model,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		logger.info("Starting XML rendering of " + getBeanName());
		long startTime = System.currentTimeMillis();

		String url = getUrl();
		// Only ".jsp" URLs are dispatched to a resource; any other URL makes the view write the
		// model as XML itself.
		if (url.endsWith(".jsp")) {
			// Expose the model and helpers as request attributes, if any.
			exposeModelAsRequestAttributes(model, request);
			exposeHelpers(request);
			String dispatcherPath = prepareForRendering(request, response);

			// Get RequestDispatcher for current configuration.
			RequestDispatcher rd = request.getRequestDispatcher(dispatcherPath);
			if (rd == null) {
				throw new ServletException("Could not get RequestDispatcher for ["
						+ getUrl()
						+ "]: check that this file exists within your WAR");
			}

			// If already included or response already committed, perform
			// include, else facilitate forward.
			if (useInclude(request, response)) {
				rd.include(request, response);
				if (logger.isDebugEnabled()) {
					logger.debug("Included resource [" + getUrl()
							+ "] in InternalResourceView '" + getBeanName() + "'");
				}
			} else {
				// Note: The forwarded resource is supposed to determine the
				// content type itself.
				rd.forward(request, response);
				if (logger.isDebugEnabled()) {
					logger.debug("Forwarded to resource [" + getUrl()
							+ "] in InternalResourceView '" + getBeanName() + "'");
				}
			}
		} else {
			if(model==null) {
				model = emptyDatasetMap;
			} else {
				// Defaults are added only when the key is absent, so a controller that put
				// ErrorCode "-1" keeps it. These puts change the caller's model map.
				if(!model.containsKey("ErrorMsg")){
					model.put("ErrorMsg", RETURN_SUCCESS);
				}
				if(!model.containsKey("ErrorCode")){
					model.put("ErrorCode", RETURN_SUCCESS_CODE);
				}

				Element dataset = DocumentHelper.createElement("dataset");

				Set modelKeySet = model.keySet();
				for (Iterator iterator = modelKeySet.iterator(); iterator.hasNext();) {
					// Keys are cast to String, so a key of any other type fails here with a
					// ClassCastException.
					String key = (String) iterator.next();
					if (key == null) {
						throw new WebPlusIntegrationException("model's key should not be null.");
					}

					Object object = model.get(key);
					// Dispatch is by type, the same rule as WebPlusResponse.send(): a LinkedList or
					// TreeMap is a list or map too.
					String shortClassName = ClassUtils.getShortClassName(object, "model is null");
					// List is checked before Collection, so lists go to marshalObjectList and only
					// other collections, such as a Set, reach marshalCollection.
					if (object instanceof List) {
						dataset.add(xmlMarshalController.marshalObjectList((List) object, key));
					} else if (object instanceof Map) {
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

				// remove "string" nodes from the dataset
				Iterator i = dataset.elementIterator();
				// Children not named "string" are kept and only logged at debug level.
				while (i.hasNext()) {
					Element element = (Element) i.next();
					if (!STRING_TAG_NAME.equals(element.getName())) {
						log.debug("[WebPlus] element.getName(): " + element.getName());
						log.debug("[WebPlus] element.getStringValue(): " + element.getStringValue());
						log.debug("[WebPlus] element.getUniquePath(): " + element.getUniquePath());
					}
					
					if (STRING_TAG_NAME.equals(element.getName())) {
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
					// A write failure has its stack trace printed and then surfaces as a
					// WebPlusIntegrationException.
					XmlUtil.write(response, dataset);
				} catch (Exception e) {
					e.printStackTrace();
					throw new WebPlusIntegrationException("document should be written into response.");
				}
				// The elapsed time starts before the URL check, so it covers building, filtering
				// and writing the dataset.
				if (log.isInfoEnabled()) log.info("****** [execute time] total time for sending data - " + (System.currentTimeMillis() - startTime) + "ms");
			}
		}
	}

}
