package jcf.web.ux.webplus;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import jcf.configuration.ApplicationProperty;
import jcf.context.spring.SpringContextHolder;
import jcf.util.FieldUtils;
import jcf.util.metadata.ResultSetMetadataHolder;
import jcf.web.ResponseTranslator;
import jcf.xml.XmlUtil;
import jcf.xml.marshaller.XmlMarshalController;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.util.Assert;

/**
 * WebPlusResponse is manager class, should be threaded to the client when data
 * is passed to the client.
 * 
 */
public class WebPlusResponse implements ResponseTranslator {
	/**
	 * Direct children of the dataset with this tag name are removed before the document is
	 * written.
	 */
	private static final String STRING_TAG_NAME = "string";

	/**
	 * Declared above the static block on purpose: static initializers run in textual order, so the
	 * logger must exist before setConfiguration and setDefaultColumnSize log through it.
	 */
	private static Log log = LogFactory.getLog(WebPlusResponse.class);

	public static final String ERROR_MSG_VARIABLE_NAME = "ErrorMsg";

	public static final String ERROR_CODE_VARIABLE_NAME = "ErrorCode";

	/** XML document version */
	private static String XML_VERSION;

	/** XML document charset */
	private static String XML_CHARSET;

	/** response charset */
	private static String RESPONSE_CHARSET;

	/** WebPlus DataType String Size **/
	public static String WEBPLUS_TYPE_STRING_SIZE;

	/** WebPlus DataType int Size **/
	public static String WEBPLUS_TYPE_INT_SIZE;

	/** WebPlus DataType decimal Size **/
	public static String WEBPLUS_TYPE_DECIMAL_SIZE;

	/** WebPlus DataType date Size **/
	public static String WEBPLUS_TYPE_DATE_SIZE;

	/** WebPlus DataType blob Size **/
	public static String WEBPLUS_TYPE_BLOB_SIZE;

	/** WebPlus DataType url Size **/
	public static String WEBPLUS_TYPE_URL_SIZE;

	/** WebPlus DataType long Size **/
	public static String WEBPLUS_TYPE_LONG_SIZE;

	/** WebPlus DataType char Size **/
	public static String WEBPLUS_TYPE_CHAR_SIZE;

	/** WebPlus DataType currency Size **/
	public static String WEBPLUS_TYPE_CURRENCY_SIZE;

	/**
	 * Accumulates datasets and variables across every set and send call on this instance; nothing
	 * here ever clears it.
	 */
	private HashMap datasetMap = new HashMap();

	private XmlMarshalController xmlMarshalController;

	/**
	 * static block is executed only once, so static variables are all fixed.
	 */
	static {
		// Runs once, when the class loads. A change to these properties after that is not picked
		// up until the class is loaded again.
		setConfiguration();
		setDefaultColumnSize();
	}

	/**
	 * construct WebPlusResponse as intializing real HttpServletResponse
	 * 
	 * @param HttpServletResponse
	 */
	public WebPlusResponse(HttpServletResponse response) {
		// A null response is rejected up front so that later writes never fail deep inside
		// XmlUtil.write.
		if (null == response) {
			Exception e = new Exception(
					"Initial parameter is null. WebPlusResponse should be intialized with HttpServletResponse");
			throw new WebPlusIntegrationException(e);
		}
		this.response = response;
		// Looked up on every construction, so the Spring context must already be available when a
		// WebPlusResponse is created.
		xmlMarshalController = (XmlMarshalController) SpringContextHolder
				.getBean("xmlMarshalController");
	}

	/**
	 * Set default column size length for Web Plus
	 */
	private static void setDefaultColumnSize() {
		String _WEBPLUS_TYPE_STRING_SIZE = null;
		String _WEBPLUS_TYPE_INT_SIZE = null;
		String _WEBPLUS_TYPE_DECIMAL_SIZE = null;
		String _WEBPLUS_TYPE_DATE_SIZE = null;
		String _WEBPLUS_TYPE_BLOB_SIZE = null;
		String _WEBPLUS_TYPE_URL_SIZE = null;
		String _WEBPLUS_TYPE_LONG_SIZE = null;
		String _WEBPLUS_TYPE_CHAR_SIZE = null;
		String _WEBPLUS_TYPE_CURRENCY_SIZE = null;

		_WEBPLUS_TYPE_STRING_SIZE = ApplicationProperty
				.get("webplus.string.size");
		_WEBPLUS_TYPE_INT_SIZE = ApplicationProperty.get("webplus.int.size");
		_WEBPLUS_TYPE_DECIMAL_SIZE = ApplicationProperty
				.get("webplus.decimal.size");
		_WEBPLUS_TYPE_DATE_SIZE = ApplicationProperty.get("webplus.date.size");
		_WEBPLUS_TYPE_BLOB_SIZE = ApplicationProperty.get("webplus.blob.size");
		_WEBPLUS_TYPE_URL_SIZE = ApplicationProperty.get("webplus.url.size");
		_WEBPLUS_TYPE_LONG_SIZE = ApplicationProperty.get("webplus.long.size");
		_WEBPLUS_TYPE_CHAR_SIZE = ApplicationProperty.get("webplus.char.size");
		_WEBPLUS_TYPE_CURRENCY_SIZE = ApplicationProperty
				.get("webplus.currency.size");

		// A missing or blank property falls back to "255". The sizes stay Strings and are never
		// parsed here, so a non-numeric value passes through unchecked.
		WEBPLUS_TYPE_STRING_SIZE = (StringUtils
				.isBlank(_WEBPLUS_TYPE_STRING_SIZE)) ? "255"
				: _WEBPLUS_TYPE_STRING_SIZE;
		WEBPLUS_TYPE_INT_SIZE = (StringUtils.isBlank(_WEBPLUS_TYPE_INT_SIZE)) ? "255"
				: _WEBPLUS_TYPE_INT_SIZE;
		WEBPLUS_TYPE_DECIMAL_SIZE = (StringUtils
				.isBlank(_WEBPLUS_TYPE_DECIMAL_SIZE)) ? "255"
				: _WEBPLUS_TYPE_DECIMAL_SIZE;
		WEBPLUS_TYPE_DATE_SIZE = (StringUtils.isBlank(_WEBPLUS_TYPE_DATE_SIZE)) ? "255"
				: _WEBPLUS_TYPE_DATE_SIZE;
		WEBPLUS_TYPE_BLOB_SIZE = (StringUtils.isBlank(_WEBPLUS_TYPE_BLOB_SIZE)) ? "255"
				: _WEBPLUS_TYPE_BLOB_SIZE;
		WEBPLUS_TYPE_URL_SIZE = (StringUtils.isBlank(_WEBPLUS_TYPE_URL_SIZE)) ? "255"
				: _WEBPLUS_TYPE_URL_SIZE;
		WEBPLUS_TYPE_LONG_SIZE = (StringUtils.isBlank(_WEBPLUS_TYPE_LONG_SIZE)) ? "255"
				: _WEBPLUS_TYPE_LONG_SIZE;
		WEBPLUS_TYPE_CHAR_SIZE = (StringUtils.isBlank(_WEBPLUS_TYPE_CHAR_SIZE)) ? "255"
				: _WEBPLUS_TYPE_CHAR_SIZE;
		WEBPLUS_TYPE_CURRENCY_SIZE = (StringUtils
				.isBlank(_WEBPLUS_TYPE_CURRENCY_SIZE)) ? "255"
				: _WEBPLUS_TYPE_CURRENCY_SIZE;
		if (log.isDebugEnabled()) {
			log.debug("Setting for WebPlus data size.");
			log.debug("WEBPLUS_TYPE_STRING_SIZE is set :"
					+ WEBPLUS_TYPE_STRING_SIZE);
			log.debug("WEBPLUS_TYPE_INT_SIZE is set :" + WEBPLUS_TYPE_INT_SIZE);
			log.debug("WEBPLUS_TYPE_DECIMAL_SIZE is set :"
					+ WEBPLUS_TYPE_DECIMAL_SIZE);
			log.debug("WEBPLUS_TYPE_DATE_SIZE is set :"
					+ WEBPLUS_TYPE_DATE_SIZE);
			log.debug("WEBPLUS_TYPE_BLOB_SIZE is set :"
					+ WEBPLUS_TYPE_BLOB_SIZE);
			log.debug("WEBPLUS_TYPE_URL_SIZE is set :" + WEBPLUS_TYPE_URL_SIZE);
			log.debug("WEBPLUS_TYPE_LONG_SIZE is set :"
					+ WEBPLUS_TYPE_LONG_SIZE);
			log.debug("WEBPLUS_TYPE_CHAR_SIZE is set :"
					+ WEBPLUS_TYPE_CHAR_SIZE);
			log.debug("WEBPLUS_TYPE_CURRENCY_SIZE is set :"
					+ WEBPLUS_TYPE_CURRENCY_SIZE);
		}
	}

	/**
	 * Set WebPlus Response configuration. It can be applied with external data
	 * source.
	 */
	private static void setConfiguration() {
		String _XML_VERSION = null;
		String _XML_CHARSET = null;
		String _RESPONSE_CHARSET = null;
		String _RESPONSE_METHOD = null;
		String _DISABLE_COMP = null;

		_XML_VERSION = ApplicationProperty.get("webplus.xml.version");
		_XML_CHARSET = ApplicationProperty.get("webplus.xml.charset");
		_RESPONSE_CHARSET = ApplicationProperty.get("webplus.response.charset");
		_RESPONSE_METHOD = ApplicationProperty.get("webplus.response.method");
		_DISABLE_COMP = ApplicationProperty.get("webplus.response.comp.disable");

		// A blank or missing value gives the defaults "1.0" and "UTF-8". The method and
		// compression properties are read but not stored.
		XML_VERSION = (StringUtils.isBlank(_XML_VERSION)) ? "1.0"
				: _XML_VERSION;

		XML_CHARSET = (StringUtils.isBlank(_XML_CHARSET)) ? "UTF-8"
				: _XML_CHARSET;

		RESPONSE_CHARSET = (StringUtils.isBlank(_RESPONSE_CHARSET)) ? "UTF-8"
				: _RESPONSE_CHARSET;

		if (log.isDebugEnabled()) {
			log.debug("Setting for WebPlus.");
			log.debug("XML_VERSION is set :" + XML_VERSION);
			log.debug("XML_CHARSET is set :" + XML_CHARSET);
			log.debug("RESPONSE_CHARSET is set :" + RESPONSE_CHARSET);
		}
	}

	/**
	 * Get ValueObject's field Map. This map will be used when producing
	 * meta.xml file
	 * 
	 * @param dataObject
	 *            valueObject
	 * @return Map map
	 */
	private Map getDataObjectFieldMap(Object dataObject) {
		Map dataObjectFieldMap = new HashMap();
		// A Map has no bean fields, so it yields an empty map rather than its keys.
		if (dataObject instanceof Map) {
			return dataObjectFieldMap;
		}

		Class clazz = dataObject.getClass();
		Field[] fields = FieldUtils.getReadableFieldsIncludingSuper(clazz);
		for (int i = 0; i < fields.length; i++) {
			// Keys are upper-cased field names, such as "USERID" mapping to "userId". Fields that
			// differ only in case share one key, and the last one read wins.
			dataObjectFieldMap.put(fields[i].getName().toUpperCase(),
					fields[i].getName());
		}

		return dataObjectFieldMap;
	}

	/**
	 * Check column data will be included in the result.
	 * 
	 * @param curColumnName
	 *            column name
	 * @return boolean result
	 */
	private boolean isSkipColumn(String curColumnName) {
		// The match ignores case, so "ROWSTATUS" and "RowStatus" are skipped as well.
		if ("rowStatus".equalsIgnoreCase(curColumnName)) {
			return true;
		}
		return false;
	}

	/**
	 * send message to the client. message include code and text message.
	 * 
	 * @param code
	 *            success or error code
	 * @param message
	 *            text message
	 */
	private void produceMessage(String code, String message) {
		log.debug("sending message.....");
		// Overwrites any code or message already set. Everything accumulated in datasetMap is then
		// marshalled together under the single element "variable".
		datasetMap.put(ERROR_CODE_VARIABLE_NAME, code);
		datasetMap.put(ERROR_MSG_VARIABLE_NAME, message);

		Element dataset = xmlMarshalController.marshalHashMap("variable",
				datasetMap);

		if (log.isDebugEnabled()) {
			try {
				log.debug("Document XML: \n" + dataset.asXML());
			} catch (Exception e) {
				log
						.debug("Error occured in logging document. The detail can be refered following stack trace.");
				e.printStackTrace();
			}
		}

		try {
			XmlUtil.write(response, dataset);
		} catch (Exception e) {
			e.printStackTrace();
			throw new WebPlusIntegrationException(
					"document should be written into response.");
		}
		log.debug("sent message.");
	}

	// for server-side codes
	/**
	 * send data to the client.
	 * 
	 * @param valueObject
	 *            transferred value object
	 * @param dataSetName
	 *            dataset name to be used at the client
	 */
	public void send(Object valueObject, String dataSetName) {
		HashMap valuesMap = new HashMap();
		valuesMap.put(dataSetName, valueObject);
		send(valuesMap);
	};

	/**
	 * send multiple data to the client.
	 * 
	 * @param valueObjectList
	 *            transferred value object list
	 * @param dataSetName
	 *            dataset name to be used at the client
	 */
	public void send(List valueObjectList, String dataSetName) {
		HashMap valuesMap = new HashMap();
		valuesMap.put(dataSetName, valueObjectList);
		send(valuesMap);
	}

	/** send data with variables to the client. */
	public void send(Object valueObject, String dataSetName, Map variablesMap) {
		HashMap valuesMap = new HashMap();
		valuesMap.put(dataSetName, valueObject);
		send(valuesMap, variablesMap);
	}

	/** send multiple data with variables to the client. */
	public void send(List valueObjectList, String dataSetName, Map variablesMap) {
		HashMap dataSetMap = new HashMap();
		dataSetMap.put(dataSetName, valueObjectList);
		send(dataSetMap, variablesMap);
	}

	/** @see ResponseTranslator#setDataSet(String, Object) */
	@Override
	public void setDataSet(String dataSetName, Object dataSet) {
		datasetMap.put(dataSetName, dataSet);
	}

	/** @see ResponseTranslator#setDataSets(Map) */
	@Override
	public void setDataSets(Map dataSetMap) {
		if (null != dataSetMap) {
			datasetMap.putAll(dataSetMap);
		}
	}

	/** @see ResponseTranslator#setVariable(String, String) */
	@Override
	public void setVariable(String variableName, String variableValue) {
		// A null name or value is ignored silently rather than rejected.
		if (null == variableName || null == variableValue) {
			return;
		}
		// Only slash-separated names are accepted, such as "vparam/userId". send() splits on the
		// slash into a record name and a field name.
		if (!StringUtils.contains(variableName, "/")) {
			throw new WebPlusIntegrationException(variableName
					+ " can not be used in setVariable method. Xpath "
					+ "notation(/) should be used.");
		}
		datasetMap.put(variableName, variableValue);
	}

	/** @see ResponseTranslator#setVariables(Map) */
	@Override
	public void setVariables(Map variableMap) {
		// All keys must contain "/" and all values must be Strings. An empty map counts as
		// invalid, because isVaribales then returns false.
		if (null == variableMap || !isVaribales(variableMap)) {
			throw new WebPlusIntegrationException("variableMap should not "
					+ "be null or varibaleValue should be "
					+ "Xpath notation(/).");
		}
		datasetMap.putAll(variableMap);
	}

	/**
	 * Check a map is for Variables. if all of keys are xpathes to the record,
	 * it is for varables and return true also if parameter is not for
	 * variabales, return false
	 * 
	 * @param variableMap
	 *            map for varibales
	 * @return boolean result
	 */
	private boolean isVaribales(Map variableMap) {
		// Stays false for an empty map. It becomes true only after at least one entry has passed
		// both checks.
		boolean result = false;
		String key = null;

		Set keySet = variableMap.keySet();
		Iterator it = keySet.iterator();

		while (it.hasNext()) {
			key = (String) it.next();
			Object object = variableMap.get(key);
			// A null value is not an instanceof String, so it throws here before the null check
			// below.
			if (!(object instanceof String)) {
				throw new WebPlusIntegrationException(
						"variableMap's type should be String.");
			}

			String value = (String) object;
			if (value == null || !StringUtils.contains(key, "/")) {
				return false;
			}
			result = true;
		}

		return result;
	}

	/** @see ResponseTranslator#send(Map, Map) */
	@Override
	public void send(Map dataSetMap, Map variableMap) {
		String msg = "send(Map dataSetMap, Map variableMap)"
				+ " method is not supported in WebPlus";
		throw new UnsupportedOperationException(msg);
	}

	/** @see ResponseTranslator#send(Map) */
	@Override
	public void send(Map dataSetMap) {
		if (null != dataSetMap) {
			datasetMap.putAll(dataSetMap);
		}
		send();
	}

	/** @see ResponseTranslator#send() */
	@Override
	public void send() {
		Assert.notNull(datasetMap, "Given values for Dataset is null");

		// Defaults are added only when absent, so a code or message set earlier survives. For
		// example, error code "0" and message "SUCCESS" are used when nothing was set.
		if (datasetMap.get(ERROR_CODE_VARIABLE_NAME) == null) {
			datasetMap.put(ERROR_CODE_VARIABLE_NAME, "0");
		}

		if (datasetMap.get(ERROR_MSG_VARIABLE_NAME) == null) {
			datasetMap.put(ERROR_MSG_VARIABLE_NAME, "SUCCESS");
		}

		long startTime = System.currentTimeMillis();

		Element dataset = DocumentHelper.createElement("dataset");

		Set datasetKeySet = datasetMap.keySet();
		HashMap vparamContents = new HashMap();
		String key;
		String[] xpathKey;
		String recordName = null;
		for (Iterator iterator = datasetKeySet.iterator(); iterator.hasNext();) {
			key = (String) iterator.next();
			if (key == null) {
				throw new WebPlusIntegrationException(
						"datasetMap's key should not be null.");
			}

			// All slash keys collect into one map. For example, "vparam/userId" gives record
			// "vparam" and field "userId". The record name comes from the last such key iterated,
			// and any parts after the second are dropped.
			if (StringUtils.contains(key, "/")) {
				xpathKey = StringUtils.split(key, "/");
				recordName = xpathKey[0];
				vparamContents.put(xpathKey[1], (String) datasetMap.get(key));
			} else {
				if (!StringUtils.contains(key, "/")) {
					Object object = datasetMap.get(key);
					// Dispatch is by type, so a LinkedList, TreeMap or Set is a list, map or
					// collection too. A null value ends up in marshalObject.
					String shortClassName = ClassUtils.getShortClassName(object,
							"datasetMap is null");
					if (object instanceof List) {
						dataset
								.add(xmlMarshalController
										.marshalObjectList((List) object, key));
					} else if (object instanceof Map) {
						dataset.add(xmlMarshalController.marshalHashMap(key,
								new HashMap((Map) object)));
					} else if (object instanceof Collection) {
						dataset.add(xmlMarshalController.marshalCollection(key,
								(Collection) object));
					} else if ("String".equals(shortClassName)) {
						String value = String.valueOf(object);
						Element element = dataset.addElement(key);
						if (value == null) {
							element.setText("");
						} else {
							element.setText(value);
						}
					} else {
						dataset.add(xmlMarshalController.marshalObject(object,
								key));
					}
				}
			}
		}

		// The variables record is appended after all datasets, and only if at least one slash key
		// existed.
		if (recordName != null) {
			dataset.add(xmlMarshalController.marshalHashMap(recordName,
					vparamContents));
		}

		Iterator i = dataset.elementIterator();
		while (i.hasNext()) {
			Element element = (Element) i.next();
			if (!STRING_TAG_NAME.equals(element.getName())) {
				log.debug("[WebPlus] element.getName(): " + element.getName());
				log.debug("[WebPlus] element.getStringValue(): "
						+ element.getStringValue());
				log.debug("[WebPlus] element.getUniquePath(): "
						+ element.getUniquePath());
			}
			if (STRING_TAG_NAME.equals(element.getName())) {
				dataset.remove(element);
			}
		}

		if (log.isDebugEnabled()) {
			try {
				log.debug("Document XML: \n" + dataset.asXML());
			} catch (Exception e) {
				log
						.debug("Error occured in logging document. The detail can be refered following stack trace.");
				e.printStackTrace();
			}
		}

		try {
			XmlUtil.write(response, dataset);
		} catch (Exception e) {
			e.printStackTrace();
			throw new WebPlusIntegrationException(
					"document should be written into response.");
		}

		if (log.isInfoEnabled()) {
			log
					.info("****** [execute time] total time for sending data - "
							+ (System.currentTimeMillis() - startTime) + "ms");
		}
	}

	/** @see ResponseTranslator#success(String, String) */
	@Override
	public void success(String code, String message) {
		produceMessage(code, message);
	}

	/** @see ResponseTranslator#success(String) */
	@Override
	public void success(String message) {
		produceMessage("0", message);
	}

	/** @see ResponseTranslator#success() */
	@Override
	public void success() {
		produceMessage("0", "SUCCESS");
	}

	/** @see ResponseTranslator#error(String, String) */
	@Override
	public void error(String errorCode, String errorMessage) {
		produceMessage(errorCode, errorMessage);
	}

	/** @see ResponseTranslator#error(String) */
	@Override
	public void error(String errorMessage) {
		produceMessage("-1", errorMessage);
	}

	/** @see ResponseTranslator#error() */
	@Override
	public void error() {
		String msg = "Exception occurred in proccessing given request.";
		produceMessage("-1", msg);
	}

	@Override
	public void error(Exception exception) {
		produceMessage("-1", exception.getMessage());
	}

	/** unused part. */
	@Override
	public void closeFirstRow() {
	}

	@Override
	public void initFirstRow(ResultSetMetadataHolder resultSetMetadataHolder) {
	}

	@Override
	public void putFirstRow(Object valueObject) {
	}

	/** HttpServletResponse instance will return the result into client */
	private HttpServletResponse response = null;

	/**
	 * Copied from the static XML_VERSION, which the static block has already set by the time any
	 * instance is built.
	 */
	private String version = XML_VERSION;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
