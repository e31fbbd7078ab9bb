package jcf.web.ux.xplatform;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.VariableList;
import com.tobesoft.xplatform.tx.HttpPlatformResponse;
import com.tobesoft.xplatform.tx.PlatformException;
import com.tobesoft.xplatform.tx.PlatformResponse;

import java.lang.reflect.Field;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jcf.configuration.ApplicationProperty;
import jcf.util.FieldUtils;
import jcf.util.metadata.JavaTypes;
import jcf.util.metadata.MetadataAwareList;
import jcf.util.metadata.ResultSetMetadataHolder;
import jcf.util.metadata.SQLMetaMapper;
import jcf.web.ResponseTranslator;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;

/**
 * Implementation to send Xplatform data with metadata. In this implementation, it assumes metadata is embedded in the object which extends MetadataAwareList.
 */
public class XPlatformResponse implements ResponseTranslator {

	/** Error message name of Xplatform dataset */
	public static final String ERROR_MSG_PARAMETER_NAME = "ErrorMsg";
	/** Error Code name of Xplatform dataset */
	public static final String ERROR_CODE_PARAMETER_NAME = "ErrorCode";
	/** Parameter representing to use response chunked or not */
	public static final String RESPONSE_CHUNKED_PARAM = "_chunked_enable";

	/** LogFactory component */
	private static Log log = LogFactory.getLog(XPlatformResponse.class);
	/** Http Servlet response object */
	private HttpServletResponse response;
	/** chunkedEnable flag. Its default setting is true. */
	private boolean chunkedEnable = true;

	// Xplatform response setting value. It is set from properties. If setting properties cannot be found, it set as a default.
	/** Xplatform data XML version */
	private static String XML_VERSION;
	/** Xplatform data XML charset */
	private static String XML_CHARSET;
	/** Xplatform data response charset */
	private static String RESPONSE_CHARSET;
	/** Xplatform data response content type */
	private static String RESPONSE_CONTENTTYPE;
	/** It represents whether use ZLIB or not */
	private static boolean PROTOCOL_TYPE_ZLIB;

	/** Default size of Xplatform's Data String type */
	public static String XPLATFORM_TYPE_STRING_SIZE;
	/** Default size of Xplatform's Data Int type */
	public static String XPLATFORM_TYPE_INT_SIZE;
	/** Default size of Xplatform's Data Decimal type */
	public static String XPLATFORM_TYPE_DECIMAL_SIZE;
	/** Default size of Xplatform's Data Date type */
	public static String XPLATFORM_TYPE_DATE_SIZE;
	/** Default size of Xplatform's Data Blob type */
	public static String XPLATFORM_TYPE_BLOB_SIZE;
	/** Default size of Xplatform's Data URL type */
	public static String XPLATFORM_TYPE_URL_SIZE;
	/** Default size of Xplatform's Data Long type */
	public static String XPLATFORM_TYPE_LONG_SIZE;
	/** Default size of Xplatform's Data Char type */
	public static String XPLATFORM_TYPE_CHAR_SIZE;
	/** Default size of Xplatform's Data currency type */
	public static String XPLATFORM_TYPE_CURRENCY_SIZE;

	/**
	 * Datasets added through setDataSet, setDataSets or any send overload accumulate here. A
	 * repeated name replaces the earlier value, and entries stay after send().
	 */
	private HashMap dataSetMap;
	/**
	 * Variables accumulate the same way, and a repeated name keeps the last value.
	 */
	private HashMap variableMap;
	/** Save a base variables information for warning in the log. */
	private HashMap warningProperty;
	/**
	 * Marker value stored in warningProperty once a column warning has been logged.
	 */
	private static final String WARNED = "WARNED";

	/**
	 * initialize important setting value for messages sent by xplatform
	 */
	static {
		// These run once when the class is loaded, so property changes made after that are not
		// picked up.
		setConfiguration();
		setDefaultColumnSize();
	}

	/**
	 * Construct the xplatform response object with HttpServletResponse. If HttpServletResponse is null, XPlatformIntegrationException is thrown.
	 * 
	 * @param response
	 *            already setted response object
	 */
	public XPlatformResponse(HttpServletResponse response) {
		dataSetMap = new HashMap();
		variableMap = new HashMap();
		warningProperty = new HashMap();

		// A null response is rejected before anything can be sent.
		if (null == response) throw new XPlatformIntegrationException("Initial parameter is null. XPlatformResponse should be intialized with HttpServletResponse");
		this.response = response;
	}

	/**
	 * Convenience method to send given data object with metadata. In order for sending metadata, it should be MetadataAwareList type or data should be
	 * automatically detected as MetadataAwareList. If it fails to change given Object type to MetadataAwareList, the data will be skipped in sending Xplatform
	 * messages.
	 * 
	 * @param valueObject
	 *            value object to be sent as XplatformDataset format
	 * @param dataSetName
	 *            name to set of generated Dataset object
	 */
	public void send(Object valueObject, String dataSetName) {
		HashMap valuesMap = new HashMap();
		valuesMap.put(dataSetName, valueObject);
		send(valuesMap);
	}

	/**
	 * Convenience method to send given list of data with metadata.
	 * 
	 * @param valueObjectList
	 *            list of value object to be sent as XplatformDataset format
	 * @param dataSetName
	 *            name to set of generated Dataset object
	 */
	public void send(List valueObjectList, String dataSetName) {
		HashMap valuesMap = new HashMap();
		valuesMap.put(dataSetName, valueObjectList);
		send(valuesMap);
	}

	/**
	 * Convenience method to send given datasets(single dataset type in this method) with metadata and also put given variables into VariableList.
	 * 
	 * @param valueObject
	 *            value object to be sent as XplatformDataset format
	 * @param dataSetName
	 *            name to set of generated Dataset object
	 * @param variablesMap
	 *            Map object for variable value
	 */
	public void send(Object valueObject, String dataSetName, Map variablesMap) {
		HashMap valuesMap = new HashMap();
		valuesMap.put(dataSetName, valueObject);
		send(valuesMap, variablesMap);
	}

	/**
	 * Convenience method to send given datasets(single dataset type in this method) with metadata and also put given variables into VariableList.
	 * 
	 * @param valueObjectList
	 *            value object to be sent as XplatformDataset format
	 * @param dataSetName
	 *            name to set of generated Dataset object
	 * @param variablesMap
	 *            Map object for variable value
	 */
	public void send(List valueObjectList, String dataSetName, Map variablesMap) {
		// This local map shadows the dataSetMap field, and its entry is merged into the field by
		// send(Map, Map).
		HashMap dataSetMap = new HashMap();
		dataSetMap.put(dataSetName, valueObjectList);
		send(dataSetMap, variablesMap);
	}

	/**
	 * Set XML version, charset, response charset and response content type. And logging set values for debug. If these may not be setted from application properties,
	 * the default setting will be applied
	 */
	private static void setConfiguration() {
		String _XML_VERSION = null;
		String _XML_CHARSET = null;
		String _RESPONSE_CHARSET = null;
		String _RESPONSE_CONTENTTYPE = null;
		String _PROTOCOL = null;

		_XML_VERSION = ApplicationProperty.get("xplatform.xml.version");
		_XML_CHARSET = ApplicationProperty.get("xplatform.xml.charset");
		_RESPONSE_CHARSET = ApplicationProperty.get("xplatform.response.charset");
		_RESPONSE_CONTENTTYPE = ApplicationProperty.get("xplatform.response.contenttype");
		_PROTOCOL = ApplicationProperty.get("xplatform.response.protocoltype");

		// If application setting is null, set default value.
		XML_VERSION = StringUtils.isBlank(_XML_VERSION) ? "1.0" : _XML_VERSION;
		XML_CHARSET = StringUtils.isBlank(_XML_CHARSET) ? "UTF-8" : _XML_CHARSET;
		RESPONSE_CHARSET = StringUtils.isBlank(_RESPONSE_CHARSET) ? "UTF-8" : _RESPONSE_CHARSET;
		// A blank value gives PlatformXml. Any other value is mapped through
		// decideXPlatformResponseMethod.
		RESPONSE_CONTENTTYPE = StringUtils.isBlank(_RESPONSE_CONTENTTYPE) ? "PlatformXml" : decideXPlatformResponseMethod(_RESPONSE_CONTENTTYPE);
		// Compression is on only when the property equals PlatformZlib ignoring case. A missing
		// property leaves it off.
		PROTOCOL_TYPE_ZLIB = "PlatformZlib".equalsIgnoreCase(_PROTOCOL);

		if (log.isDebugEnabled()) {
			log.debug("Setting for XPlatform.");
			log.debug("XML_VERSION is set :" + XML_VERSION);
			log.debug("XML_CHARSET is set :" + XML_CHARSET);
			log.debug("RESPONSE_CHARSET is set :" + RESPONSE_CHARSET);
			log.debug("RESPONSE_METHOD is set :" + RESPONSE_CONTENTTYPE);
			log.debug("DISABLE_COMP is set :" + PROTOCOL_TYPE_ZLIB);
		}
	}

	/**
	 * Matching is case-sensitive. Only "ZLIB_COMP" selects PlatformZlib, and everything else,
	 * including "xml", gives PlatformXml.
	 */
	private static String decideXPlatformResponseMethod(String method) {
		if ("XML".equals(method)) {
			return "PlatformXml";
		} else if ("ZLIB_COMP".equals(method)) {
			return "PlatformZlib";
		} else {
			return "PlatformXml";
		}
	}

	/**
	 * Set default column size if the application setting does not have
	 */
	private static void setDefaultColumnSize() {
		String _XPLATFORM_TYPE_STRING_SIZE = null;
		String _XPLATFORM_TYPE_INT_SIZE = null;
		String _XPLATFORM_TYPE_DECIMAL_SIZE = null;
		String _XPLATFORM_TYPE_DATE_SIZE = null;
		String _XPLATFORM_TYPE_BLOB_SIZE = null;
		String _XPLATFORM_TYPE_URL_SIZE = null;
		String _XPLATFORM_TYPE_LONG_SIZE = null;
		String _XPLATFORM_TYPE_CHAR_SIZE = null;
		String _XPLATFORM_TYPE_CURRENCY_SIZE = null;

		_XPLATFORM_TYPE_STRING_SIZE = ApplicationProperty.get("xplatform.string.size");
		_XPLATFORM_TYPE_INT_SIZE = ApplicationProperty.get("xplatform.int.size");
		_XPLATFORM_TYPE_DECIMAL_SIZE = ApplicationProperty.get("xplatform.decimal.size");
		_XPLATFORM_TYPE_DATE_SIZE = ApplicationProperty.get("xplatform.date.size");
		_XPLATFORM_TYPE_BLOB_SIZE = ApplicationProperty.get("xplatform.blob.size");
		_XPLATFORM_TYPE_URL_SIZE = ApplicationProperty.get("xplatform.url.size");
		_XPLATFORM_TYPE_LONG_SIZE = ApplicationProperty.get("xplatform.long.size");
		_XPLATFORM_TYPE_CHAR_SIZE = ApplicationProperty.get("xplatform.char.size");
		_XPLATFORM_TYPE_CURRENCY_SIZE = ApplicationProperty.get("xplatform.currency.size");

		// If application setting is blank, set default value.
		XPLATFORM_TYPE_STRING_SIZE = StringUtils.isBlank(_XPLATFORM_TYPE_STRING_SIZE) ? "255" : _XPLATFORM_TYPE_STRING_SIZE;
		XPLATFORM_TYPE_INT_SIZE = StringUtils.isBlank(_XPLATFORM_TYPE_INT_SIZE) ? "255" : _XPLATFORM_TYPE_INT_SIZE;
		XPLATFORM_TYPE_DECIMAL_SIZE = StringUtils.isBlank(_XPLATFORM_TYPE_DECIMAL_SIZE) ? "255" : _XPLATFORM_TYPE_DECIMAL_SIZE;
		XPLATFORM_TYPE_DATE_SIZE = StringUtils.isBlank(_XPLATFORM_TYPE_DATE_SIZE) ? "255" : _XPLATFORM_TYPE_DATE_SIZE;
		XPLATFORM_TYPE_BLOB_SIZE = StringUtils.isBlank(_XPLATFORM_TYPE_BLOB_SIZE) ? "255" : _XPLATFORM_TYPE_BLOB_SIZE;
		XPLATFORM_TYPE_URL_SIZE = StringUtils.isBlank(_XPLATFORM_TYPE_URL_SIZE) ? "255" : _XPLATFORM_TYPE_URL_SIZE;
		XPLATFORM_TYPE_LONG_SIZE = StringUtils.isBlank(_XPLATFORM_TYPE_LONG_SIZE) ? "255" : _XPLATFORM_TYPE_LONG_SIZE;
		XPLATFORM_TYPE_CHAR_SIZE = StringUtils.isBlank(_XPLATFORM_TYPE_CHAR_SIZE) ? "255" : _XPLATFORM_TYPE_CHAR_SIZE;
		XPLATFORM_TYPE_CURRENCY_SIZE = StringUtils.isBlank(_XPLATFORM_TYPE_CURRENCY_SIZE) ? "255" : _XPLATFORM_TYPE_CURRENCY_SIZE;

		if (log.isDebugEnabled()) {
			log.debug("Setting for Xplatform data size.");
			log.debug("XPLATFORM_TYPE_STRING_SIZE is set :" + XPLATFORM_TYPE_STRING_SIZE);
			log.debug("XPLATFORM_TYPE_INT_SIZE is set :" + XPLATFORM_TYPE_INT_SIZE);
			log.debug("XPLATFORM_TYPE_DECIMAL_SIZE is set :" + XPLATFORM_TYPE_DECIMAL_SIZE);
			log.debug("XPLATFORM_TYPE_DATE_SIZE is set :" + XPLATFORM_TYPE_DATE_SIZE);
			log.debug("XPLATFORM_TYPE_BLOB_SIZE is set :" + XPLATFORM_TYPE_BLOB_SIZE);
			log.debug("XPLATFORM_TYPE_URL_SIZE is set :" + XPLATFORM_TYPE_URL_SIZE);
			log.debug("XPLATFORM_TYPE_LONG_SIZE is set :" + XPLATFORM_TYPE_LONG_SIZE);
			log.debug("XPLATFORM_TYPE_CHAR_SIZE is set :" + XPLATFORM_TYPE_CHAR_SIZE);
			log.debug("XPLATFORM_TYPE_CURRENCY_SIZE is set :" + XPLATFORM_TYPE_CURRENCY_SIZE);
		}
	}

	/**
	 * A later call with the same name replaces the earlier dataset.
	 */
	public void setDataSet(String dataSetName, Object dataSet) {
		dataSetMap.put(dataSetName, dataSet);
	}

	/**
	 * A null map is ignored. Otherwise its entries are merged, and new values win on duplicate
	 * names.
	 */
	public void setDataSets(Map dataSetMap) {
		if (dataSetMap != null) {
			this.dataSetMap.putAll(dataSetMap);
		}
	}

	public void setVariable(String variableName, String variableValue) {
		variableMap.put(variableName, variableValue);
	}

	public void setVariables(Map variableMap) {
		if (variableMap != null) {
			this.variableMap.putAll(variableMap);
		}
	}

	/**
	 * Both maps are merged into the accumulated state before sending, and a null map is ignored.
	 */
	public void send(Map dataSetMap, Map variableMap) {
		if (dataSetMap != null) {
			this.dataSetMap.putAll(dataSetMap);
		}
		if (variableMap != null) {
			this.variableMap.putAll(variableMap);
		}

		send();
	}

	public void send(Map dataSetMap) {
		if (dataSetMap != null) {
			this.dataSetMap.putAll(dataSetMap);
		}
		send();
	}

	/**
	 * @param resultSetMetaData
	 * @return Map which include column informations (ie. column name and column size)
	 */
	public Map createColumnAndSizeMap(ResultSetMetaData resultSetMetaData) {
		try {
			Map columnNameSizeMap = new HashMap();

			// JDBC column indexes start at 1. Duplicate column names collapse to one entry,
			// keeping the last one's size.
			for (int i = 1; i <= resultSetMetaData.getColumnCount(); i++) {
				columnNameSizeMap.put(resultSetMetaData.getColumnName(i), new Integer(determineColumnDisplaySize(resultSetMetaData, resultSetMetaData.getColumnType(i), i)));
			}
			return columnNameSizeMap;
		} catch (SQLException e) {
			throw new XPlatformIntegrationException("Exception has occurred at initiation of columnAndSizeMap from ResultSetMetaData.", e);
		}
	}

	/**
	 * This follows the same size rules as getXPlatformColumns but covers fewer numeric types. A
	 * string column named rowStatus in any case is fixed at 10.
	 */
	private int determineColumnDisplaySize(ResultSetMetaData resultSetMetaData, final int columnType, int i) throws SQLException {

		int columnSize = -1;

		// CHAR(1), VARCHAR, LONGVARCHAR, CLOB type
		if ((Types.CHAR == columnType) || (Types.VARCHAR == columnType) || (Types.LONGVARCHAR == columnType) || (Types.CLOB == columnType)) {
			// set to 10 for rowStatus
			if ("rowStatus".equalsIgnoreCase(resultSetMetaData.getColumnName(i))) {
				columnSize = 10;
			} else {
				columnSize = resultSetMetaData.getPrecision(i);
				if (columnSize <= 0) {
					columnSize = resultSetMetaData.getColumnDisplaySize(i);
				}
			}
		}
		// NUMERIC, DECIMAL, INTEGER, BIGINT, DOUBLE
		else if ((Types.NUMERIC == columnType) || (Types.DECIMAL == columnType) || (Types.INTEGER == columnType) || (Types.BIGINT == columnType) || (Types.DOUBLE == columnType)) {
			int precision = resultSetMetaData.getPrecision(i);
			int scale = resultSetMetaData.getScale(i);

			// INTEGER
			if ((precision > 0) && (scale < 0)) {
				columnSize = precision;
			}
			// DECIMAL
			else if ((precision > 0) && (scale > 0)) {
				// For example, precision 10 and scale 2 give 12.
				columnSize = precision + scale;
			}
			// other case : NUMERIC
			else {
				columnSize = resultSetMetaData.getColumnDisplaySize(i);
			}
		}
		// DATE, TIMESTAMP
		else if ((Types.DATE == columnType) || (Types.TIMESTAMP == columnType)) {
			columnSize = resultSetMetaData.getColumnDisplaySize(i);
		}
		// BLOB, BINARY
		else if ((Types.BLOB == columnType) || (Types.BINARY == columnType)) {
			columnSize = resultSetMetaData.getColumnDisplaySize(i);
		}
		// other case
		else {
			columnSize = resultSetMetaData.getPrecision(i);
			if (columnSize <= 0) {
				columnSize = resultSetMetaData.getColumnDisplaySize(i);
			}

			// For example, precision 0, display size 20 and scale 2 give 22.
			if (resultSetMetaData.getScale(i) > 0) {
				columnSize += resultSetMetaData.getScale(i);
			}
		}

		return columnSize;
	}

	public void send() {

		Assert.notNull(dataSetMap, "Given values for Dataset is null");
		Assert.notNull(variableMap, "Given values for Variables is null");

		long startTime = System.currentTimeMillis(); // for performance check.

		// set Variable List
		VariableList variableList = convertVariableMapToVariableList(variableMap);
		// set Data List
		DataSetList datasetList = convertDatasetMapToDatasetList(dataSetMap);
		// An explicitly set ErrorCode suppresses the default "0".
		if (variableMap.get(ERROR_CODE_PARAMETER_NAME) == null) {
			variableList.add(ERROR_CODE_PARAMETER_NAME, "0");
		}
		if (variableMap.get(ERROR_MSG_PARAMETER_NAME) == null) {
			variableList.add(ERROR_MSG_PARAMETER_NAME, "SUCCESS");
		}

		try {
			PlatformData platformData = new PlatformData();
			platformData.setVariableList(variableList);
			platformData.setDataSetList(datasetList);

			// xplatform response setting
			PlatformResponse platformResponse = new HttpPlatformResponse(response, RESPONSE_CONTENTTYPE, XML_CHARSET);
			// Verbose output is switched on only at debug level. A failure to switch it on is
			// logged and does not stop the send.
			if (log.isDebugEnabled()) {
				try {
					platformResponse.setVerbose(true);
				} catch (Exception e) {
					log.debug("Error occured in set platformResponse's verbose. The detail can be refered following stack trace.", e);
				}
			}
			// If PlatformBinary, set binary content type.
			if ("PlatformBinary" == RESPONSE_CONTENTTYPE) {
				platformResponse.setContentType("PlatformBinary");
			}
			// If ZlibCompression
			if (true == PROTOCOL_TYPE_ZLIB) {
				platformResponse.addProtocolType("PlatformZlib");
			}
			platformResponse.setData(platformData);
			platformResponse.sendData();

			if (log.isInfoEnabled()) {
				// The timing covers the conversion of all datasets as well as the write.
				log.info("****** [execute time] total time for sending data - " + (System.currentTimeMillis() - startTime) + "ms");
			}
		} catch (PlatformException e) {
			// Only PlatformException is wrapped here. Runtime exceptions from conversion pass
			// through unchanged.
			throw new XPlatformIntegrationException(e);
		}
	}

	/**
	 * put dataSetMap to datasetList in order to be sent to client
	 */
	private DataSetList convertDatasetMapToDatasetList(HashMap datasetMap) {
		DataSetList datasetList = new DataSetList();

		// Only values of existing keys are replaced while this iterates, through put in
		// createMetadataAwareList. Adding or removing a key here would break the iteration.
		Iterator dataSetNameIter = datasetMap.keySet().iterator();
		while (dataSetNameIter.hasNext()) {
			String datasetName = (String) dataSetNameIter.next();

			// This reads the entry from the dataSetMap field rather than the datasetMap parameter.
			// The two are the same map when called from send().
			addDataListToDatasetList(datasetList, datasetName);
		}
		return datasetList;
	}

	/**
	 * add MetadataAwareList data to datasetList with dataset information(i.e. dataset name and etc)
	 */
	private void addDataListToDatasetList(DataSetList datasetList, String datasetName) {
		// This must run before the instanceof check, because it can replace the map entry with a
		// MetadataAwareList built from a POJO or a list of POJOs.
		assertMetadata(datasetName);

		// Nulls, empty lists, lists whose first element is null or a Map, and anything else left
		// unconverted end up here and are left out of the response.
		if (!(dataSetMap.get(datasetName) instanceof MetadataAwareList)) {
			log.warn("Given " + datasetName + " dataset is not MetadataAwareList or not supportable to change to MetadataAwareList. It will be skipped for sending data. Given dataset is " + dataSetMap.get(datasetName));
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("tring to parse dataset : " + datasetName);
		}
		putMAListToDatasetList(datasetList, datasetName, (MetadataAwareList) dataSetMap.get(datasetName));
	}

	/**
	 * put variableMap to variableList in order to be sent to client
	 */
	private VariableList convertVariableMapToVariableList(HashMap variableMap) {
		VariableList variableList = new VariableList();

		Iterator variableKey = variableMap.keySet().iterator();
		while (variableKey.hasNext()) {
			String curVariableKey = (String) variableKey.next();
			variableList.add(curVariableKey, variableMap.get(curVariableKey));
		}
		return variableList;
	}

	/**
	 * put given data(it should be a type of MetadataAwareList) to dataset
	 */
	private void putMAListToDatasetList(DataSetList datasetList, String datasetName, MetadataAwareList dataList) {
		// The dataset id and name are both the map key.
		DataSet dataset = new DataSet(datasetName, datasetName);

		int columnCount;
		try {
			columnCount = dataList.getMetadata().getColumnCount();
		} catch (SQLException e) {
			throw new XPlatformIntegrationException(e);
		}
		// The column array has getColumnCount() entries, which matches the loop bound below.
		XPlatformColumn[] xplatformColumn = getXPlatformColumns(dataList.getMetadata());

		for (int i = 0; i < columnCount; i++) {
			dataset.addColumn(xplatformColumn[i].getColumnName(), xplatformColumn[i].getColumnType(), xplatformColumn[i].getColumnSize());
		}

		int row = 0;
		int listSize = dataList.size();
		Object dataObject = null;
		Map dataObjectFieldMap = null;

		for (int i = 0; i < listSize; i++) {
			dataObject = dataList.get(i);
			// Null elements produce no row, so the dataset can have fewer rows than the list has
			// elements.
			if (null == dataObject) {
				continue;
			}

			// The property map is built once, from the first non-null element, and reused for
			// every row. Elements are expected to share that element's class.
			if (null == dataObjectFieldMap) {
				dataObjectFieldMap = getDataObjectFieldMap(dataObject);
			}

			row = dataset.newRow();
			for (int j = 0; j < columnCount; j++) {
				String curColumnName = xplatformColumn[j].getColumnName();

				dataset.set(row, curColumnName, getObjectPropertyValue(dataObject, dataObjectFieldMap, curColumnName));
			}
		}
		datasetList.add(dataset);
	}

	/**
	 * Make Map which has column name as a key and property name as a corresponding key
	 */
	private Map getDataObjectFieldMap(Object dataObject) {
		Map dataObjectFieldMap = new HashMap();

		// Map rows are read by exact key, so no field map is needed.
		if (dataObject instanceof Map) {
			return dataObjectFieldMap;
		}

		Class clazz = dataObject.getClass();

		Field[] fields = FieldUtils.getReadableFieldsIncludingSuper(clazz);
		for (int i = 0; i < fields.length; i++) {
			// keyed by upper-case field name for case-insensitive column lookup
			dataObjectFieldMap.put(fields[i].getName().toUpperCase(), fields[i].getName());
		}

		return dataObjectFieldMap;
	}

	/**
	 * make the data to be converted. It does Metadata-list-creation process to the given data object.
	 */
	private void assertMetadata(String datasetName) {
		// A null entry is left as it is and skipped with a warning in addDataListToDatasetList.
		if (null == dataSetMap.get(datasetName)) {
			return;
		}
		if (dataSetMap.get(datasetName) instanceof MetadataAwareList) {
			return;
		}
		// find metadata from the object class, and create MetadataAwareList from the data object.
		createMetadataAwareList(datasetName);
	}

	/**
	 * Creates MetadataAwareList from the value object, and put this into dataMap which contains data to sent.
	 */
	private void createMetadataAwareList(String datasetName) {
		Object dataset = dataSetMap.get(datasetName);

		Assert.notNull(datasetName, "Given dataset should not be null.");
		if (isNotSupportableForMetadataAutoCreation(dataset)) {
			log.warn("Given Dataset " + datasetName
					+ " is not only non-MetadataAwareList but also non-supportable type for metadata auto-creation. Thus it will be excluded in sending messages. "
					+ "Please set the dataset object as simple pojo, list of pojo, or MetadataAwareList(Recommand). " + "Given dataset is " + dataset);
			return;
		}

		if (dataset instanceof List) {
			List list = (List) dataset;
			// Metadata comes from the first element's class alone. An empty list, or a null or Map
			// first element, is left as it is and skipped later.
			if (list.size() < 1 || null == list.get(0) || Map.class.isAssignableFrom(list.get(0).getClass())) {
				log.warn("Given Dataset " + datasetName + " is not only non-MetadataAwareList but also not expected condition(size 0, or first index object is null or map type");
				return;
			}
			Object datasetObject = list.get(0);
			ResultSetMetadataHolder holder = getResultSetMetadata(datasetObject.getClass());
			MetadataAwareList mwList = new MetadataAwareList(list);
			mwList.setMetadata(holder);
			dataSetMap.put(datasetName, mwList);
		} else {
			ResultSetMetadataHolder holder = getResultSetMetadata(dataset.getClass());
			List list = new ArrayList();
			list.add(dataset);
			MetadataAwareList mwList = new MetadataAwareList(list);
			mwList.setMetadata(holder);
			dataSetMap.put(datasetName, mwList);
		}
	}

	/**
	 * check the data object is sendable type.
	 */
	private boolean isNotSupportableForMetadataAutoCreation(Object dataset) {
		if (dataset == null) {
			return true;
		} else if (dataset instanceof List) {
			return false;
		}

		return false;
	}

	/**
	 * generate metadata to the given class. Its metadata is used field name of the class and its value type.
	 */
	private ResultSetMetadataHolder getResultSetMetadata(Class clazz) {
		Field[] fields = FieldUtils.getReadableFieldsIncludingSuper(clazz);

		// rowStatus, matched in any case, is excluded, and only fields accepted by
		// JavaTypes.isNormalType become columns.
		List fieldList = selectMetaDataCreatableField(fields);

		int columnCount = fieldList.size();
		ResultSetMetadataHolder holder = new ResultSetMetadataHolder(columnCount);

		// column index starting from 1
		for (int i = 1; i <= columnCount; i++) {
			String fieldName = ((Field) fieldList.get(i - 1)).getName();
			String fieldTypeName = ((Field) fieldList.get(i - 1)).getType().getName();

			holder.setColumnName(fieldName, i);
			holder.setColumnType(SQLMetaMapper.toDBType(fieldTypeName), i);
			holder.setColumnDisplaySize(SQLMetaMapper.toDisplaySize(fieldTypeName), i);
			holder.setPrecision(SQLMetaMapper.toPrecision(fieldTypeName), i);
			holder.setScale(SQLMetaMapper.toScale(fieldTypeName), i);
		}

		return holder;
	}

	private List selectMetaDataCreatableField(Field[] fields) {
		List fieldList = new ArrayList();

		for (int i = 0; i < fields.length; i++) {
			// The name is matched ignoring case, the same way as in determineColumnDisplaySize.
			if ("rowStatus".equalsIgnoreCase(fields[i].getName())) {
				continue;
			}
			if (JavaTypes.isNormalType(fields[i].getType())) {
				fieldList.add(fields[i]);
			}
		}
		return fieldList;
	}

	/**
	 * check there is whether the column which should skip or not.
	 */
	private boolean isSkipColumn(String curColumnName) {
		if ("rowStatus".equalsIgnoreCase(curColumnName)) {
			return true;
		}
		return false;
	}

	/**
	 * get the given field value of the object. If the object is Map, then it get value from the map by using key. other wise, it is search getter method properly.
	 */
	private Object getObjectPropertyValue(Object dataObject, Map dataObjectFieldMap, String curColumnName) {
		// A missing key yields null for that cell.
		if (dataObject instanceof Map) {
			return ((Map) dataObject).get(curColumnName);
		}

		// Bean columns match fields regardless of case through the upper-cased key. Map rows
		// instead use the column name exactly as given.
		String fieldName = (String) dataObjectFieldMap.get(curColumnName.toUpperCase());
		if (StringUtils.isNotBlank(fieldName)) {
			try {
				// Any failure in the getter lookup is wrapped, which aborts the whole send.
				return PropertyUtils.getProperty(dataObject, fieldName);
			} catch (Exception e) {
				throw new XPlatformIntegrationException("Given Field name '" + fieldName + "' has problem with " + dataObject.getClass(), e);
			}
		}

		// return null for warning.
		String warningPropertyKey = dataObject.getClass().getName() + "." + curColumnName;
		if (warningProperty.get(warningPropertyKey) == null) {
			warningProperty.put(warningPropertyKey, WARNED);
			log.warn(curColumnName + " column couldn't be mapped any property of value object. Thus return null.");
		}
		return null;
	}

	/**
	 * produce the message
	 */
	private void produceMessage(String code, String message) {
		// Only ErrorCode and ErrorMsg are sent, with an empty dataset list. Accumulated datasets
		// and variables, the Zlib protocol and PlatformBinary are not applied here.
		log.debug("sending message.....");

		VariableList variableList = new VariableList();
		DataSetList datasetList = new DataSetList();
		variableList.add(XPlatformResponse.ERROR_CODE_PARAMETER_NAME, code);
		variableList.add(XPlatformResponse.ERROR_MSG_PARAMETER_NAME, message);

		try {
			PlatformData platformData = new PlatformData();
			platformData.setVariableList(variableList);
			platformData.setDataSetList(datasetList);

			// Xplatform response setting
			PlatformResponse platformResponse = new HttpPlatformResponse(response,
					RESPONSE_CONTENTTYPE, XML_CHARSET);
			if (log.isDebugEnabled()) {
				try {
					platformResponse.setVerbose(true);
				} catch (Exception e) {
					log.debug("Error occured in logging variableList and dataSetList. The detail can be refered following stack trace.");
					e.printStackTrace();
				}
			}
			platformResponse.setData(platformData);
			platformResponse.sendData();
		} catch (Exception e) {
			// Every exception, runtime ones included, is wrapped with this message.
			throw new XPlatformIntegrationException("Error occured when producing xplatform message.", e);
		}
		log.debug("sent message.");
	}

	/**
	 * ErrorCode and error messages is setted in VariableList
	 */
	public void success(String code, String message) {
		produceMessage(code, message);
	}

	/**
	 * ErrorCode is 0 and ErrorMsg is given one.
	 */
	public void success(String message) {
		produceMessage("0", message);
	}

	/**
	 * ErrorCode is 0 and ErrorMsg is 'SUCCESS'
	 */
	public void success() {
		produceMessage("0", "SUCCESS");
	}

	/**
	 * It sets the errorCode and message to be shared.
	 * @param errorCode error code
	 * @param errorMessage error message
	 */
	public void error(String errorCode, String errorMessage) {
		produceMessage(errorCode, errorMessage);
	}


	/**
	 * Generate message with error code '-1' and given error message.
	 * @param errorMessage error message
	 */
	public void error(String errorMessage) {
		produceMessage("-1", errorMessage);
	}


	/**
	 * Generate message with error code '-1' and a default error message.
	 */
	public void error() {
		produceMessage("-1", "Exception occurred in proccessing given request.");
	}


	/**
	 * Generate message with error code '-1' and error message from given exception object.
	 */
	public void error(Exception exception) {
		// The exception's message is passed on unchanged, even when it is null.
		produceMessage("-1", exception.getMessage());
	}

	public void closeFirstRow() {
		// TODO should be implemented
	}


	public void initFirstRow(ResultSetMetadataHolder holder) {
		// TODO should be implemented
	}


	public void putFirstRow(Object valueObject) {
		// TODO should be implemented
	}

	/**
	 * Create XPlatformColumn objects from the given ResultSetMetaData, mapping each DB column type to an XPlatform column type and size.
	 * 
	 * @param resultSetMetaData
	 *            ResultSetMetaData which is setted information of column. It must be a ResultSetMetadataHolder.
	 * @return XPlatformColumn[] describing each column's name, XPlatform type and size.
	 */
	private static XPlatformColumn[] getXPlatformColumns(ResultSetMetaData resultSetMetaData) {
		// The metadata must be a ResultSetMetadataHolder. Any other ResultSetMetaData throws
		// ClassCastException.
		ResultSetMetadataHolder holder = (ResultSetMetadataHolder) resultSetMetaData;
		XPlatformColumn[] xplatformColumn = new XPlatformColumn[holder.getColumnCount()];
		int columnSize = -1;
		int columnType = -1;

		for (int i = 0; i < xplatformColumn.length; i++) {
			// Array slots are 0-based and holder indexes are 1-based, hence i + 1.
			int dbColumnType = holder.getColumnType(i + 1);

			xplatformColumn[i] = new XPlatformColumn();
			xplatformColumn[i].setColumnName(holder.getColumnName(i + 1));

			int precision = holder.getPrecision(i + 1);
			int scale = holder.getScale(i + 1);
			int displaySize = holder.getColumnDisplaySize(i + 1);

			// CHAR(1), VARCHAR, LONGVARCHAR, CLOB type
			if ((Types.CHAR == dbColumnType) || (Types.VARCHAR == dbColumnType) || (Types.LONGVARCHAR == dbColumnType) || (Types.CLOB == dbColumnType)) {
				columnType = 2; // string

				if (precision <= 0) {
					columnSize = displaySize;
				} else {
					columnSize = holder.getPrecision(i + 1);
				}
			}
			// NUMERIC, DECIMAL, INTEGER, DOUBLE, BIGINT, REAL, TINYINT, SMALLINT, FLOAT
			else if ((Types.NUMERIC == dbColumnType) || (Types.DECIMAL == dbColumnType) || (Types.INTEGER == dbColumnType) || (Types.DOUBLE == dbColumnType) || (Types.BIGINT == dbColumnType) || (Types.REAL == dbColumnType)
					|| (Types.TINYINT == dbColumnType) || (Types.SMALLINT == dbColumnType) || (Types.FLOAT == dbColumnType)) {
				// This numeric group also includes REAL, TINYINT, SMALLINT and FLOAT, which
				// determineColumnDisplaySize sends to its default branch.
				columnType = decideNumberXPlatformColumnsType(precision, scale);
				columnSize = decideNumberXPlatformColumnsSize(precision, scale, displaySize);
			}
			// DATE, TIMESTAMP, TIME
			else if ((Types.DATE == dbColumnType) || (Types.TIMESTAMP == dbColumnType) || (Types.TIME == dbColumnType)) {
				columnType = 9; // date
				columnSize = displaySize;
			}
			// BLOB, BINARY
			else if ((Types.BLOB == dbColumnType) || (Types.BINARY == dbColumnType)) {
				columnType = 12; // blob
				columnSize = displaySize;
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Given db type " + holder.getColumnTypeName(i + 1) + " may not be mapped properly. It was mapped to ColumnInfo.COLTYPE_STRING arbitrarily."
							+ "Please check " + XPlatformResponse.class.getName());
				}
				columnType = 2; // string
				// For unmapped types, precision falls back to display size and scale is added. For
				// example, 0, 20 and 2 give 22.
				columnSize = precision;

				if (columnSize <= 0) {
					columnSize = displaySize;
				}

				if (scale > 0) {
					columnSize += scale;
				}
			}
			xplatformColumn[i].setColumnType(columnType);
			xplatformColumn[i].setColumnSize(columnSize);
		}
		return xplatformColumn;
	}

	/**
	 * The column type depends only on precision and scale. Examples: (10,0) gives 3, (12,0) gives
	 * 5, and (10,2) or (0,0) gives 7.
	 */
	private static int decideNumberXPlatformColumnsType(int precision, int scale) {
		short xplatformColumnType;

		// scale is greater than 0, it may not be integer type
		if (scale > 0) {
			xplatformColumnType = 7;
		}
		// precision unknown, use the same type as fractional values
		else if (precision <= 0) {
			xplatformColumnType = 7;
		}
		// up to ten digits fit the 32-bit INT; longer whole numbers take the big type
		else if (precision <= 10) {
			xplatformColumnType = 3;
		} else {
			xplatformColumnType = 5;
		}

		return xplatformColumnType;
	}

	/**
	 * A precision-only size needs a scale below zero, so scale 0 falls through to displaySize.
	 * Examples: (10,2,x) gives 12, and (10,0,22) gives 22.
	 */
	private static int decideNumberXPlatformColumnsSize(int precision, int scale, int displaySize) {
		int columnSize;

		// INTEGER
		if ((precision > 0) && (scale < 0)) {
			columnSize = precision;
		}
		// DECIMAL
		else if ((precision > 0) && (scale > 0)) {
			columnSize = precision + scale;
		}
		// other case : NUMERIC
		else {
			columnSize = displaySize;
		}
		return columnSize;
	}



	/**
	 * It is handled the detailed information of XPlatform Column.
	 * 
	 * <ul>
	 * <li>columnName : column's name</li>
	 * <li>columnType : column's XPlatform data type.</li>
	 * <li>columnSize : size of the column.</li>
	 * </ul>
	 */
	private static class XPlatformColumn {
		private String columnName;
		private int columnType;
		private int columnSize;

		public String getColumnName() {
			return columnName;
		}

		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}

		public int getColumnType() {
			return columnType;
		}

		public void setColumnType(int columnType) {
			this.columnType = columnType;
		}

		public int getColumnSize() {
			return columnSize;
		}

		public void setColumnSize(int columnSize) {
			this.columnSize = columnSize;
		}
	}

	/**
	 * @return the chunkedEnable
	 */
	public boolean isChunkedEnable() {
		return chunkedEnable;
	}

	/**
	 * @param chunkedEnable the chunkedEnable to set
	 */
	public void setChunkedEnable(boolean chunkedEnable) {
		this.chunkedEnable = chunkedEnable;
	}

}
