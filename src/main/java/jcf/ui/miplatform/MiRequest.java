package jcf.ui.miplatform;

import com.tobesoft.platform.PlatformRequest;
import com.tobesoft.platform.data.ColumnInfo;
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
import jcf.model.GenericModel;
import jcf.util.FieldUtils;
import jcf.web.ux.miplatform.MiPlatformIntegrationException;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Turns one servlet request's client data into GenericModels, Maps or value objects. The body is
 * parsed lazily on first access. Keep one instance per request, because platformData and
 * propertyLogMap change without synchronization.
 */
public class MiRequest {
	public static final String MIREQUEST_CHARSET = "miplatform.request.charset";
	public static final String ROW_STATUS_FIELD_NAME = "rowStatus";
    private static Log log = LogFactory.getLog(MiRequest.class);
    
    // 동일 메시지 반복을 막는다.
    private Map propertyLogMap = new HashMap();
    /**
     * Only a marker value; the presence of the key in propertyLogMap is what suppresses repeat
     * warnings.
     */
    private static Boolean IS_LOGED = Boolean.TRUE;
    
    /**
     * This is static, so setMiplatform_request_charset changes the charset for every later
     * request, not just one instance.
     */
    private static String miplatform_request_charset = null;
    
    static {
    	String charset = null;
        // 설정값을 읽어들인다.
        charset = ApplicationProperty.get(MIREQUEST_CHARSET);
        
        // The charset is read once at class load; a property changed later takes effect only
        // through the setter.
        if (null == charset) {
        	miplatform_request_charset = "utf-8";
        	if (log.isDebugEnabled()) {
        		log.debug(MIREQUEST_CHARSET + " is not found in app.properties file. Miplatform response's charset will be utf-8.");
        	}	
        } else {
        	miplatform_request_charset = charset;
        	if (log.isDebugEnabled()) {
        		log.debug("Miplatform response's charset is " + charset);
        	}
        }
    }
            
    public MiRequest(HttpServletRequest request) {
    	if (request == null) {
    		// Rejected here so that lazy parsing always has a request to read.
    		throw new MiPlatformIntegrationException("Request should not be null.");
    	}
        this.request = request;
    }	
    
    // MiPlatform 요청 데이터 읽기
    private void initPlatformData(){
    	if (null == request) {
    		throw new MiPlatformIntegrationException("Request should not be null. MiRequest's request property should be set by constructor method.");
    	}
    	long startTime = System.currentTimeMillis();
    	PlatformRequest platformReq = null;    	
    	try {
			// The charset must be set before receiveData(), which decodes the body with it.
			platformReq = new PlatformRequest(request, miplatform_request_charset);
            // A servlet request body can be read only once, which is why the parsed result is kept
            // in platformData.
            platformReq.receiveData();
       	
	    } catch (IOException e) {
	        throw new MiPlatformIntegrationException(e);
	    }

	    // Once this is non-null, the getters below reuse it instead of reading the request again.
	    platformData = platformReq.getPlatformData();
	    if ( log.isInfoEnabled()) log.info("******** [Execute Time] platformReq.receiveData() and platformReq.getPlatformData() - " + (System.currentTimeMillis() - startTime) + "ms");
	    if (log.isDebugEnabled()) {
	    	if (null == platformData) log.debug("Received platformData of Miplatform is null"); else log.debug(platformData.toString());	    	
	    }
    }
    
    // 파라미터로 넘어온 Variable List를 읽어와 반환한다.
    // variableName으로 Variable List에서 값을 뽑아내 특정 문자열로 반환
    public String getVariable(String variableName){
    	if (platformData == null) initPlatformData();
    	
        VariableList variableList = platformData.getVariableList();
        if (variableList != null){
        	// An unknown name gets whatever the list returns. This method returns null itself only
        	// when the whole variable list is absent.
        	return variableList.getValueAsString(variableName);
        } else {
        	if (log.isDebugEnabled()) {
        		log.debug("There is no variable mached to name : " + variableName);
        	}
        	return null;
        }        
    }
	
	public GenericModel getVariables(){
		if (platformData == null) initPlatformData();
		
        VariableList variableList = platformData.getVariableList();
        // Stays null, not empty, when the request carries no variable list.
        GenericModel model = null;
        
        if (variableList != null){
        	model = new GenericModel();
        	if (log.isDebugEnabled()) {
        		log.debug("variableList's size is " + variableList.size());
        	}
        	Map map = variableList.getVariableMap();
        	Iterator keys = map.keySet().iterator();
        	
        	String key = null;
        	Variant variant = null;
        	
        	while (keys.hasNext()){
        		key = (String) keys.next();
        		variant = (Variant)map.get(key);
        		// Every variable is flattened to its string form, whatever its type.
        		model.put(key , variant.getString());
        	}        	
        }       
        
        return model;
	}
	
	/*
	 * dataset을 넘겨주면 List를 반환
	 */
	public static List getGenericModelList(Dataset dataset){
		
		if (dataset == null) {
			throw new MiPlatformIntegrationException("dataset is null");
		}
    	
		// This method is static and works on any dataset passed in. Each current row becomes one
		// GenericModel keyed by column ID; deleted rows are not read here.
		List list = new ArrayList();
		
        if (log.isDebugEnabled()) {
        	log.debug("dataset's row count is " + dataset.getRowCount());
        }
		for (int row = 0; row < dataset.getRowCount(); row++){
			GenericModel model = new GenericModel();
			for (int j = 0; j < dataset.getColumnCount(); j++){
				ColumnInfo columninfo = dataset.getColumnInfo(j);
                if (log.isDebugEnabled()) log.debug("Column ID: " + columninfo.getColumnID());
                if (log.isDebugEnabled()) log.debug("Column Type: " + columninfo.getColumnTypeStr());
                
                Variant variant = dataset.getColumn(row, columninfo.getColumnID());
                // Only the listed type codes are copied. A column of any other type is left out of
                // that row's model, so callers must not assume every column ID is present as a
                // key.
                switch(variant.getType())
                { 
                case  3:
                	model.put(columninfo.getColumnID() , variant.getInteger());
                	break; 
                case  8: model.put(columninfo.getColumnID() , variant.getString()); break; 
                case  7:  model.put(columninfo.getColumnID() , variant.getDate());	break;  
                case  6: model.put(columninfo.getColumnID() , variant.getCurrency()); break; 
                case  16384: model.put(columninfo.getColumnID() , variant.getObject()); break;  
                }                 
				
			}
			list.add(model);
		}	
		return list;
	}	
	
	/**
	 * MiPlatform dataset data which are received from client side are converted into instance of java object
	 * by this method. if MiPlatform dataset has no data, that method will return null value.
	 * After converted into an java object by this method, a return value sholud be cast into a proper class.
	 * This method is able to assign values into valueObject(converted object) which has all of 
	 * primitive fields or no primitive fields.
	 *  
	 * If valueobject's field have wrapper class type and data in dataset has null or no value cell, 
	 * nothing set null value into wapper class type filed.
	 *  
	 * However, if valueobject's file have primitive type and data in dataset has nah or no value cell,
	 * 0 or null value is set into primitive type field according to JAVA data type.
	 *  
	 * ***********   RowStatus   *************************
	 * rowStauts field will be set from dataset 'rowType' attribute. 
	 * This method checks values per each data cell of dataset record by reflection by comparing valueObject's field  
	 * with column. 
	 * MiRequest set row stauts into valueObject's filed named 'rowStatus' in forcely.
	 * 
	 *  If valueObject has not 'rowStatus' fields. log display row status field does not exist.  
	 * @param className
	 * @param datasetName
	 * @return converted instance of given valueObjectclass name. 
	 */	
	
	// 단일객체 추출 
	public Object extractObject(String className, String datasetName) {

		if (platformData == null) initPlatformData();
    	
        Dataset ds = platformData.getDataset(datasetName);
        // An unknown dataset name gives null, not an exception.
        if (ds == null) {
            if (log.isDebugEnabled()) {
                log.debug("There is no dataset matched given datasetName : " + datasetName);
            }
            return null;
        }
        // 경고 메시지 출력
        if (ds.getRowCount() > 1) {
        	// Only row 0 is converted; any further rows are logged and ignored.
        	log.warn("해당 Dataset에 둘 이상의 데이터셋이 존재합니다. 해당 로직 점검 요망.");
        }
        
        // Deleted rows count as well, so a dataset holding only a deleted row still yields an
        // object.
        if ( (ds.getRowCount() + ds.getDeleteRowCount()) == 0) { // 신규 객체, 수정, 삭제 로우가 하나도 없다면..
        	return null;
        }

        Object valueObject = null;
        try{
            if (log.isDebugEnabled()) {
                log.debug("ValueObject Class : " + className);
            }            
            Class valueObjectClass = Class.forName(className);
            Map fieldMap = createFieldMap(valueObjectClass);
            
            int columnLength = ds.getColumnCount();
            String[] columnIds = new String[columnLength];
            
            // Column IDs are read once here and reused for every row.
            for (int i = 0; i < columnIds.length; i++) {
                columnIds[i] = ds.getColumnID(i);
            }
            
            if (ds.getRowCount() != 0) { // 수정, 신규 객체라면...
	            valueObject = getNewInstance(valueObjectClass);
	            // Row status is set before the field values, so a dataset column that maps to
	            // rowStatus overwrites it.
	            setRowStauts(valueObject, ROW_STATUS_FIELD_NAME, ds.getRowStatus(0).toUpperCase());            
	            setValueObject(valueObject, ds, 0, fieldMap, columnIds, ds.getRowStatus(0).toUpperCase());                
            } else { // 삭제 객체라면...
            	// With no current rows, the object is built from deleted row 0 and marked DELETE.
            	valueObject = getNewInstance(valueObjectClass);
            	setRowStauts(valueObject, ROW_STATUS_FIELD_NAME, "delete".toUpperCase());            
	            setValueObject(valueObject, ds, 0, fieldMap, columnIds, "delete".toUpperCase());                
            }
            return valueObject;
        } catch (Exception e) {
            // Class-loading and reflection failures, including an unknown class name, are wrapped
            // in one unchecked exception.
            throw new MiPlatformIntegrationException(e);
        }	
	}
	
	/**
	 * MiPlatform dataset data which are received from client side are converted into instances of java object
	 * by this method. if there is no MiPlatform dataset of the given name, that method will return null value.
	 * After converted into an java object by this method, a return value sholud be cast into a proper class.
	 * This method is able to assign values into valueObject(converted object) which has all of 
	 * primitive fields or no primitive fields.
	 *  
	 * If valueobject's field have wrapper class type and data in dataset has null or no value cell, 
	 * nothing set null value into wapper class type filed.
	 *  
	 * However, if valueobject's file have primitive type and data in dataset has nah or no value cell,
	 * 0 or null value is set into primitive type field according to JAVA data type.
	 *  
	 * ***********   RowStatus   *************************
	 * rowStauts field will be set from dataset 'rowType' attribute. 
	 * This method checks values per each data cell of dataset record by reflection by comparing valueObject's field  
	 * with column. 
	 * MiRequest set row stauts into valueObject's filed named 'rowStatus' in forcely.
	 * 
	 *  If valueObject has not 'rowStatus' fields. log display row status field does not exist.  
	 * @param className
	 * @param datasetName
	 * @return converted instance of given valueObjectclass name. 
	 */	
	// 객체 List 추출
	public List extractObjectList(String className, String datasetName) {
		
		if (platformData == null) initPlatformData();
    	
        Dataset ds = platformData.getDataset(datasetName);
        if (ds == null) {
            if (log.isDebugEnabled()) {
                log.debug("There is no dataset matched given datasetName : " + datasetName);
            }
            return null;
        }

        long startCreateList = System.currentTimeMillis();
        List list = new ArrayList();
        try{
            if (log.isDebugEnabled()) {
                log.debug("ValueObject Class : " + className);
            }
            
            Class valueObjectClass = Class.forName(className);
            
            Map fieldMap = createFieldMap(valueObjectClass);
            
            int columnLength = ds.getColumnCount();
            String[] columnID = new String[columnLength];  
            
            for (int i = 0; i < columnID.length; i++) {
                columnID[i] = ds.getColumnID(i);
            }

            Object valueObject = null;
            
            // 삭제 로우들을 재 반영한다.
            int deleteRowLength = ds.getDeleteRowCount();
            
            // Deleted rows come first, then current rows in dataset order. For example, 2 deleted
            // and 3 current rows give 5 objects, and indexes 0 and 1 are marked DELETE.
            for (int rowIndex = 0; rowIndex < deleteRowLength; rowIndex++) {
                valueObject = getNewInstance(valueObjectClass);
                setRowStauts(valueObject, ROW_STATUS_FIELD_NAME, "delete".toUpperCase());
                setValueObject(valueObject, ds, rowIndex, fieldMap, columnID, "delete".toUpperCase());                
                list.add(valueObject);
			}
            
            int insertUpdateRowLength = ds.getRowCount();
            
            for (int rowIndex = 0; rowIndex < insertUpdateRowLength; rowIndex++) {
                valueObject = getNewInstance(valueObjectClass);
                // The status is stored upper-cased, so consumers should compare against upper-case
                // values.
                setRowStauts(valueObject, ROW_STATUS_FIELD_NAME, ds.getRowStatus(rowIndex).toUpperCase());
                setValueObject(valueObject, ds, rowIndex, fieldMap, columnID, ds.getRowStatus(rowIndex).toUpperCase());                
                list.add(valueObject);
            }
            
        } catch (Exception e) {
            throw new MiPlatformIntegrationException(e);
        }        
        if ( log.isInfoEnabled()) log.info("******** [Execute Time] extract list from xml data - " + (System.currentTimeMillis() - startCreateList) + "ms");
        
        return list;
	}
	
	private void setValueObject(Object valueObject, Dataset ds, int rowIndex, Map fieldMap, String[] columnIds, String rowType) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        String uppercasedColumnID = null;
        Variant variant = null;
        Object variantValue = null;
        Class valueObjectClass = valueObject.getClass();
        // For Map targets createFieldMap returns an empty map, so every column takes the Map
        // branch below.
        boolean isMapType = Map.class.isAssignableFrom(valueObjectClass);
        
        // 컬럼별로 loop
        for (int colIndex = 0; colIndex < columnIds.length; colIndex++) {
            // Fields are keyed upper-cased, so matching ignores case: column 'userName' fills
            // field 'username'.
            uppercasedColumnID = columnIds[colIndex].toUpperCase();        	
                        
            //VO에 필드가 존재하지 않는다면 
            if (null == fieldMap.get(uppercasedColumnID)) {
            	if(! isMapType) {
                    // On a bean, an unmatched column is skipped and warned about once per class
                    // and column.
                    fieldNotExistWarn(valueObjectClass, columnIds[colIndex]);
            	}
            	else { //valueObjectClass가 Map 타입인경우
            		// Deleted rows sit in a separate buffer, so rowIndex counts deleted rows here,
            		// not current ones.
            		if ("delete".equalsIgnoreCase(rowType)) {
            			variant = ds.getDeleteColumn(rowIndex, columnIds[colIndex]);
            		} else {
            			variant = ds.getColumn(rowIndex, columnIds[colIndex]);        			
            		}
            		// Map values are converted by the dataset column type; bean values are
            		// converted by the field's Java type.
            		variantValue = getVariantValue(variant, ds.getColumnInfo(colIndex).getColumnType());
            		((Map)valueObject).put(columnIds[colIndex], variantValue);
            	}
            } else { //VO에 동일명 필드가 존재하는 경우
                //컬럼의 로우타입이 delete 가 아니면 삭제된 테이터가 아닌경우임.
                if ("delete".equalsIgnoreCase(rowType)) {
                    variant = ds.getDeleteColumn(rowIndex, columnIds[colIndex]);        
                } else {
                    variant = ds.getColumn(rowIndex, columnIds[colIndex]);        	
                }
                
                //해당 컬럼 필드의 변경될 데이터 
                variantValue = getVariantValue(variant, ((Field) fieldMap.get(uppercasedColumnID)).getType());
                
                //필드에 새 데이터 세팅
                PropertyUtils.setProperty(valueObject, 
                    ((Field) fieldMap.get(uppercasedColumnID)).getName(), variantValue);                                 	
            }
        }		
	}
	
	// 동일 메시지 반복을 막는다.
    private void fieldNotExistWarn(Class valueObjectClass, String columnName){
    	// The key is the class name plus the column name, so each pair warns only once for the
    	// life of this instance.
    	if (propertyLogMap.get(valueObjectClass.getName() + "." + columnName) == null) {
            propertyLogMap.put(valueObjectClass.getName() + "." + columnName, IS_LOGED);
            log.warn("Given class has no field mapped to dataset column '" + columnName + "'");	
    	}    	
    }
	
	private void setRowStauts(Object valueObject, String name, Object value){
		try{
            
			// A Map target gets the status as a plain entry; a bean needs a writable rowStatus
			// property.
			if (Map.class.isAssignableFrom(valueObject.getClass())){
				((Map)valueObject).put(name, value);
			} else {			
				PropertyUtils.setProperty(valueObject, name, value);
			}
		} catch (Exception e) {
			// A bean without that property still converts, with only a one-time warning.
			if (propertyLogMap.get(valueObject.getClass().getName() + "." + name) == null){
				propertyLogMap.put(valueObject.getClass().getName() + "." + name, IS_LOGED);
				log.warn("Given class's row status fields count't be set. check field name(rowStatus) and setter method.");
			}
        }
	}

    private Object getVariantValue(Variant variant, short columnType){
        //해당 필드의 변경될 데이터 
        Object variantValue = null;
        // The type code is used as the dataset gives it. Codes not listed fall back to toString,
        // so unknown types become strings, not errors.
        if (1 == columnType) {
            if (null != variant) {
                variantValue = variant.toString();
            }
        } else if (12 == columnType) {
            if (null != variant) {
                variantValue = variant.toString();
            }
        } else if (2 == columnType) {
            String value = null;
            if (null != variant) {
                value = variant.toString();
            }
            
            if (!StringUtils.isBlank(value)) {
                // Fractional text is truncated toward zero: '12.7' becomes 12 and '-3.9' becomes
                // -3.
                variantValue = new Integer(Double.valueOf(value).intValue());
            } else {
                variantValue = null;
            }    			            
        } else if (4 == columnType) {
            String value = null;
            if (null != variant) {
                value = variant.toString();
            }
            
            if (!StringUtils.isBlank(value)) {
                variantValue = Double.valueOf(value);
            } else {
                variantValue = null;
            }            
        } else if (8 == columnType) {
            Date value = null;
            if (null != variant) {
                value = variant.getDate();
            }
            
            if (null != value) {
                variantValue = value;
            } else {
                variantValue = null;
            }                    
        } else if (9 == columnType) {
            if (null != variant) {
                variantValue = variant.getBinary();
            } else {
                variantValue = null;
            }    
        } else {
            if (null != variant) {
                variantValue = variant.toString();
            }
        }
        return variantValue;
    }
    
    private Object getVariantValue(Variant variant, Class type) {
        Object variantValue = null;
        
        if (type.getName().equals("java.lang.String")) {
            if (null != variant) {
                variantValue = variant.toString();
            }
        } else if (type.getName().equals("int")) {
            String value = null;
            if (null != variant) {
                value = variant.toString();
            }

            // A primitive cannot hold null, so a blank or missing cell becomes 0; the wrapper
            // branches give null instead.
            int param = 0;
            if (!StringUtils.isBlank(value)) {
                // Parsing goes through double, so '3.0' is accepted and '3.9' becomes 3.
                // Out-of-range values clamp to Integer.MAX_VALUE or MIN_VALUE.
                param = (int) Double.valueOf(value).doubleValue();           
            }
            variantValue = new Integer(param);
        } else if (type.getName().equals("java.lang.Integer")) {
            String value = null;
            if (null != variant) {
                value = variant.toString();
            }
            
            if (!StringUtils.isBlank(value)) {
                variantValue = new Integer((int)Double.valueOf(value).doubleValue());    
            } else {
            	variantValue = null;
            }
			            
        } else if (type.getName().equals("double")) {
            String value = null;
            if (null != variant) {
                value = variant.toString();
            }
            
            if (!StringUtils.isBlank(value)) {
                // Autoboxed to Double; blank falls back to 0.0 because the field is primitive.
                variantValue = Double.valueOf(value).doubleValue();    
            } else {
                variantValue = new Double("0");    
            }
			            
        } else if (type.getName().equals("java.lang.Double")) {
            String value = null;
            if (null != variant) {
                value = variant.toString();
            }
            
            if (!StringUtils.isBlank(value)) {
                variantValue = Double.valueOf(value);    
            } else {
                variantValue = null;    
            }            
        } else if (type.getName().equals("long")) {
            String value = null;
            if (null != variant) {
                value = variant.toString();
            }
            
            long param = 0;
            if (!StringUtils.isBlank(value)) {
            	// Going through double loses precision above 2^53, so 9007199254740993 comes back
            	// as 9007199254740992.
            	param = (long)Double.valueOf(value).doubleValue();    
            }
            variantValue = new Long(param);    
        } else if (type.getName().equals("java.lang.Long")) {
            String value = null;
            if (null != variant) {
                value = variant.toString();
            }
            
            if (!StringUtils.isBlank(value)) {
                variantValue = new Long(Double.valueOf(value).longValue());    
            } else {
                variantValue = null;    
            }            
        } else if (type.getName().equals("java.util.Date")) {
            Date value = null;
            if (null != variant) {
                value = variant.getDate();
            }
            
            if (null != value) {
                variantValue = value;
            } else {
                variantValue = null;
            }            
        } else if (type.getName().equals("java.math.BigDecimal")) {
            String value = null;
            if (null != variant) {
                value = variant.toString();
            }
            
            if (!StringUtils.isBlank(value)) {
                // Built from the string rather than through double, so decimal digits are kept
                // exactly. Non-numeric text throws NumberFormatException.
                variantValue = new BigDecimal(value);    
            } else {
                variantValue = null;    
            }                
        } else if (type.getName().equals("[B")) {
            if (null != variant) {
                variantValue = variant.getBinary();
            } else {
                variantValue = null;
            }            
        } else {
            // Unsupported field types fail fast, and the extract methods wrap the failure.
            throw new RuntimeException(type.getName() + " class has not supportable java type for miplatform data conversion.");
        }
        
        return variantValue;
    }
    
	private Map createFieldMap(Class valueObjectClass){
        // Map targets need no reflection; columns are written as keys under their original ID.
        if(Map.class.isAssignableFrom(valueObjectClass)) {
        	return new HashMap();
        }
		Map fieldMap = new HashMap();
        // Superclass fields are included, so inherited properties are filled too. Fields differing
        // only in case share one key, and the later one wins.
        Field[] fields = FieldUtils.getReadableFieldsIncludingSuper(valueObjectClass);
        
        //전체 필드맵을 만든다. key: 필드명을 대문자로 (value:Field 객체)
        for (int i = 0; i < fields.length; i++) {
            fieldMap.put(fields[i].getName().toUpperCase(), fields[i]);                
        }
		
		return fieldMap;
	}
	
	private Object getNewInstance(Class valueObjectClass){
		// Only the Map interface itself is swapped for HashMap. A concrete Map class is
		// instantiated directly.
		if ("java.util.Map".equals(valueObjectClass.getName())){
			return new HashMap();
		}
		Object valueObj = null;
	    try {
	    	// Needs an accessible no-argument constructor, or the failure is wrapped and thrown.
	    	valueObj = valueObjectClass.newInstance();
	    } catch(InstantiationException ie){
	    	throw new MiPlatformIntegrationException(ie);
	    } catch(IllegalAccessException iae){
	    	throw new MiPlatformIntegrationException(iae);
	   	}
		return valueObj;
	}	
	
	public static String getMiplatform_request_charset() {
		return miplatform_request_charset;
	}

	/**
	 * This changes the charset for all later requests, since the field is static.
	 */
	public static void setMiplatform_request_charset(String miplatform_request_charset) {
		MiRequest.miplatform_request_charset = miplatform_request_charset;
	}

	private HttpServletRequest request = null;
	/**
	 * Filled lazily by initPlatformData and null until the first read.
	 */
	private PlatformData platformData;
}
