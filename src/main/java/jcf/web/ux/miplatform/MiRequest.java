/*
 * Reads a MiPlatform client's request body once, lazily, and turns its variables and datasets into
 * Java values. The first call to getVariable, getVariables or getDataSetList parses the servlet
 * request with the class-wide charset and caches the PlatformData in the instance, so later calls
 * reuse it. Each dataset row becomes a new bean or HashMap: deleted rows come first, then current
 * rows, and each object is tagged with a rowStatus string. Column values are converted by the
 * dataset column type for maps, or by the matching field's declared type for beans.
 */
package jcf.web.ux.miplatform;

import com.tobesoft.platform.PlatformRequest;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.PlatformData;
import com.tobesoft.platform.data.VariableList;
import com.tobesoft.platform.data.Variant;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jcf.configuration.ApplicationProperty;
import jcf.util.FieldUtils;
import jcf.web.RequestTranslator;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MiRequest implements RequestTranslator {

	/**
	 * Property that receives INSERT, UPDATE or DELETE on each produced object. A dataset column
	 * with this name, in any case, is left out when columns are copied.
	 */
	public static final String ROW_STATUS = "rowStatus";
	/**
	 * Key looked up through ApplicationProperty when the class loads.
	 */
	public static final String MIREQUEST_CHARSET_PROP_NAME = "miplatform.request.charset";
	
	private static Log log = LogFactory.getLog(MiRequest.class);
	/**
	 * Keys are "className.columnOrProperty". An entry means this instance has already logged that
	 * warning, so a dataset with many rows warns only once for each missing field.
	 */
	private Map propertyLogMap =new HashMap();
	private static Boolean IS_LOGED = Boolean.TRUE;
	/**
	 * Shared by all instances. It is set once at class load and can be changed through the static
	 * setter, which affects every request parsed afterwards.
	 */
	private static String miplatform_request_charset = null;

	static {
		String charset = null;
		charset = ApplicationProperty.get(MIREQUEST_CHARSET_PROP_NAME);

		// Falls back to utf-8 when the property is absent.
		if (null == charset) {
			miplatform_request_charset = "utf-8";
			if (log.isDebugEnabled()) 
				log.debug("miplatform.request.charset is not found in app.properties file. Miplatform response's charset will be utf-8.");
		} else {
			miplatform_request_charset = charset;
			if (log.isDebugEnabled())
				log.debug("Miplatform response's charset is " + charset);
		}
	}
	private HttpServletRequest request = null;
	private PlatformData platformData = null;


	/**
	 * Fails fast on a null request. Parsing is deferred to initPlatformData.
	 */
	public MiRequest(HttpServletRequest request) {
		if (request == null)
			throw new MiPlatformIntegrationException(
					"Request should not be null.");
		this.request = request;
	}

	/**
	 * Parses only while platformData is null, so the request body is read at most once per
	 * instance. An IOException from receiving the data is rethrown wrapped.
	 */
	private void initPlatformData() {
		long startTime = System.currentTimeMillis();
		PlatformRequest platformReq;
		if (null == platformData) {
			try {
				platformReq = new PlatformRequest(request,
						miplatform_request_charset);
				platformReq.receiveData();
			} catch (IOException e) {
				throw new MiPlatformIntegrationException(e);
			}
			platformData = platformReq.getPlatformData();
			if (log.isInfoEnabled()) {
				log
						.info("****** [execute time] create platformRequest and recieve data -"
								+ (System.currentTimeMillis() - startTime)
								+ "ms");
			}

			if (log.isDebugEnabled()) {
				if (null == platformData)
					log.debug("Received platformData of Miplatform is null");
				else
					log.debug(platformData.toString());
			}
		}
	}

	public static String getMiplatform_request_charset() {
		return miplatform_request_charset;
	}

	public static void setMiplatform_request_charset(
			String miplatform_request_charset) {
		MiRequest.miplatform_request_charset = miplatform_request_charset;
	}

	/**
	 * Returns the named variable as a string. Returns null when the request carries no variable
	 * list at all; an absent name within a present list is left to VariableList.
	 */
	public String getVariable(String variableName) {
		if (null == platformData)
			initPlatformData();

		VariableList variableList = platformData.getVariableList();
		if (variableList != null) {
			String returnValue = variableList.getValueAsString(variableName);
			if (log.isDebugEnabled()) 
				log.debug("variable name : " + variableName + ", variable value : "
					+ returnValue);
			
			return returnValue;
		} else {
			if (log.isDebugEnabled()) 
				log.debug("There is no variable matched for name : " + variableName);
			
			return null;
		}

	}

	/**
	 * Copies every variable into a new HashMap of name to string value. Returns null, not an empty
	 * map, when the request has no variable list.
	 */
	public Map getVariables() {
		if (null == platformData)
			initPlatformData();

		VariableList variableList = platformData.getVariableList();


		HashMap variableMap = null;

		if (variableList != null) {
			variableMap = new HashMap();
			if (log.isDebugEnabled()) 
				log.debug("variableList's size is " + variableList.size());

			Map map = variableList.getVariableMap();
			Iterator keys = map.keySet().iterator();
			String key = null;
			Variant variant = null;

			while (keys.hasNext()) {
				key = (String) keys.next();
				variant = (Variant) map.get(key);
				variableMap.put(key, variant.getString());
			}
		}

		if (log.isDebugEnabled()) {
			if (variableMap == null)
				log.debug("returned map is null because variableList is null");
			else
				log.debug("returned map data is" + variableMap.toString());
		}

		return variableMap;
	}

	/**
	 * Builds one object of clazz per dataset row and returns null when the named dataset is
	 * absent. Any failure inside the row loops, including reflection errors and unknown row
	 * statuses, is rethrown as MiPlatformIntegrationException.
	 */
	public List getDataSetList(Class clazz, String dataSetName) {
		if (null == platformData)
			initPlatformData();

		// The Map interface cannot be instantiated, so a request for java.util.Map gets HashMap
		// instances. No other interface is substituted.
		if ("java.util.Map".equals(clazz.getName()))
			clazz = java.util.HashMap.class;

		Dataset ds = platformData.getDataset(dataSetName);
		if (ds == null) {
			if (log.isWarnEnabled())
				log.warn("There is no dataset matched for given datasetName : " + dataSetName );
			
			return null;
		}


		long startTime = System.currentTimeMillis();

		List list = new ArrayList();
		int deleteRowLength = 0;
		int insertUpdateRowLength = 0;

		try {
			Object valueObject = null;
			// Built once per call and reused for every row. For map classes it is empty, because
			// maps take every column.
			Map fieldMap = createFieldMap(clazz);

			List<String> mfColumnNames = getMiplatformColumnNames(ds);

			// Deleted rows are held apart from current rows and read by their own index, so they
			// are emitted first, with status DELETE. Example: 2 deleted and 3 current rows give a
			// 5-element list, where indexes 0-1 are DELETE and 2-4 carry each row's own status.
			deleteRowLength = ds.getDeleteRowCount();
			for (int rowIndex = 0; rowIndex < deleteRowLength; rowIndex++) {
				valueObject = instantiate(clazz);
				setValue(valueObject, ROW_STATUS, "DELETE");
				setValueObject(valueObject, ds, rowIndex, fieldMap,
						mfColumnNames, "DELETE");
				list.add(valueObject);
			}

			insertUpdateRowLength = ds.getRowCount();
			for (int rowIndex = 0; rowIndex < insertUpdateRowLength; rowIndex++) {
				valueObject = instantiate(clazz);

				// The row status is converted twice: once for the property, and again to choose
				// getColumn over getDeleteColumn. An unknown status throws.
				setValue(valueObject, ROW_STATUS, toRowStatusConstant(ds
						.getRowStatus(rowIndex)));

				setValueObject(valueObject, ds, rowIndex, fieldMap,
						mfColumnNames, toRowStatusConstant(ds
								.getRowStatus(rowIndex)));

				list.add(valueObject);
			}
		} catch (Exception e) {
			throw new MiPlatformIntegrationException(e);
		}
		if (log.isInfoEnabled()) {
			log
					.info("****** [execute time] create value object list -"
							+ (System.currentTimeMillis() - startTime) + "ms");
		}

		return list;
	}

	/**
	 * Maps the lowercase insert, update and delete row types to the constants. Anything else,
	 * including null, throws with the received value in the message.
	 */
	private String toRowStatusConstant(String mfRecordTypeName) {
		if ("insert".equals(mfRecordTypeName))
			return "INSERT";
		if ("update".equals(mfRecordTypeName))
			return "UPDATE";
		if ("delete".equals(mfRecordTypeName))
			return "DELETE";

		throw new MiPlatformIntegrationException(
				"적합한 Row 타입이 아닙니다. :" + mfRecordTypeName);
	}

	/**
	 * Lists column IDs in dataset order and drops a rowStatus column, so copying columns does not
	 * overwrite the status already set on the object.
	 */
	private List<String> getMiplatformColumnNames(Dataset ds) {
		int columnLength = ds.getColumnCount();
		List<String> list = new ArrayList<String>();

		for (int i = 0; i < columnLength; i++) {
			if(!ROW_STATUS.equalsIgnoreCase(ds.getColumnID(i)))
				list.add(ds.getColumnID(i));
		}
		
		return list;
	}

	/**
	 * Returns the first object of the list, which is the first deleted row if any rows were
	 * deleted. Returns null for a missing or empty dataset.
	 */
	public Object getDataSet(Class clazz, String dataSetName) {
		List list = getDataSetList(clazz, dataSetName);
		if(null == list || list.size() == 0)
			return null;
		else 
			return list.get(0);
	}

	/**
	 * Copies one row into valueObject. For beans, column IDs match fields case-insensitively
	 * through the uppercased fieldMap keys, e.g. column USER_NM fills field user_nm. A column with
	 * no matching field is skipped after a one-time warning. Maps receive every column under its
	 * original ID.
	 */
	private void setValueObject(Object valueObject, Dataset ds,
			int rowIndex, Map fieldMap, List<String> mfColumnNames, String rowStatus)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {

		String uppercasedColumnID = null;
		Variant variant = null;
		Object variantValue = null;
		Class valueObjectClass = valueObject.getClass();
		boolean isMapType = Map.class.isAssignableFrom(valueObjectClass);

		for (int colIndex = 0; colIndex < mfColumnNames.size(); colIndex++) {

			uppercasedColumnID = mfColumnNames.get(colIndex).toUpperCase();
			if (null == fieldMap.get(uppercasedColumnID) && !isMapType) {
					fieldNotExistWarn(valueObjectClass, mfColumnNames.get(colIndex));
			} else {
				// rowStatus decides whether rowIndex refers to the deleted-row area or to the
				// current rows.
				variant = "DELETE".equals(rowStatus) ? ds.getDeleteColumn(
						rowIndex, mfColumnNames.get(colIndex)) : ds.getColumn(
						rowIndex, mfColumnNames.get(colIndex));

				if (isMapType) {
					// the column's own index: mfColumnNames leaves the rowStatus column out
					int columnIndex = 0;
					while (!ds.getColumnID(columnIndex).equals(mfColumnNames.get(colIndex))) columnIndex++;
					// Map values are typed by the dataset's column type, since a map has no
					// declared field type to go by.
					variantValue = getValueFromVariant(variant, ds
							.getColumnInfo(columnIndex).getColumnType());
					((Map) valueObject).put(mfColumnNames.get(colIndex), variantValue);
				} else {

					// Bean values are converted to the field's declared type and written through
					// PropertyUtils. A field without a usable setter makes the whole call fail.
					variantValue = getValueFromVariant(variant,
							((Field) fieldMap.get(uppercasedColumnID))
									.getType());
					PropertyUtils.setProperty(valueObject,
							((Field) fieldMap.get(uppercasedColumnID)).getName(),
							variantValue);
				}
			}
		}
	}

	/**
	 * Warns at most once per class and column for this instance.
	 */
	private void fieldNotExistWarn(Class valueObjectClass, String mfColumnName) {
		if (propertyLogMap.get(valueObjectClass.getName() + "." + mfColumnName) == null) {
			propertyLogMap.put(valueObjectClass.getName() + "."
					+ mfColumnName, IS_LOGED);
			log.warn("Given class has no field mapped to dataset column '"
					+ mfColumnName + "'");
		}
	}
	
	/**
	 * Writes one named value. Failures, such as a bean without a rowStatus setter, are swallowed
	 * and warned once per class and name, so the row is still produced, just without its status.
	 */
	private void setValue(Object valueObject, String name, Object value) {
		try {
			if (Map.class.isAssignableFrom(valueObject.getClass())) {
				((Map) valueObject).put(name,value);
			} else {
				PropertyUtils.setProperty(valueObject, name, value);
			}
		} catch (Exception e) {
			if (propertyLogMap.get(valueObject.getClass().getName() + "."
					+ name) == null) {
				propertyLogMap.put(valueObject.getClass().getName() + "."
						+ name, IS_LOGED);
				log.warn("Given class's row status fields count't be set. check field name(rowStatus) and setter method.");
			}
		}
	}
	
	/**
	 * Converts by the dataset column type code. Codes 1 and 12 give the string. Code 2 parses the
	 * text as a double and truncates it to an Integer, e.g. "3.9" gives 3. Code 4 gives a Double,
	 * 8 a Date, 9 the byte array, and any other code its toString. A null variant yields null, and
	 * blank text yields null for codes 2 and 4.
	 */
	private Object getValueFromVariant(Variant variant, short columnType) {
		Object variantValue = null;
		if (1 == columnType || 12 == columnType) {
			if (null != variant)
				variantValue = variant.getString();
		} else if (2 == columnType) {
			String value = null;
			if (null != variant)
				value = variant.toString();

			if (!StringUtils.isBlank(value))
				variantValue = new Integer(Double.valueOf(value).intValue());
			else
				variantValue = null;
		} else if (4 == columnType) {
			String value = null;
			if (null != variant)
				value = variant.toString();
			if (!StringUtils.isBlank(value))
				variantValue = Double.valueOf(value);
			else
				variantValue = null;
		} else if (8 == columnType) {
			Date value = null;
			if (null != variant) 
				value = variant.getDate();
			if (null != value)
				variantValue = value;
			else
				variantValue = null;
		} else if (9 == columnType) {
			if (null != variant)
				variantValue = variant.getBinary();
			else
				variantValue = null;
		} else {
			if (null != variant)
				variantValue = variant.toString();
		}
		return variantValue;
	}

	/**
	 * Converts by the field's Java type name. For primitive int, long and double, a blank or
	 * missing value becomes 0, because null cannot be set on a primitive. Wrapper types, Date,
	 * BigDecimal, String and byte[] get null instead. int and long go through Double and truncate,
	 * so "12.7" becomes 12, while BigDecimal parses the text directly. Any other field type
	 * throws, which aborts the whole dataset.
	 */
	private Object getValueFromVariant(Variant variant, Class type) {
		Object variantValue = null;
		if (type.getName().equals("java.lang.String")) { 
			if (null != variant)
				variantValue = variant.getString();
		} else if (type.getName().equals("int")) { 
			String value = null;
			if (null != variant)
				value = variant.toString();

			int param = 0;
			if (!StringUtils.isBlank(value))
				param = Double.valueOf(value).intValue();

			variantValue = new Integer(param);
		} else if (type.getName().equals("java.lang.Integer")) { 
			String value = null;
			if (null != variant)
				value = variant.toString();

			if (!StringUtils.isBlank(value))
				variantValue = new Integer(Double.valueOf(value).intValue());
			else
				variantValue = null;
		} else if (type.getName().equals("double")) { 
			String value = null;
			if (null != variant)
				value = variant.toString();

			if (!StringUtils.isBlank(value))
				variantValue = Double.valueOf(value);
			else
				variantValue = new Double("0");
		} else if (type.getName().equals("java.lang.Double")) { 
			String value = null;
			if (null != variant)
				value = variant.toString();

			if (!StringUtils.isBlank(value))
				variantValue = Double.valueOf(value);
			else
				variantValue = null;
		} else if (type.getName().equals("long")) { 
			String value = null;
			if (null != variant)
				value = variant.toString();

			long param = 0L;
			if (!StringUtils.isBlank(value))
				param = Double.valueOf(value).longValue();

			variantValue = new Long(param);
		} else if (type.getName().equals("java.lang.Long")) { 
			String value = null;
			if (null != variant)
				value = variant.toString();

			if (!StringUtils.isBlank(value))
				variantValue = new Long(Double.valueOf(value).longValue());
			else
				variantValue = null;
		} else if (type.getName().equals("java.util.Date")) { 

			Date value = null;
			if (null != variant)
				value = variant.getDate();
			
			if (null != value)
				variantValue = value;
			else
				variantValue = null;
		} else if (type.getName().equals("java.math.BigDecimal")) {
			String value = null;
			if (null != variant)
				value = variant.toString();
			if (!StringUtils.isBlank(value))
				variantValue = new BigDecimal(value);
			else
				variantValue = null;
		} else if (type.getName().equals("[B")) {
			if (null != variant)
				variantValue = variant.getBinary();
			else
				variantValue = null;
		} else {
			throw new RuntimeException(type.getName()
					+ " class has not supportable java type for miplatform data conversion.");
		}
		return variantValue;
	}

	/**
	 * Indexes the readable fields of clazz and its superclasses by uppercased name. Two fields
	 * that differ only in case share one key, and the later one in the array wins.
	 */
	private Map createFieldMap(Class clazz) {
		if (Map.class.isAssignableFrom(clazz)) return new HashMap(); 
		
		Map fieldMap = new HashMap();
		Field[] fields = FieldUtils.getReadableFieldsIncludingSuper(clazz);
		for (int i = 0; i < fields.length; i++) {
			fieldMap.put(fields[i].getName().toUpperCase(), fields[i]);
		}
		return fieldMap;
	}

	/**
	 * Requires an accessible no-argument constructor. Instantiation and access errors are wrapped.
	 */
	private Object instantiate(Class clazz) {
		try {
			return clazz.newInstance();
		} catch (InstantiationException e) {
			throw new MiPlatformIntegrationException(e);
		} catch (IllegalAccessException e) {
			throw new MiPlatformIntegrationException(e);
		}
	}

}
