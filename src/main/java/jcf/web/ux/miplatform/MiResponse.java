/*
 * Collects named datasets and variables into two instance maps, then turns them into MiPlatform
 * VariableList and DatasetList objects and writes them to the servlet response through
 * PlatformResponse. Configuration such as the XML charset, the response method and the compression
 * switch is read once, when the class is loaded, from ApplicationProperty. Each dataset is handled
 * by kind: a ResultItem is copied cell by cell, a MetadataAwareList is read through its column
 * metadata, and a plain object or a list of objects is first wrapped in a MetadataAwareList whose
 * metadata is built from its readable fields. The success and error methods send only ErrorCode
 * and ErrorMsg variables with an empty dataset list, and they ignore the collected maps.
 */
package jcf.web.ux.miplatform;

import com.tobesoft.platform.PlatformRequest;
import com.tobesoft.platform.PlatformResponse;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;
import com.tobesoft.platform.data.Variant;

import java.io.IOException;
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
import jcf.ui.miplatform.ResultItem;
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
 * <p>
 * HTTP request를 통해 웹 애플리케이션 시스템과 통신하고, MiPlatform UI 개발을 위해서 정의된 XML형태로 변환하는
 * ResponseTranslator이다.
 * </p>
 * 
 * @see jcf.web.ResponseTranslator
 * @see jcf.ui.miplatform.ResultItem
 */
public class MiResponse implements ResponseTranslator {

	/* ERROR_MSG_VARIABLE_NAME */
	public static final String ERROR_MSG_VARIABLE_NAME = "ErrorMsg";

	/* ERROR_CODE_VARIABLE_NAME */
	public static final String ERROR_CODE_VARIABLE_NAME = "ErrorCode";

	/* RESPONSE_CHUNKED_PARAM : 응답 청크(CHUNK) 사용 여부 설정 옵션명 */
	public static final String RESPONSE_CHUNKED_PARAM = "_chunked_enable";

	/**
	 * Declared above the static block so that it is already set when setConfiguration and
	 * setDefaultColumnSize log their values, because static initializers run in source order.
	 */
	private static Log log = LogFactory.getLog(MiResponse.class);

	/**
	 * The target of every write; the constructor makes sure it is not null.
	 */
	private HttpServletResponse response;

	/** XML_VERSION */
	private static String XML_VERSION;

	/** XML_CHARSET */
	private static String XML_CHARSET;

	/** RESPONSE_CHARSET */
	private static String RESPONSE_CHARSET;

	/** RESPONSE_METHOD */
	private static int RESPONSE_METHOD;

	/**
	 * Per-instance switch, true by default. When it is false, newPlatformResponse turns off base64
	 * chunking on each PlatformResponse it creates.
	 */
	private boolean chunkedEnable = true;

	/** DISABLE_COMP */
	private static boolean DISABLE_COMP;

	/**
	 * Each size is kept as a String and filled at class load from its miplatform.*.size property,
	 * falling back to "255" when the property is blank.
	 */
	public static String MI_TYPE_STRING_SIZE;
	public static String MI_TYPE_INT_SIZE;
	public static String MI_TYPE_DECIMAL_SIZE;
	public static String MI_TYPE_DATE_SIZE;
	public static String MI_TYPE_BLOB_SIZE;
	public static String MI_TYPE_URL_SIZE;
	public static String MI_TYPE_LONG_SIZE;
	public static String MI_TYPE_CHAR_SIZE;
	public static String MI_TYPE_CURRENCY_SIZE;

	/**
	 * Dataset name to dataset object: a ResultItem, a MetadataAwareList, a List of objects or a
	 * single object. During send, plain objects and lists are replaced under the same key by
	 * MetadataAwareList wrappers.
	 */
	private HashMap dataSetMap = new HashMap();
	/**
	 * Variable name to value; every entry is copied into the VariableList that send writes.
	 */
	private HashMap variableMap = new HashMap();
	/**
	 * Keys are "className.columnName" with the value WARNED. They make sure the warning for an
	 * unmapped column is logged once per class and column for this instance.
	 */
	private HashMap warningProperty = new HashMap();

	private static final String WARNED = "WARNED";

	static {
		// Runs once per class load, so later changes to the properties do not reach instances
		// created afterwards.
		setConfiguration();
		setDefaultColumnSize();
	}

	/**
	 * <p>
	 * MIPlatform에 응답으로 보낼 데이터셋을 받을 경우에 사용하는 생성자이다.
	 * </p>
	 * 
	 * @param response
	 *            HTTP 응답
	 * @throws MiPlatformIntegrationException
	 *             파라미터 초기화 오류<br/>
	 */
	public MiResponse(HttpServletResponse response) {

		// A null response is refused at once, because every send path hands this field to
		// PlatformResponse.
		if (null == response) {
			Exception e = new Exception("Initial parameter is null. MiResponse should be intialized with HttpServletResponse");
			throw new MiPlatformIntegrationException(e);
		}

		this.response = response;
	}

	/**
	 * Wraps the single object under the given name and then merges it through send(Map), so
	 * entries that were set earlier are sent as well.
	 */
	public void send(Object valueObject, String dataSetName) {
		HashMap valuesMap = new HashMap();
		valuesMap.put(dataSetName, valueObject);
		send(valuesMap);
	}

	/**
	 * Chosen at compile time when the argument is typed as List. It does the same work as the
	 * Object overload.
	 */
	public void send(List valueObjectList, String dataSetName) {
		HashMap valuesMap = new HashMap();
		valuesMap.put(dataSetName, valueObjectList);
		send(valuesMap);
	}

	/**
	 * Like the two-argument form, but it also merges the given variables before sending.
	 */
	public void send(Object valueObject, String dataSetName, Map variablesMap) {
		HashMap valuesMap = new HashMap();
		valuesMap.put(dataSetName, valueObject);
		send(valuesMap, variablesMap);
	}

	public void send(List valueObjectList, String dataSetName, Map variablesMap) {
		// This local map hides the field of the same name; send(Map, Map) merges it into the
		// field.
		HashMap dataSetMap = new HashMap();
		dataSetMap.put(dataSetName, valueObjectList);
		send(dataSetMap, variablesMap);
	}

	/**
	 * Reads five properties and replaces blank values with defaults: version "1.0", both charsets
	 * "UTF-8", and the XML response method.
	 */
	private static void setConfiguration() {
		String _XML_VERSION, _XML_CHARSET, _RESPONSE_CHARSET, _RESPONSE_METHOD, _DISABLE_COMP;
		_XML_VERSION = _XML_CHARSET = _RESPONSE_CHARSET = _RESPONSE_METHOD = _DISABLE_COMP = null;

		_XML_VERSION = ApplicationProperty.get("miplatform.xml.version");
		_XML_CHARSET = ApplicationProperty.get("miplatform.xml.charset");
		_RESPONSE_CHARSET = ApplicationProperty.get("miplatform.response.charset");
		_RESPONSE_METHOD = ApplicationProperty.get("miplatform.response.method");
		_DISABLE_COMP = ApplicationProperty.get("miplatform.response.comp.disable");

		XML_VERSION = StringUtils.isBlank(_XML_VERSION) ? "1.0" : _XML_VERSION;
		XML_CHARSET = StringUtils.isBlank(_XML_CHARSET) ? "UTF-8" : _XML_CHARSET;
		RESPONSE_CHARSET = StringUtils.isBlank(_RESPONSE_CHARSET) ? "UTF-8" : _RESPONSE_CHARSET;
		// A blank value gives XML. Any other value goes through
		// decideMiplatformResponseMethod.
		RESPONSE_METHOD = StringUtils.isBlank(_RESPONSE_METHOD) ? PlatformRequest.XML : decideMiplatformResponseMethod(_RESPONSE_METHOD);
		// True only when the property equals "true", ignoring case. A missing property gives null,
		// and equalsIgnoreCase(null) is false, so compression stays enabled.
		DISABLE_COMP = "TRUE".equalsIgnoreCase(_DISABLE_COMP) ? true : false;

		if (log.isDebugEnabled()) {
			log.debug("Setting for Miplatform.");
			log.debug("XML_VERSION is set :" + XML_VERSION);
			log.debug("XML_CHARSET is set :" + XML_CHARSET);
			log.debug("RESPONSE_CHARSET is set :" + RESPONSE_CHARSET);
			log.debug("RESPONSE_METHOD is set :" + RESPONSE_METHOD);
			log.debug("DISABLE_COMP is set :" + DISABLE_COMP);
		}
	}

	/**
	 * Applies the same blank-to-"255" fallback to each of the nine column size properties.
	 */
	private static void setDefaultColumnSize() {
		String _MI_TYPE_STRING_SIZE, _MI_TYPE_INT_SIZE, _MI_TYPE_DECIMAL_SIZE, _MI_TYPE_DATE_SIZE,
				_MI_TYPE_BLOB_SIZE, _MI_TYPE_URL_SIZE, _MI_TYPE_LONG_SIZE, _MI_TYPE_CHAR_SIZE, _MI_TYPE_CURRENCY_SIZE;
		_MI_TYPE_STRING_SIZE = _MI_TYPE_INT_SIZE = _MI_TYPE_DECIMAL_SIZE = _MI_TYPE_DATE_SIZE = _MI_TYPE_BLOB_SIZE = _MI_TYPE_URL_SIZE = _MI_TYPE_LONG_SIZE = _MI_TYPE_CHAR_SIZE = _MI_TYPE_CURRENCY_SIZE = null;

		_MI_TYPE_STRING_SIZE = ApplicationProperty.get("miplatform.string.size");
		_MI_TYPE_INT_SIZE = ApplicationProperty.get("miplatform.int.size");
		_MI_TYPE_DECIMAL_SIZE = ApplicationProperty.get("miplatform.decimal.size");
		_MI_TYPE_DATE_SIZE = ApplicationProperty.get("miplatform.date.size");
		_MI_TYPE_BLOB_SIZE = ApplicationProperty.get("miplatform.blob.size");
		_MI_TYPE_URL_SIZE = ApplicationProperty.get("miplatform.url.size");
		_MI_TYPE_LONG_SIZE = ApplicationProperty.get("miplatform.long.size");
		_MI_TYPE_CHAR_SIZE = ApplicationProperty.get("miplatform.char.size");
		_MI_TYPE_CURRENCY_SIZE = ApplicationProperty.get("miplatform.currency.size");

		MI_TYPE_STRING_SIZE = StringUtils.isBlank(_MI_TYPE_STRING_SIZE) ? "255" : _MI_TYPE_STRING_SIZE;
		MI_TYPE_INT_SIZE = StringUtils.isBlank(_MI_TYPE_INT_SIZE) ? "255" : _MI_TYPE_INT_SIZE;
		MI_TYPE_DECIMAL_SIZE = StringUtils.isBlank(_MI_TYPE_DECIMAL_SIZE) ? "255" : _MI_TYPE_DECIMAL_SIZE;
		MI_TYPE_DATE_SIZE = StringUtils.isBlank(_MI_TYPE_DATE_SIZE) ? "255" : _MI_TYPE_DATE_SIZE;
		MI_TYPE_BLOB_SIZE = StringUtils.isBlank(_MI_TYPE_BLOB_SIZE) ? "255" : _MI_TYPE_BLOB_SIZE;
		MI_TYPE_URL_SIZE = StringUtils.isBlank(_MI_TYPE_URL_SIZE) ? "255" : _MI_TYPE_URL_SIZE;
		MI_TYPE_LONG_SIZE = StringUtils.isBlank(_MI_TYPE_LONG_SIZE) ? "255" : _MI_TYPE_LONG_SIZE;
		MI_TYPE_CHAR_SIZE = StringUtils.isBlank(_MI_TYPE_CHAR_SIZE) ? "255" : _MI_TYPE_CHAR_SIZE;
		MI_TYPE_CURRENCY_SIZE = StringUtils.isBlank(_MI_TYPE_CURRENCY_SIZE) ? "255" : _MI_TYPE_CURRENCY_SIZE;

		if (log.isDebugEnabled()) {
			log.debug("Setting for Miplatform data size.");
			log.debug("MI_TYPE_STRING_SIZE is set :" + MI_TYPE_STRING_SIZE);
			log.debug("MI_TYPE_INT_SIZE is set :" + MI_TYPE_INT_SIZE);
			log.debug("MI_TYPE_DECIMAL_SIZE is set :" + MI_TYPE_DECIMAL_SIZE);
			log.debug("MI_TYPE_DATE_SIZE is set :" + MI_TYPE_DATE_SIZE);
			log.debug("MI_TYPE_BLOB_SIZE is set :" + MI_TYPE_BLOB_SIZE);
			log.debug("MI_TYPE_URL_SIZE is set :" + MI_TYPE_URL_SIZE);
			log.debug("MI_TYPE_LONG_SIZE is set :" + MI_TYPE_LONG_SIZE);
			log.debug("MI_TYPE_CHAR_SIZE is set :" + MI_TYPE_CHAR_SIZE);
			log.debug("MI_TYPE_CURRENCY_SIZE is set :" + MI_TYPE_CURRENCY_SIZE);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see jcf.web.ResponseTranslator#setDataSet(java.lang.String,
	 *      java.lang.Object)
	 */
	public void setDataSet(String dataSetName, Object dataSet) {
		// A later call with the same name replaces the earlier object. The object is stored as
		// given and is not read until send.
		dataSetMap.put(dataSetName, dataSet);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see jcf.web.ResponseTranslator#setDataSets(java.util.Map)
	 */
	public void setDataSets(Map dataSetMap) {
		// A null map is ignored. putAll overwrites entries that use the same names.
		if (dataSetMap != null) {
			this.dataSetMap.putAll(dataSetMap);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see jcf.web.ResponseTranslator#setVariable(java.lang.String,
	 *      java.lang.String)
	 */
	public void setVariable(String variableName, String variableValue) {
		// A later value under the same name replaces the earlier one.
		variableMap.put(variableName, variableValue);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see jcf.web.ResponseTranslator#setVariables(java.util.Map)
	 */
	public void setVariables(Map variableMap) {
		// A null map is ignored; otherwise entries are merged, and on equal names the new values
		// win.
		if (variableMap != null) {
			this.variableMap.putAll(variableMap);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see jcf.web.ResponseTranslator#send(java.util.Map, java.util.Map)
	 */
	public void send(Map dataSetMap, Map variableMap) {
		// Both maps are merged into the instance maps before sending. Neither instance map is
		// cleared afterwards, so a second send writes the earlier entries again.
		if (dataSetMap != null) {
			this.dataSetMap.putAll(dataSetMap);
		}
		if (variableMap != null) {
			this.variableMap.putAll(variableMap);
		}
		send();
	}

	/**
	 * Merges datasets only; the variables already collected still go out.
	 */
	public void send(Map dataSetMap) {
		if (dataSetMap != null) {
			this.dataSetMap.putAll(dataSetMap);
		}
		send();
	}

	/**
	 * ResultSetMetaData를 기반으로 데이터셋 헤더에 정의될 칼럼명과 크기를 Mapping해주는 메소드이다.
	 * 
	 * @param resultSetMetaData
	 *            SQL 결과값의 메타데이터
	 * @return columnNameSizeMap 데이터셋 Header의 컬럼배열
	 * @throws MiPlatformIntegrationException
	 *             Mapping 오류 예외 처리자
	 */
	public Map createColumnAndSizeMap(ResultSetMetaData resultSetMetaData) {

		try {
			// Column names are used as keys, so when two columns share a name, only the size of
			// the later column is kept. The JDBC indices run from 1 to getColumnCount.
			Map columnNameSizeMap = new HashMap();

			for (int i = 1; i <= resultSetMetaData.getColumnCount(); i++) {
				columnNameSizeMap.put(resultSetMetaData.getColumnName(i), new Integer(
						determineColumnDisplaySize(resultSetMetaData, resultSetMetaData.getColumnType(i), i)));
			}

			return columnNameSizeMap;

		} catch (SQLException e) {
			// The SQLException from the metadata calls is wrapped, so callers only see the
			// unchecked integration exception.
			throw new MiPlatformIntegrationException(
					"Exception has occurred at initiation of columnAndSizeMap from ResultSetMetaData.", e);
		}
	}

	/**
	 * Picks one size per column according to its JDBC type. For example, NUMERIC with precision 10
	 * and scale 2 gives 12, with scale -1 it gives 10, and with scale 0 it falls to the display
	 * size, since neither precision branch matches a zero scale.
	 */
	private int determineColumnDisplaySize(ResultSetMetaData resultSetMetaData, int columnType, int i)
			throws SQLException {

		int columnSize;

		/*
		 * Column Size Defining Rule 1, when char type data, return precision
		 * or displaySize if there is no precision 2, when rowStatus, return 10
		 * because of rowStatus is small data. 3, when others return precision
		 * but if there is no precision, return displaySize
		 */
		// CHAR: 1 / VARCHAR: 12 / LONGVARCHAR: -1 / CLOB: 2005
		if ((Types.CHAR == columnType) || (Types.VARCHAR == columnType) || (Types.LONGVARCHAR == columnType)
				|| (Types.CLOB == columnType)) {

			// A character column named rowStatus, in any case, always gets size 10, whatever its
			// precision.
			if ("rowStatus".equalsIgnoreCase(resultSetMetaData.getColumnName(i))) {
				columnSize = 10;
			} else {
				columnSize = resultSetMetaData.getPrecision(i);

				// A precision of 0 or below means the driver gave none, so the display size is
				// used instead.
				if (columnSize <= 0) {
					columnSize = resultSetMetaData.getColumnDisplaySize(i);
				}
			}
		}
		// NUMERIC 2 / DECIMAL 3 / INTEGER 4 / DOUBLE 8 / BIGINT -5
		else if ((Types.NUMERIC == columnType) || (Types.DECIMAL == columnType) || (Types.INTEGER == columnType)
				|| (Types.DOUBLE == columnType) || (Types.BIGINT == columnType)) {

			int precision = resultSetMetaData.getPrecision(i);
			int scale = resultSetMetaData.getScale(i);

			if ((precision > 0) && (scale < 0)) {
				columnSize = precision;
			} else if ((precision > 0) && (scale > 0)) {
				columnSize = precision + scale;
			} else {
				columnSize = resultSetMetaData.getColumnDisplaySize(i);
			}
		}
		// DATE 91 / TIMESTAMP 93
		else if ((Types.DATE == columnType) || (Types.TIMESTAMP == columnType)) {
			columnSize = resultSetMetaData.getColumnDisplaySize(i);
		}
		// BLOB 2004 / BINARY -2
		else if ((Types.BLOB == columnType) || (Types.BINARY == columnType)) {
			columnSize = resultSetMetaData.getColumnDisplaySize(i);
		} else {

			// Any other type uses precision, or the display size when there is no precision, and
			// adds the scale when it is positive. Precision 5 with scale 3 gives 8.
			columnSize = resultSetMetaData.getPrecision(i);

			if (columnSize <= 0) {
				columnSize = resultSetMetaData.getColumnDisplaySize(i);
			}

			if (resultSetMetaData.getScale(i) > 0) {
				columnSize = columnSize + resultSetMetaData.getScale(i);
			}
		}

		return columnSize;
	}

	/**
	 * <p>
	 * 전달된 데이터셋과 변수를 MiPlatform XML 형태의 메시지로 생성하여 MIPlatform UI Component로
	 * 응답한다.
	 * </p>
	 * 
	 * @throws MiPlatformIntegrationException
	 *             MiPlatform XML 통해 전달 오류<br/>
	 */
	public void send() {

		// Both maps are created with the instance, so these checks hold unless a subclass changes
		// them. Assert throws IllegalArgumentException.
		Assert.notNull(dataSetMap, "Given values for Dataset is null");
		Assert.notNull(variableMap, "Given values for Variables is null");

		long startTime = System.currentTimeMillis();

		// Variables are converted before datasets. Dataset conversion can replace entries in
		// dataSetMap with wrappers, but it leaves variableMap untouched.
		VariableList variableList = convertVariableMapToVariableList(variableMap);
		DatasetList datasetList = convertDatasetMapToDatasetList(dataSetMap);

		// The default code "0" and message "SUCCESS" are added only when the map has no value for
		// the key. A key that maps to null also counts as missing.
		if (variableMap.get(ERROR_CODE_VARIABLE_NAME) == null) {
			variableList.addVariable(ERROR_CODE_VARIABLE_NAME, "0");
		}
		if (variableMap.get(ERROR_MSG_VARIABLE_NAME) == null) {
			variableList.addVariable(ERROR_MSG_VARIABLE_NAME, "SUCCESS");
		}

		// Errors while printing are only logged, so debug output can never stop the response from
		// being sent.
		if (log.isDebugEnabled()) {
			try {
				variableList.printVariables();
				datasetList.printDatasets();
			} catch (Exception e) {
				log.debug("Error occured in logging variableList and dataSetList. The detail can be refered following stack trace.");
				e.printStackTrace();
			}
		}

		try {
			PlatformResponse platformResponse = newPlatformResponse();

			// compression can be turned off only for the ZLIB response method
			if ((RESPONSE_METHOD == PlatformRequest.ZLIB_COMP) && DISABLE_COMP) {
				platformResponse.disableCompress();
			}

			// Writes both lists to the servlet response. An IOException from creating or writing
			// is wrapped in MiPlatformIntegrationException.
			platformResponse.sendData(variableList, datasetList);

			if (log.isInfoEnabled()) {
				log.info("****** [execute time] total time for sending data - " + (System.currentTimeMillis() - startTime) + "ms");
			}
		} catch (IOException e) {
			throw new MiPlatformIntegrationException(e);
		}
	}

	/**
	 * Walks the keys of the given map, while addDataListToDatasetList reads and may update the
	 * instance map. Replacing the value of a key that already exists is not a structural change to
	 * a HashMap, so the iteration continues without a ConcurrentModificationException. Datasets
	 * follow HashMap order, not the order they were added in.
	 */
	private DatasetList convertDatasetMapToDatasetList(HashMap datasetMap) {
		DatasetList datasetList = new DatasetList();
		Iterator dataSetNameIter = datasetMap.keySet().iterator();
		String datasetName;

		while (dataSetNameIter.hasNext()) {
			datasetName = (String) dataSetNameIter.next();
			addDataListToDatasetList(datasetList, datasetName);
		}

		return datasetList;
	}

	private void addDataListToDatasetList(DatasetList datasetList, String datasetName) {
		Dataset dataset;

		// ResultItem values are checked first and take their own path, since they carry their own
		// metadata and records.
		if (dataSetMap.get(datasetName) instanceof ResultItem) {
			dataset = createDatasetfromResultItem(datasetName);
			datasetList.addDataset(dataset);
			return;
		}

		// May swap the entry for a MetadataAwareList wrapper. Null values, empty lists and lists
		// whose first element is null or a Map stay as they are, and the check below then drops
		// them with a warning.
		assertMetadata(datasetName);

		if (!(dataSetMap.get(datasetName) instanceof MetadataAwareList)) {
			log.warn("Given " + datasetName
					+ " dataset is not MetadataAwareList or not supportable to change to MetadataAwareList. It will be skipped for sending data. Given dataset is "
					+ dataSetMap.get(datasetName));
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("tring to parse dataset : " + datasetName);
		}
		putMAListToDatasetList(datasetList, datasetName, (MetadataAwareList) dataSetMap.get(datasetName));
	}

	private VariableList convertVariableMapToVariableList(HashMap variableMap) {
		VariableList variableList = new VariableList();
		Iterator variableKey = variableMap.keySet().iterator();

		String curVariableKey;

		while (variableKey.hasNext()) {
			curVariableKey = (String) variableKey.next();
			variableList.addVariable(curVariableKey, variableMap.get(curVariableKey));
		}
		return variableList;
	}

	/**
	 * Builds the header from the list metadata, then adds one row per non-null element. The
	 * field-name lookup is built once, from the first non-null element, and reused for all later
	 * rows, so the list is expected to hold elements of a single class.
	 */
	private void putMAListToDatasetList(DatasetList datasetList, String datasetName, MetadataAwareList dataList) {

		Dataset dataset = new Dataset(datasetName, XML_CHARSET);
		int columnCount;

		try {
			// getColumnCount declares SQLException, which is wrapped here.
			columnCount = dataList.getMetadata().getColumnCount();
		} catch (SQLException e) {
			throw new MiPlatformIntegrationException(e);
		}

		// getMiColumns casts the metadata to ResultSetMetadataHolder, so the list must carry that
		// class of metadata.
		MiColumn[] miColumns = getMiColumns(dataList.getMetadata());

		for (int i = 0; i < columnCount; i++) {
			dataset.addColumn(miColumns[i].getColumnName(), miColumns[i].getColumnType(),
					miColumns[i].getColumnSize());
		}

		int row = 0;
		int listSize = dataList.size();
		Object dataObject = null;
		Map dataObjectFieldMap = null;

		for (int i = 0; i < listSize; i++) {

			dataObject = dataList.get(i);
			// A null element is skipped without appending a row, so the dataset can have fewer
			// rows than the list has elements.
			if (null == dataObject) {
				continue;
			}

			if (null == dataObjectFieldMap) {
				dataObjectFieldMap = getDataObjectFieldMap(dataObject);
			}

			// appendRow returns the index of the new row, and the cells of that row are filled by
			// column name.
			row = dataset.appendRow();

			for (int j = 0; j < columnCount; j++) {
				String curColumnName = miColumns[j].getColumnName();
				Variant valueVariant = new Variant();

				// The cell type comes from the column type that getMiColumns chose, not from the
				// runtime class of the value.
				valueVariant.setType(miColumns[j].getColumnType());
				valueVariant.setObject(getObjectPropertyValue(dataObject, dataObjectFieldMap, curColumnName));
				dataset.setColumn(row, curColumnName, valueVariant);
			}
		}
		datasetList.addDataset(dataset);
	}

	/**
	 * Row and column numbers are 1-based. Records are indexed by column, j - 1, and each record
	 * map is keyed by the row number as an Integer. The header names come from the metadata, but
	 * the cells are set by getValueColumnsName(j), so the two must match.
	 */
	private Dataset createDatasetfromResultItem(String datasetName) {
		Dataset dataset = new Dataset(datasetName, XML_CHARSET);

		ResultItem resultItem = (ResultItem) dataSetMap.get(datasetName);

		MiColumn[] miColumns = getMiColumns(resultItem.getMetaData());

		// set column
		for (int i = 0; i < miColumns.length; i++) {
			dataset.addColumn(miColumns[i].getColumnName(), miColumns[i].getColumnType(),
					miColumns[i].getColumnSize());
		}

		// set rows
		int row = 0;

		for (int i = 1; i <= resultItem.getRowSize(); i++) {
			row = dataset.appendRow();

			for (int j = 1; j <= resultItem.getColumnSize(); j++) {
				Variant valueVariant = new Variant();
				valueVariant.setType(miColumns[j - 1].getColumnType());
				valueVariant.setObject(resultItem.getRecords()[j - 1].get(new Integer(i)));
				dataset.setColumn(row, resultItem.getValueColumnsName(j), valueVariant);
			}
		}

		return dataset;
	}

	/**
	 * Maps the upper-cased field name to the real field name so that columns can be matched
	 * regardless of case. A Map element gets an empty lookup because its values are read by key
	 * instead. If two fields differ only in case, the later one in the array wins.
	 */
	private Map getDataObjectFieldMap(Object dataObject) {

		Map dataObjectFieldMap = new HashMap();

		if (dataObject instanceof Map) {
			return dataObjectFieldMap;
		}

		Class clazz = dataObject.getClass();
		Field[] fields = FieldUtils.getReadableFieldsIncludingSuper(clazz);

		for (int i = 0; i < fields.length; i++) {
			dataObjectFieldMap.put(fields[i].getName().toUpperCase(), fields[i].getName());
		}

		return dataObjectFieldMap;
	}

	/**
	 * Leaves null values and existing MetadataAwareList values alone; any other value is handed on
	 * for wrapping.
	 */
	private void assertMetadata(String datasetName) {

		if (null == dataSetMap.get(datasetName)) {
			return;
		}

		if (dataSetMap.get(datasetName) instanceof MetadataAwareList) {
			return;
		}

		createMetadataAwareList(datasetName);
	}

	private void createMetadataAwareList(String datasetName) {

		Object dataset = dataSetMap.get(datasetName);
		MetadataAwareList mwList;
		ResultSetMetadataHolder holder;
		List list;

		Assert.notNull(datasetName, "Given dataset should not be null.");

		// The check returns true only for null.
		if (isNotSupportableForMetadataAutoCreation(dataset)) {
			log.warn("Given Dataset "
					+ datasetName
					+ " is not only non-MetadataAwareList but also non-supportable type for metadata auto-creation. Thus it will be excluded in sending messages. "
					+ "Please set the dataset object as simple pojo, list of pojo, or MetadataAwareList(Recommand). Given dataset is "
					+ dataset);
			return;
		}

		if (dataset instanceof List) {

			list = (List) dataset;

			// An empty list, a null first element or a Map first element gives no metadata source,
			// so the entry is left unwrapped and is later skipped.
			if ((list.size() < 1) || (null == list.get(0))
					|| Map.class.isAssignableFrom((Class) list.get(0).getClass())) {
				log.warn("Given Dataset "
						+ datasetName
						+ " is not only non-MetadataAwareList but also not expected condition(size 0, or first index object is null or map type");
				return;
			}

			// The columns come from the class of the first element only, so elements of other
			// classes show null for fields the first class has that they lack.
			Object datasetObject = list.get(0);
			holder = getResultSetMetadata(datasetObject.getClass());

			// Stored under the same name, so the wrapper replaces the original list for this and
			// every later send.
			mwList = new MetadataAwareList(list);
			mwList.setMetadata(holder);
			dataSetMap.put(datasetName, mwList);

		} else {

			// A single object becomes a one-element list, which gives one data row.
			holder = getResultSetMetadata(dataset.getClass());
			list = new ArrayList();
			list.add(dataset);
			mwList = new MetadataAwareList(list);
			mwList.setMetadata(holder);
			dataSetMap.put(datasetName, mwList);
		}
	}

	private boolean isNotSupportableForMetadataAutoCreation(Object dataset) {

		if (dataset == null) {
			return true;
		}

		if (dataset instanceof List) {
			return false;
		}

		return false;
	}

	/**
	 * Builds 1-based column metadata from the selected fields in the order FieldUtils returns
	 * them. Name, SQL type, display size, precision and scale all come from SQLMetaMapper for the
	 * Java type name of the field.
	 */
	private ResultSetMetadataHolder getResultSetMetadata(Class clazz) {

		Field[] fields = FieldUtils.getReadableFieldsIncludingSuper(clazz);
		List fieldList = selectMetaDataCreatableField(fields);
		int columnCount = fieldList.size();
		ResultSetMetadataHolder holder = new ResultSetMetadataHolder(columnCount);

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

	/**
	 * Drops rowStatus, in any case, and every field whose type JavaTypes.isNormalType rejects. The
	 * rest keep their order.
	 */
	private List selectMetaDataCreatableField(Field[] fields) {
		List fieldList = new ArrayList();

		for (int i = 0; i < fields.length; i++) {
			if ("rowStatus".equalsIgnoreCase(fields[i].getName())) {
				continue;
			}
			if (!JavaTypes.isNormalType(fields[i].getType())) {
				continue;
			}
			fieldList.add(fields[i]);
		}

		return fieldList;
	}

	/**
	 * True only for rowStatus, compared ignoring case.
	 */
	private boolean isSkipColumn(String curColumnName) {
		if ("rowStatus".equalsIgnoreCase(curColumnName)) {
			return true;
		}
		return false;
	}

	/**
	 * A Map element is read with the exact, case-sensitive column name. A bean is matched
	 * case-insensitively through the upper-cased lookup, so column USERID finds field userId, but
	 * USER_ID does not: it yields null and one warning.
	 */
	private Object getObjectPropertyValue(Object dataObject, Map dataObjectFieldMap, String curColumnName) {
		Object columnValueObject;

		if (dataObject instanceof Map) {
			return ((Map) dataObject).get(curColumnName);
		}

		String fieldName = (String) dataObjectFieldMap.get(curColumnName.toUpperCase());

		if (StringUtils.isNotBlank(fieldName)) {
			try {
				// PropertyUtils reads the value through the bean's getter. Any failure, such as a
				// missing getter, is wrapped along with the field name and the class.
				columnValueObject = PropertyUtils.getProperty(dataObject, fieldName);
			} catch (Exception e) {
				throw new MiPlatformIntegrationException("Given Field name '" + fieldName + "' has problem with "
						+ dataObject.getClass(), e);
			}
		} else {
			columnValueObject = null;
			// warn only once per class and unmapped column
			String warningPropertyKey = dataObject.getClass().getName() + "." + curColumnName;
			if (warningProperty.get(warningPropertyKey) == null) {
				warningProperty.put(warningPropertyKey, WARNED);
				log.warn(curColumnName + " column couldn't be mapped any property of value object. Thus return null.");
			}
		}

		return columnValueObject;
	}

	/**
	 * <p>
	 * 전달된 각각의 코드와 메시지 내용으로 MiPlatform XML 형태의 메시지를 생성하여 MIPlatform UI
	 * Component로 응답한다.
	 * </p>
	 * 
	 * @param code
	 *            응답으로 전달될 코드 값
	 * @param message
	 *            응답으로 전달될 메시지 값
	 */
	private void produceMessage(String code, String message) {

		// Builds new lists that hold only ErrorCode and ErrorMsg, so the collected datasets and
		// variables are not sent by this path.
		log.debug("sending message.....");

		VariableList variableList = new VariableList();
		DatasetList datasetList = new DatasetList();

		variableList.addVariable(ERROR_CODE_VARIABLE_NAME, code);
		variableList.addVariable(ERROR_MSG_VARIABLE_NAME, message);

		if (log.isDebugEnabled()) {
			try {
				variableList.printVariables();
				datasetList.printDatasets();
			} catch (Exception e) {
				log.debug("Error occured in logging variableList and dataSetList. The detail can be refered following stack trace.");
				e.printStackTrace();
			}
		}

		try {
			PlatformResponse platformResponse = newPlatformResponse();

			// This is the same rule as in send(): compression can be switched off only with
			// ZLIB_COMP.
			if ((RESPONSE_METHOD == PlatformRequest.ZLIB_COMP) && DISABLE_COMP) {
				platformResponse.disableCompress();
			}

			platformResponse.sendData(variableList, datasetList);
		} catch (Exception e) {
			// Unlike send, this path wraps every Exception, not only IOException.
			throw new MiPlatformIntegrationException("Error occured when producing miplatform message.", e);
		}
		log.debug("sent message.");
	}

	/**
	 * A new PlatformResponse is created for each write, with the response method and charset read
	 * at class load, and chunking is switched off when this instance asks for it.
	 */
	private PlatformResponse newPlatformResponse() throws IOException {
		PlatformResponse platformResponse = new PlatformResponse(response, RESPONSE_METHOD, RESPONSE_CHARSET);
		if (isChunkedEnable() == false) {
			log.debug("execute 'platformResponse.setBase64Chunked(false)'");
			platformResponse.setBase64Chunked(false);
		}
		return platformResponse;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see jcf.web.ResponseTranslator#success(java.lang.String, java.lang.String)
	 */
	public void success(String code, String message) {
		// Sends the given code and message as ErrorCode and ErrorMsg.
		produceMessage(code, message);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see jcf.web.ResponseTranslator#success(java.lang.String)
	 */
	public void success(String message) {
		// The success code is always "0".
		produceMessage("0", message);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see jcf.web.ResponseTranslator#success()
	 */
	public void success() {
		// Same values as the defaults that send adds when none are given.
		produceMessage("0", "SUCCESS");
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see jcf.web.ResponseTranslator#error(java.lang.String, java.lang.String)
	 */
	public void error(String errorCode, String errorMessage) {
		// Sends the caller's code as it is given; no check is made on its form.
		produceMessage(errorCode, errorMessage);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see jcf.web.ResponseTranslator#error(java.lang.String)
	 */
	public void error(String errorMessage) {
		// The error code is always "-1".
		produceMessage("-1", errorMessage);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see jcf.web.ResponseTranslator#error()
	 */
	public void error() {
		produceMessage("-1", "Exception occurred in proccessing given request.");
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see jcf.web.ResponseTranslator#error(java.lang.Exception)
	 */
	public void error(Exception exception) {
		// getMessage may return null, in which case a null ErrorMsg is passed on.
		produceMessage("-1", exception.getMessage());
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Not supporting this method. It does nothing.
	 * @see jcf.web.ResponseTranslator#initFirstRow(ResultSetMetadataHolder)
	 */
	public void initFirstRow(ResultSetMetadataHolder holder) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Not supporting this method. It does nothing.
	 * @see jcf.web.ResponseTranslator#putFirstRow(java.lang.Object)
	 */
	public void putFirstRow(Object valueObject) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Not supporting this method. It does nothing.
	 * @see jcf.web.ResponseTranslator#closeFirstRow()
	 */
	public void closeFirstRow() {
	}

	// "XML" -> XML, "ZLIB_COMP" -> ZLIB_COMP, anything else -> XML
	private static int decideMiplatformResponseMethod(String method) {
		// Matching is case-sensitive, so "zlib_comp" gives XML, not ZLIB_COMP.
		if ("XML".equals(method)) {
			// An exact, case-sensitive match is the only way to select a method; every other value
			// falls back to XML.
			return PlatformRequest.XML;
		} else if ("ZLIB_COMP".equals(method)) {
			return PlatformRequest.ZLIB_COMP;
		} else {
			return PlatformRequest.XML;
		}
	}

	/**
	 * Turns 1-based holder metadata into 0-based MiColumn entries. The cast throws
	 * ClassCastException for any ResultSetMetaData that is not a ResultSetMetadataHolder. Every
	 * branch sets both the type and the size, so no value carries over from the previous column.
	 */
	private static MiColumn[] getMiColumns(ResultSetMetaData resultSetMetaData) {

		ResultSetMetadataHolder holder = (ResultSetMetadataHolder) resultSetMetaData;

		MiColumn[] miColumn = new MiColumn[holder.getColumnCount()];

		int dbColumnType;
		int precision;
		int scale;
		int displaySize;

		int columnSize = -1;
		short columnType = -1;

		for (int i = 0; i < miColumn.length; i++) {

			dbColumnType = holder.getColumnType(i + 1);

			miColumn[i] = new MiColumn();
			miColumn[i].setColumnName(holder.getColumnName(i + 1));

			precision = holder.getPrecision(i + 1);
			scale = holder.getScale(i + 1);
			displaySize = holder.getColumnDisplaySize(i + 1);

			// char like data is mapped to the string column type (1)
			if ((Types.CHAR == dbColumnType) || (Types.VARCHAR == dbColumnType)
					|| (Types.LONGVARCHAR == dbColumnType) || (Types.CLOB == dbColumnType)) {

				// Code 1 is the string type used for character data; its size is the precision, or
				// the display size when the precision is 0 or less.
				columnType = 1;

				if (precision <= 0) {
					columnSize = displaySize;
				} else {
					columnSize = holder.getPrecision(i + 1);
				}
			}
			// number like data is mapped to column type 2 or 4
			else if ((Types.INTEGER == dbColumnType) || (Types.DECIMAL == dbColumnType)
					|| (Types.NUMERIC == dbColumnType) || (Types.DOUBLE == dbColumnType)
					|| (Types.TINYINT == dbColumnType)
					|| (Types.BIGINT == dbColumnType) || (Types.SMALLINT == dbColumnType)
					|| (Types.FLOAT == dbColumnType) || (Types.REAL == dbColumnType)) {

				// For example, INTEGER with precision 9 and scale 0 gives type 2 and falls back to
				// the display size, since a zero scale matches neither precision branch.
				columnType = decideNumberMiColumnType(precision, scale);
				columnSize = decideNumberMiColumnSize(precision, scale, displaySize);
			}
			// date like data is mapped to column type 8
			else if ((Types.DATE == dbColumnType) || (Types.TIME == dbColumnType)
					|| (Types.TIMESTAMP == dbColumnType)) {

				// Date, time and timestamp all use type 8, sized by display size.
				columnType = 8;
				columnSize = displaySize;
			}
			// blob like data is mapped to column type 9
			else if ((Types.BLOB == dbColumnType) || (Types.BINARY == dbColumnType)) {

				// BLOB and BINARY use type 9, sized by display size.
				columnType = 9;
				columnSize = displaySize;
			}
			// The others are mapped to the string column type (1)
			else {

				if (log.isDebugEnabled()) {
					log.debug("Given db type " + holder.getColumnTypeName(i + 1)
							+ " may not be mapped properly. " + "It was mapped to ColumnInfo.COLTYPE_STRING arbitrarily."
							+ "Please check " + MiResponse.class.getName());
				}

				// The same size rule as the fallback in determineColumnDisplaySize: precision 5
				// with scale 2 gives 7.
				columnType = 1;
				columnSize = precision;

				if (columnSize <= 0) {
					columnSize = displaySize;
				}

				if (scale > 0) {
					columnSize = columnSize + scale;
				}
			}

			miColumn[i].setColumnType(columnType);
			miColumn[i].setColumnSize(columnSize);
		}

		return miColumn;
	}

	/**
	 * Precision 5 with scale 0 gives 2, precision 12 gives 4, and a positive scale or a precision
	 * of 0 or less always gives 4.
	 */
	private static short decideNumberMiColumnType(int precision, int scale) {

		short miColumnType;

		if (scale > 0) {
			miColumnType = 4;
		} else if (precision <= 0) {
			miColumnType = 4;
		} else {
			if (precision <= 9) {
				miColumnType = 2;
			} else {
				miColumnType = 4;
			}
		}

		return miColumnType;
	}

	/**
	 * Precision 10 with scale -1 gives 10, precision 10 with scale 2 gives 12, and precision 10
	 * with scale 0 gives displaySize, the same rule as the numeric branch of
	 * determineColumnDisplaySize.
	 */
	private static int decideNumberMiColumnSize(int precision, int scale, int displaySize) {
		int columnSize;

		if ((precision > 0) && (scale < 0)) {
			columnSize = precision;
		} else if ((precision > 0) && (scale > 0)) {
			columnSize = precision + scale;
		} else {
			columnSize = displaySize;
		}

		return columnSize;
	}

	/**
	 * Holds the name, the MiPlatform type code and the size of one header column, as filled in by
	 * getMiColumns.
	 */
	private static class MiColumn {

		private String columnName;

		private short columnType;

		private int columnSize;

		public String getColumnName() {
			return columnName;
		}

		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}

		public short getColumnType() {
			return columnType;
		}

		public void setColumnType(short columnType) {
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
	 * Read by newPlatformResponse each time a response is created.
	 */
	public boolean isChunkedEnable() {
		return chunkedEnable;
	}

	/**
	 * Takes effect only for responses created after the call, so it must be set before send,
	 * success or error.
	 */
	public void setChunkedEnable(boolean chunkedEnable) {
		this.chunkedEnable = chunkedEnable;
	}

}
