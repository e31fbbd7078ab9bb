/*
 * Turns the body of an XPlatform HTTP request into Java values for controller code: variables
 * become strings or a string map, and datasets become lists of beans or HashMaps. The payload is
 * parsed lazily by initPlatformData on the first getter call and kept in platformData. It is
 * decoded with the charset read once from the application property, defaulting to utf-8. Dataset
 * conversion reads the column names and maps uppercased field names to fields. For each row it
 * then instantiates the target class, stores a row status and copies the column values converted
 * to the field types. In converted lists, deleted rows always come before current rows.
 */
package jcf.web.ux.xplatform;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.Debugger;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.VariableList;
import com.tobesoft.xplatform.tx.HttpPlatformRequest;
import com.tobesoft.xplatform.tx.PlatformException;
import com.tobesoft.xplatform.tx.PlatformResponse;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jcf.configuration.ApplicationProperty;
import jcf.util.FieldUtils;
import jcf.web.RequestTranslator;
import jcf.web.ux.MultiDataSetDto;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XPlatformRequest implements RequestTranslator {

    /**
     * Name of the bean property or map key that receives INSERT, UPDATE, DELETE or NORMAL for each
     * converted row.
     */
    public static final String ROW_STATUS = "rowStatus";
    
    public static final String XPLATFORM_REQUEST_CHARSET = "xplatform.request.charset";
    
    private static Log log = LogFactory.getLog(XPlatformRequest.class);

    /**
     * Keys are the class name plus a field or column name; the map lets each missing-field warning
     * be logged once per instance instead of once per row.
     */
    private Map propertyLogMap = new HashMap();

    /**
     * Marker value stored in propertyLogMap; only its presence is ever checked.
     */
    private static Boolean IS_LOGED = Boolean.TRUE;

    // XPlatform Request charset은 app.properties 파일의 XPLATFORM_REQUEST_CHARSET에서 불러와 설정함.
    private static String xplatform_request_charset = null;
 
    /*
     * Default charset은 utf-8이다. Default로 설정해두고 app.properties에서 설정된 charset값이 있다면
     * xplatform_request_charset에 바인딩해준다. 이값은 getXPlatformRequestCharset() 메쏘드를 사용해
     * 알 수 있다.  
     */
    static {
        String charset = null;

        charset = ApplicationProperty.get(XPLATFORM_REQUEST_CHARSET);

        if (null == charset) {
            xplatform_request_charset = "utf-8";

            if (log.isDebugEnabled())
                log
                        .debug("xplatform.request.charset is not found in app.properties file. XPlatform response's charset will be utf-8.");
        } else {
            xplatform_request_charset = charset;

            if (log.isDebugEnabled())
                log.debug("XPlatform request's charset is " + charset);
        }

    }

    private HttpServletRequest request = null;

    private PlatformData platformData = null;

    /**
     * Only keeps the request; the body is not read until a getter needs it, so construction does
     * no I/O.
     */
    public XPlatformRequest(HttpServletRequest request) {
        if (request == null) {
            throw new XPlatformIntegrationException("Request should not be null.");
        }
        this.request = request;

    }

    /**
     * Does nothing once platformData is set, so later calls never re-read the request body; a
     * PlatformException while receiving is rethrown as XPlatformIntegrationException.
     */
    private void initPlatformData() {
        long startTime = System.currentTimeMillis();
        if (null == platformData) {
            HttpPlatformRequest platformReq;
            try {
                platformReq = new HttpPlatformRequest(request, null, xplatform_request_charset);
                platformReq.receiveData();
            } catch (PlatformException e) {
                throw new XPlatformIntegrationException(e);
            }
            platformData = platformReq.getData();

            Debugger debugger = new Debugger();
            // With debug logging on, this response writes the parsed data to standard output in
            // the PlatformXml format.
            PlatformResponse res = new PlatformResponse(System.out, "PlatformXml");
            if(log.isInfoEnabled())
            {
            	log.info("platformData is " + debugger.detail(platformData));
            	log.info("****** [execute time] create platformRequest and recieve data -" + (System.currentTimeMillis() - startTime) + "ms");
            }
            if (log.isDebugEnabled()) {
                // 임시 디버깅용
                if (null == platformData) {
                    log.debug("Received platformData of Xplatform is null");
                } else {
                    // 테스트를 위해 platformData를 표준 출력으로 바로 출력한다.
                    try {
                        log.debug("platformData is  " + debugger.detail(platformData));

                        res.setData(platformData);
                        res.sendData();
                    } catch (PlatformException e) {
                        e.getCause();
                    }
                }
            }

        }
    }

    public static String getXPlatformRequestCharset() {
        return xplatform_request_charset;
    }

    @Override
    public String getVariable(String variableName) {
        // Every public getter starts with this lazy initialisation, so any of them may be the
        // first to read the request body.
        if (null == platformData) {
            initPlatformData();
        }
        VariableList variableList = platformData.getVariableList();
        if(variableList!=null) {
            String returnValue = variableList.getString(variableName);
            if (log.isDebugEnabled()){
                log.debug("variable name : "+variableName+", variable value : "+returnValue);
            }
            return returnValue;
        } 
        if (log.isDebugEnabled()){
            log.debug("There is no variable matched for name : "+variableName);
        }
        // Reached only when the payload carries no variable list at all.
        return null;
	}

	@Override
	public Map getVariables() {
	    if (null == platformData) {
	        initPlatformData();
	    }
	    VariableList variableList = platformData.getVariableList();
	    
	    
	    HashMap variableMap = null;
	    // XPlatform variables are used when present; only an absent or empty variable list makes
	    // the method fall back to the plain servlet request parameters.
	    if(!(variableList ==null || variableList.size() <= 0)) {
	    	variableMap = new HashMap();
	    	if (log.isDebugEnabled()){
	            log.debug("variableList's size is "+variableList.size());
	        }
	    	
	    	Iterator keys = variableList.keyList().iterator();
	    	String key=null;
	    	String value=null;
	        while(keys.hasNext()) {
	            key = (String) keys.next();
	            // Values are read as strings, so the map holds String keys and String values.
	            value = variableList.getString(key);
	            variableMap.put(key,value);
	        }
	    }
	    else
	    {
	    	variableMap = new HashMap();
	    	Enumeration paramNames = request.getParameterNames();
	    	String paramName = null;
	    	
	    	while(paramNames.hasMoreElements())
	    	{
	    		paramName = (String) paramNames.nextElement();
	    		// getParameter returns only the first value of a repeated parameter, e.g. ?a=1&a=2
	    		// puts "1" under a.
	    		variableMap.put(paramName, request.getParameter(paramName));
	    	}
	    	
	    	// Only the servlet-parameter fallback is refined; XPlatform variables are returned as
	    	// received.
	    	refineParameter(variableMap);
	    }

        if (log.isDebugEnabled()) {
        	if ( variableMap == null )
        	{
        		log.debug("returned map is null because variableList is null");
        	}
            log.debug("returned map data is" + variableMap.toString());
        }
        
	    return variableMap;
	}
	

    private void refineParameter(HashMap variableMap) {
        // XPlatform Client에서 전달된 Agent명은 Parameter에서 제외한다.
        variableMap.remove("_mci_agent");
    }

	@Override
	public List getDataSetList(Class clazz, String dataSetName) {
        return convertDataSetToList(clazz, dataSetName);
    }

    /**
     * @param clazz
     *            value object의 class, it's getter setter method's parameter, value object name
     *            is orderd as datas with querystring column name.
     * @param dataSetName
     *            은 주로 XPlatform의 DataSet ID
     * @return value object list
     * 
     */
    public List convertDataSetToList(Class clazz, String dataSetName) {
        if (null == platformData) {
            initPlatformData();
        }
        // A Map element type is replaced by HashMap because an interface cannot be instantiated;
        // the rows then become maps keyed by column name.
        if("java.util.Map".equals(clazz.getName())) {
            clazz = HashMap.class;
        }
        DataSet ds = platformData.getDataSet(dataSetName);
        if (ds == null) {
            if (log.isWarnEnabled())
                log.warn("There is no dataset matched for given datasetName : " + dataSetName);
            // A missing dataset yields null rather than an empty list; an existing dataset with no
            // rows yields an empty list.
            return null;
        }
        
        long startTime = System.currentTimeMillis();
        List list = new ArrayList();
        try {
            String[] columnID = extractcolumnID(ds);
            // Deleted rows are added first, then current rows. Example: 2 removed and 3 current
            // rows give a 5-element list whose elements 0 and 1 carry rowStatus DELETE.
            list.addAll(getDeleteDataSet(clazz, ds, columnID));
            list.addAll(getInsertUpdateDataSet(clazz, ds, columnID));
        } catch (Exception e) {
            throw new XPlatformIntegrationException(e);
        }
        if(log.isInfoEnabled())
        	log.info("****** [execute time] create value object list -" + (System.currentTimeMillis() - startTime) + "ms");
        
        return list;
    }

    public MultiDataSetDto convertDataSetToMultiDataSetDto(Class clazz, String dataSetName) {
        if (null == platformData) {
            initPlatformData();
        }
        // The given class is ignored; every row in the result becomes a HashMap keyed by column
        // name.
        clazz = HashMap.class;
        
        long startTime = System.currentTimeMillis();
        
        MultiDataSetDto multiDataSetDto = new MultiDataSetDto();
        DataSet ds = platformData.getDataSet(dataSetName);

        if (ds == null) {
            if (log.isWarnEnabled())
                log.warn("There is no dataset matched for given datasetName : " + dataSetName);
            return null;
        }
        try {
            String[] columnID = extractcolumnID(ds);
            List deleteList = getDeleteDataSet(clazz, ds, columnID);
            multiDataSetDto.setDeleteDataSet(deleteList);
            // Saved rows give the dataset's original values, read through getSavedRowCount and
            // getSavedData.
            List orgList = getOrgDataSet(clazz, ds, columnID);
            multiDataSetDto.setOrgDataSet(orgList);
            List insertupdataList = getInsertUpdateDataSet(clazz, ds, columnID);
            List insertList = new ArrayList();
            List updateList = new ArrayList();
            // Current rows are split by the rowStatus that setRowStauts stored; rows with status
            // NORMAL go into neither the insert list nor the update list.
            for (int i = 0; i < insertupdataList.size(); i++) {
                Map data = (Map) insertupdataList.get(i);
                String rowStatus = (String) data.get("rowStatus");
                if (rowStatus.equalsIgnoreCase("INSERT")) {
                    insertList.add(data);
                } else if (rowStatus.equalsIgnoreCase("UPDATE")) {
                    updateList.add(data);
                }
            }
            multiDataSetDto.setInsertDataSet(insertList);
            multiDataSetDto.setUpdataDataSet(updateList);
        } catch (Exception e) {
            throw new XPlatformIntegrationException(e);
        }
        if(log.isInfoEnabled())
        	log.info("****** [execute time] create value object MultiDataSetDto -" + (System.currentTimeMillis() - startTime) + "ms");
        
        return multiDataSetDto;
    }

    @Override
    public Object getDataSet(Class clazz, String dataSetName) {
        // Chosen by class name: a MultiDataSetDto parameter gets the split lists, and any other
        // class gets only the first converted row.
        if("jcf.web.ux.MultiDataSetDto".equals(clazz.getName()))
        {
    		return convertDataSetToMultiDataSetDto(clazz, dataSetName);
        }
        else
        {
        	Object dateset = convertDataSetToList(clazz, dataSetName);
    		// Because deleted rows are ordered first, element 0 is a deleted row whenever the
    		// dataset has any; a missing or empty dataset returns null.
    		return (dateset == null || ((List)dateset).size() == 0) ? null : ((List)dateset).get(0);
        }
    }

    /**
     * dataSet의 삭제된 row들을 given class object list로 converting함. XPlatform dataset에
     * no-key column이 있다면 해당 column id에 해당하는 field를 domain object가 가지고 있어야한다.
     * 
     * @param ds
     *            xplatform dataset
     * @param columnID
     *            xplatform dataset's column id
     * @return given class instance가 담긴 list
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     */
    private List getDeleteDataSet(Class clazz, DataSet ds, String[] columnID)
            throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        // The field map is rebuilt on each call, so the same class converted for several datasets
        // is scanned each time.
        Map fieldMap = createFieldMap(clazz);

        Object valueObject = null;

        // Removed rows are counted and read separately from current rows, so rowIndex here indexes
        // only the removed rows.
        int deleteRowLength = ds.getRemovedRowCount();
        List deleteList = new ArrayList();
        for (int rowIndex = 0; rowIndex < deleteRowLength; rowIndex++) {
            valueObject = instantiate(clazz);

            setRowStauts(valueObject, ROW_STATUS, "DELETE");
            setValueObject(valueObject, ds, rowIndex, fieldMap, columnID, "DELETE");

            deleteList.add(valueObject);
        }
        return deleteList;
    }

    /**
     * dataSet의 현재 row들을 given class object list로 converting함. XPlatform dataset에
     * no-key column이 있다면 해당 column id에 해당하는 field를 domain object가 가지고 있어야한다.
     * 
     * @param ds
     *            xplatform dataset
     * @param columnID
     *            xplatform dataset's column id
     * @return given class instance가 담긴 list
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     */
    private List getInsertUpdateDataSet(Class clazz, DataSet ds, String[] columnID)
            throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Map fieldMap = createFieldMap(clazz);

        Object valueObject = null;

        int insertUpdateRowLength = ds.getRowCount();
        List insertUpdateList = new ArrayList();
        for (int rowIndex = 0; rowIndex < insertUpdateRowLength; rowIndex++) {
            valueObject = instantiate(clazz);

            // XPlatform's row type name decides the status; an unknown name throws and aborts the
            // whole dataset conversion.
            Object rowStatus = toRowStatusConstant(ds.getRowTypeName(rowIndex));

            setRowStauts(valueObject, ROW_STATUS, rowStatus);
            setValueObject(valueObject, ds, rowIndex, fieldMap, columnID, rowStatus);

            insertUpdateList.add(valueObject);
        }
        return insertUpdateList;
    }

    /**
     * dataSet의 저장된(원본) row들을 given class object list로 converting함. XPlatform dataset에
     * no-key column이 있다면 해당 column id에 해당하는 field를 domain object가 가지고 있어야한다.
     * 
     * @param ds
     *            xplatform dataset
     * @param columnID
     *            xplatform dataset's column id
     * @return given class instance가 담긴 list
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     */
    private List getOrgDataSet(Class clazz, DataSet ds, String[] columnID)
            throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Map fieldMap = createFieldMap(clazz);

        Object valueObject = null;

        int orgRowLength = ds.getSavedRowCount();
        List orgList = new ArrayList();
        for (int rowIndex = 0; rowIndex < orgRowLength; rowIndex++) {
            valueObject = instantiate(clazz);

            // Saved rows are always marked NORMAL, whatever later change the row has.
            setRowStauts(valueObject, ROW_STATUS, "NORMAL");
            setValueObject(valueObject, ds, rowIndex, fieldMap, columnID, "NORMAL");

            orgList.add(valueObject);
        }
        return orgList;
    }

    private String[] extractcolumnID(DataSet ds) {
        int columnLength = ds.getColumnCount();
        String[] columnID = new String[columnLength];
        for (int i = 0; i < columnID.length; i++) {
            // Names keep the dataset's case and order; matching them to fields is made
            // case-insensitive in setValueObject.
            columnID[i] = ds.getColumn(i).getName();
        }
        return columnID;
    }

    private void setValueObject(Object valueObject, DataSet ds, int rowIndex, Map fieldMap, String[] columnIds,
            Object rowStatus) throws IllegalAccessException, InvocationTargetException,
            NoSuchMethodException {
        String uppercasedColumnID = null;
        Object columnValue = null;

        Class valueObjectClass = valueObject.getClass();
        // For map targets every column is copied; for bean targets only columns that have a
        // matching field are copied.
        boolean isMapType = (Map.class.isAssignableFrom(valueObjectClass))?true:false;

        for (int colIndex = 0; colIndex < columnIds.length; colIndex++) {
            // Both sides are uppercased, so column USER_NAME matches field user_name and column
            // username matches field userName.
            uppercasedColumnID = columnIds[colIndex].toUpperCase();
            if (null == fieldMap.get(uppercasedColumnID) && !isMapType) {
                fieldNotExistWarn(valueObjectClass, columnIds[colIndex]);
            } else {
                // Identity comparison holds because the status values passed in are string
                // literals of this class, which Java interns; any other status reads current data
                // via getObject.
                if ("DELETE" == rowStatus)
                    columnValue = ds.getRemovedData(rowIndex, columnIds[colIndex]);
                else if ("NORMAL" == rowStatus)
                    columnValue = ds.getSavedData(rowIndex, columnIds[colIndex]);
                else
                    columnValue = ds.getObject(rowIndex, columnIds[colIndex]);
                // Map targets keep the raw column value under the original column id, with no type
                // conversion.
                if(isMapType) {
                    ((Map) valueObject).put(columnIds[colIndex],columnValue );
                }
                else {
                    // Bean targets are set through the setter of the matched field's property,
                    // with the value converted to the field's declared type.
                    PropertyUtils.setProperty(valueObject, ((Field) fieldMap.get(uppercasedColumnID))
                            .getName(), toPropertyValue(columnValue, ((Field) fieldMap
                            .get(uppercasedColumnID)).getType()));
                }
            }
        }
    }

    private Object toRowStatusConstant(String mfRowTypeName) {
        // Maps XPlatform row type names to the status strings used by setValueObject; the match is
        // case-sensitive, so "Inserted" would throw.
        if ("inserted".equals(mfRowTypeName))
            return "INSERT";
        else if ("updated".equals(mfRowTypeName))
            return "UPDATE";
        else if ("deleted".equals(mfRowTypeName))
            return "DELETE";
        else if ("normal".equals(mfRowTypeName))
            return "NORMAL";
        throw new XPlatformIntegrationException("적합한 Row 타입이 아닙니다. :" + mfRowTypeName);
    }

    private Object toPropertyValue(Object columnValue, Class<?> type) {
        Object propertyValue = null;
        if (type.getName().equals("java.lang.String")) {
            propertyValue = null == columnValue ? null : columnValue.toString();
        } else if (type.getName().equals("int")) {
            String s = null;
            if (null != columnValue) {
                s = columnValue.toString();
            }
            // Primitive int goes through Double, so "3.7" becomes 3 by truncation, and a blank or
            // null value becomes 0.
            propertyValue = StringUtils.isBlank(s) ? 0 : Double.valueOf(s).intValue();
        } else if (type.getName().equals("java.lang.Integer")) {
            String s = null;
            if (null != columnValue) {
                s = columnValue.toString();
            }
            // The Integer wrapper keeps a blank or null value as null and otherwise needs plain
            // integer text for Integer.valueOf.
            propertyValue = (StringUtils.isBlank(s)) ? null : Integer.valueOf(s);
        } else if (type.getName().equals("double")) {
            String s = null;
            if (null != columnValue) {
                s = columnValue.toString();
            }
            propertyValue = StringUtils.isBlank(s) ? 0.0d : Double.valueOf(s).doubleValue();
        } else if (type.getName().equals("java.lang.Double")) {
            String s = null;
            if (null != columnValue) {
                s = columnValue.toString();
            }
            propertyValue = (StringUtils.isBlank(s)) ? null : Double.valueOf(s);
        } else if (type.getName().equals("long")) {
            String s = null;
            if (null != columnValue) {
                s = columnValue.toString();
            }
            propertyValue = StringUtils.isBlank(s) ? 0l : Double.valueOf(s).longValue();
        } else if (type.getName().equals("java.lang.Long")) {
            String s = null;
            if (null != columnValue) {
                s = columnValue.toString();
            }
            // Long wrapper goes through Double, so "3.0" gives 3L; a blank or null value gives
            // null.
            propertyValue = (StringUtils.isBlank(s)) ? null : Long.valueOf(Double.valueOf(s)
                    .longValue());
        } else if (type.getName().equals("java.util.Date")) {
            // Dates are passed through unchanged, so the dataset must already hold a
            // java.util.Date for this column.
            propertyValue = columnValue;
        } else if (type.getName().equals("java.math.BigDecimal")) {
            String s = null;
            if (null != columnValue) {
                s = columnValue.toString();
            }
            // BigDecimal is built from the value's text, keeping its exact decimal digits.
            propertyValue = (StringUtils.isBlank(s)) ? null : new BigDecimal(s);
        } else if (type.getName().equals("[B")) {
            propertyValue = (byte[]) columnValue;
        } else {
            // Any other field type, boolean for example, aborts the conversion with this
            // exception.
            throw new XPlatformIntegrationException(type.getName()
                    + " class has not supportable java type for miplatform data conversion.");
        }

        return propertyValue;
    }

    private void fieldNotExistWarn(Class valueObjectClass, String columnName) {
        // Logs at most one warning per class and column for this request instance.
        if (propertyLogMap.get(valueObjectClass.getName() + "." + columnName) == null) {
            propertyLogMap.put(valueObjectClass.getName() + "." + columnName, IS_LOGED);
            log.
                    warn("Given class has no field mapped to dataset column '"
                            + columnName + "'");
        }
    }

    /**
     * A failure to set the status is logged once per class and then swallowed, so a bean without a
     * rowStatus property still converts.
     */
    private void setRowStauts(Object valueObject, String name, Object value) {
        try {
            if(Map.class.isAssignableFrom(valueObject.getClass())) {
                ((Map)valueObject).put(name,value);
            } 
            else {
                PropertyUtils.setProperty(valueObject, name, value);
            }
        } catch (Exception e) {
            if (propertyLogMap.get(valueObject.getClass().getName() + "." + name) == null) {
                propertyLogMap.put(valueObject.getClass().getName() + "." + name, IS_LOGED);

                log
                        .warn("Given class's row status fields count't be set. check field name(rowStatus) and setter method.");
            }
        }
    }

    private Map createFieldMap(Class clazz) {
        if(Map.class.isAssignableFrom(clazz)) {
            // Map targets get an empty field map; setValueObject then relies on its isMapType flag
            // instead of this map.
            return new HashMap();
        } 
        Map fieldMap = new HashMap();
        Field[] fields = FieldUtils.getReadableFieldsIncludingSuper(clazz);
        for (int i = 0; i < fields.length; i++) {
            // Fields whose names differ only in case share one key here, and the later one in the
            // array wins.
            fieldMap.put(fields[i].getName().toUpperCase(), fields[i]);
        }
        return fieldMap;
    }

    private Object instantiate(final Class clazz) {
        try {
            // Needs an accessible no-argument constructor; otherwise the failure is wrapped in
            // XPlatformIntegrationException.
            return clazz.newInstance();
        } catch (InstantiationException e) {
            throw new XPlatformIntegrationException(e);
        } catch (IllegalAccessException e) {

            throw new XPlatformIntegrationException(e);
        }
    }

}
