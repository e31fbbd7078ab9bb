package jcf.web.ux.mybuilder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jcf.util.DateUtil;
import jcf.util.FieldUtils;
import jcf.web.MultiChannelException;
import jcf.web.RequestTranslator;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 요청 정보로부터 컨트롤러로 전달하기 위한 정보(request정보를 jcf가 해석할 수 있는 jcf전용 데이터셋 포멧(Map, valueobject)
 * 로 변환해주는 구현체
 */
public class MybuilderSvRequest implements RequestTranslator {
	private final static Log LOG = LogFactory.getLog(MybuilderSvRequest.class);
    /** 현재 context와 관련된 HttpServletRequest */
    private HttpServletRequest request;
    private List afterValueObjectSetInterceptors;
    /**
     * Holds the class.column pairs already warned about, so each is logged once per instance.
     */
    private Map propertyLogMap = new HashMap();
    /**
     * Instance-level; compared case-insensitively with header names, and its cell becomes the
     * rowStatus value.
     */
    private String ROW_STATUS_COL_NAME = "_status_";
    private static final Map rowStatusMappings = new HashMap();
    /**
     * Parameters listed here are kept out of getVariables.
     */
    private static final Map ignorableParameters = new HashMap();
    
    private String charset = "UTF-8";
    private String dateFormat = "yyyy/MM/dd";
	static{
		// Static initializers run in textual order, so the maps declared above exist by now;
		// moving this block above them leaves them null.
		initRowStatusMappings();
		initIgnorableParameters();
	}
    public String getDateFormat() {
		return dateFormat;
	}
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
	public String getRowStatusColumnName() {
		return ROW_STATUS_COL_NAME;
	}
	public void setRowStatusColumnName(String rowStatusColName) {
		ROW_STATUS_COL_NAME = rowStatusColName;
	}
	/** 생성자 : request 객체를 주입하고 수신한 request의 파라미터 정보를 로깅한다. */
    public MybuilderSvRequest(HttpServletRequest request) {
        this.request = request;
        logParamatersIfDebugEnabled(request);
    }
    private void logParamatersIfDebugEnabled(HttpServletRequest request) {
        if(LOG.isDebugEnabled()){
            StringBuffer sb = new StringBuffer();
            sb.append("Request Parameters : ").append("\r\n");
            Enumeration paramNames = request.getParameterNames();
            String paramName = null;
            String paramValue = null;
            while (paramNames.hasMoreElements()) {
                paramName = (String) paramNames.nextElement();
                // Values over 10000 characters are replaced by a placeholder to bound the debug
                // log; only the first value of a repeated parameter is shown.
                paramValue = request.getParameter(paramName).length()>10000?"Parameter is too heavy to log!":request.getParameter(paramName);
                
                sb.append(paramName).append("=").append(
                        paramValue).append("\r\n");
            }
            LOG.debug(sb.toString());
        }
    }
	private static void initIgnorableParameters() {
		ignorableParameters.put("uid", Boolean.TRUE);
		ignorableParameters.put("cmd", Boolean.TRUE);
		ignorableParameters.put("param", Boolean.TRUE);
		ignorableParameters.put("mod", Boolean.TRUE);
		ignorableParameters.put("cid", Boolean.TRUE);
		ignorableParameters.put("pos", Boolean.TRUE);
	}
	private static void initRowStatusMappings() {
		rowStatusMappings.put("+", "INSERT");
		rowStatusMappings.put("*", "UPDATE");
		rowStatusMappings.put("-", "DELETE");
	}
	public Map getVariables() {
		Map variableMap = new HashMap();
		String key = null;
		Iterator keys = request.getParameterMap().keySet().iterator();
		while(keys.hasNext()) {
			key = (String) keys.next();
			// 이 파라미터들은 Map에 담지 않도록 한다.
			if(isIgnorableParameter(key)) continue;
			variableMap.put(key, getVariable(key));
		}
		return variableMap;
	}
	private boolean isIgnorableParameter(String key) {
		Object value = ignorableParameters.get(key);
		return null != value;
	}
	/**
     * Discription : 요청한 파라미터 값을 반환한다.
     *
     * @param variableName
     * @return
     */
	public String getVariable(String variableName) {
		// 쿼리 문자열에 포함된 파라미터는 그대로, 그 외에는 charset으로 디코딩하여 반환.
		if(StringUtils.isBlank(request.getQueryString())){
			return decode(request.getParameter(variableName));
		}else{
			if(("&" + request.getQueryString()).indexOf("&" + variableName + "=") != -1)
				return request.getParameter(variableName);
			else
				return decode(request.getParameter(variableName));
		}
	}
	/**
	 * Discription : ISO-8859-1로 읽힌 값을 charset으로 다시 디코딩한다.
	 * 
	 * @param value
	 * @return
	 */
	private String decode(String value) {
		try {
			// Re-reads ISO-8859-1 bytes in charset; correct only if the container decoded the
			// parameter as ISO-8859-1. A missing parameter stays null.
			return value == null ? null : new String(value.getBytes("8859_1"), charset);
		} catch (UnsupportedEncodingException e) {
			throw new MybuilderIntegrationException(e);
		}
	}
    /**
     * Discription : 요청에 담겨진 전문 String 을 데이터 셋 vo 로 변환
     *
     * @param clazz
     * @param dataSetName
     * @return
     */
    public Object getDataSet(Class clazz, String dataSetName) {
    	Object vo = null;
    	List voList = getDataSetList(clazz,dataSetName);
    	// Returns the first data row, or null when the parameter is blank or holds only a header.
    	if(voList.size() > 0)  vo = voList.get(0);
		return vo; 
    }
    /**
	 * 마이빌더 통신방식은 grid 형태로 데이터를 연속적으로 보내기 때문에 복수개의 데이터를 기대할 수 있다.
	 * 마이빌더로부터 수신한 request에 로우 스테이터스 컬럼값 등으로,
	 * 그 본문 데이터가 무엇을 의미하는지를 참조하여, 비지니스 로직내에서 Insert, Update, Delete 로직을 수행할 수 있으므로,
	 * 로우스테이터스를 값을 담고 있는 프로퍼티 필드는 반드시 필요하다.
	 * 마이빌더에서 사용되는 row status는 그리드 행(row)의 객체단위 삽입(insert), 수정(update), 삭제(delete)를 결정하기 위한 용도
	 * 로 사용된다.
	 * 로우 스테이터스 필드값이 없다면. 업무로직에서(controller) 로우스테이터스값이 비어있을때 디폴트로 행위를 결정을 하도록 한다거나 하는
	 * 대응을 해야 한다.
     */
    public List getDataSetList(Class clazz, String dataSetName) {
        List voList = new ArrayList();
        String data = request.getParameter(dataSetName);
        // A missing or blank parameter yields an empty list, not an error.
        if(StringUtils.isBlank(data)) return voList;
        // TODO 멀티 데이터셋 대응 위해, 
        // - 데이터 셋간 구분자 설정 가능하게 하고
        // - 각 데이터셋 vo 만들기 위한 구분자로 구분.
        String rawChunks[] = seperateFullChunk(data);
        // Chunk 0 is the header row of column names; data rows start at index 1.
        String[] colNames = getColNames(rawChunks);
        Map fieldMap = getFieldMap(clazz);
        String[] rowData = null;
        Object vo = null;
        // One value object per data row, kept in row order.
        for(int i = 1; i < rawChunks.length; i++) {  
            rowData = getRowByIndex(rawChunks, colNames.length, i);
            vo = buildObject(clazz, colNames, fieldMap, rowData);
            afterValueObjectSet(vo, colNames,fieldMap);
            voList.add(vo);
        }
        
        return voList;
    }
	private void afterValueObjectSet(Object vo, String[] colNames,Map fieldMap) {
		if(afterValueObjectSetInterceptors == null) return;
		AfterValueObjectSetInterceptor interceptor = null;
		Iterator interceptors = afterValueObjectSetInterceptors.iterator();
		while(interceptors.hasNext()){
			interceptor = (AfterValueObjectSetInterceptor) interceptors.next();
			interceptor.doIntercept(vo,colNames,fieldMap);
		}
	}
	private Map getFieldMap(Class clazz) {
		// Keys are upper-cased so header names match fields case-insensitively; two fields
		// differing only in case share a key and the later one wins.
		Field fields[] = FieldUtils.getReadableFieldsIncludingSuper(clazz);
		Map fieldMap = new HashMap();
		for(int i = 0; i < fields.length; i++)
			fieldMap.put(fields[i].getName().toUpperCase(), fields[i]);
		return fieldMap;
	}
	private String[] getRowByIndex(String[] rawChunks, int colNameLength, int i) {
		// The limit keeps extra separators in the last cell: with 3 columns, a<8>b<8>c<8>d splits
		// into a, b and c<8>d. A row with fewer cells gives a shorter array.
		return rawChunks[i].split(MybuilderConstants.MSV_COL_SEP,colNameLength);
	}
	private String[] getColNames(String[] rawChunks) {
		// Without a limit, trailing empty header names are dropped.
		return rawChunks[0].split(MybuilderConstants.MSV_COL_SEP);
	}
	private String[] seperateFullChunk(String data) {
		String[] dataArr = data.split(MybuilderConstants.MSV_LINE_SEP);
		if(dataArr.length < 1)
			throw new MybuilderIntegrationException("마이빌더 CVS,TSV,MSV 등에 부적합 데이터 형식");
		return dataArr;
	}
	/**
	 * Discription : 한 행의 데이터로 밸류객체(Map 또는 JavaBean)를 생성
	 * String[] colNames : ["COL1","COL2"...]
	 * Map       fieldMap   : {"COL1":Field("col1"), "COL2":Field("col2")...]
	 * @param clazz
	 * @param colNames
	 * @param fieldMap : 대문자로 변환한 필드명을 키로 하는 필드 맵
	 * @param rowData
	 * @return
	 */
	private Object buildObject(Class clazz,
			String[] colNames, Map fieldMap, String[] rowData) {
		Object vo = null;
		// Any Map type is served by a new HashMap keyed by the raw header names; other types are
		// built as JavaBeans.
		if(Map.class.isAssignableFrom(clazz))  // if it is a Map implementation.
			vo = buildMapObject(clazz,colNames,rowData);
		else
			vo = buildJavaBeanObject(clazz,colNames,fieldMap,rowData);
		return vo;
	}
	private Object buildMapObject(Class clazz, String[] colNames, String[] rowData) {
		// TODO 경우에 따라서 ConcurrentHashMap으로 구현해 볼수도 있음.
		Map map = new HashMap();
		// The status column is stored under "rowStatus" as INSERT, UPDATE or DELETE; other cells
		// keep their header name as key and stay strings, decoded like bean strings.
		for(int i = 0; i < colNames.length; i++)
			if(getRowStatusColumnName().equalsIgnoreCase(colNames[i]))
				map.put("rowStatus", translateToRowStatusValue(rowData[i]));
			else
				map.put(colNames[i],decode(rowData[i]));
		return map;
	}
	private Object buildJavaBeanObject(Class clazz, String[] colNames, Map fieldMap,
			String[] rowData) {
		Object vo = instantiate(clazz);
		Field field = null;
		Object value = null;
		String fieldName = null;
		for(int i = 0; i < colNames.length; i++) {
			try {
				if(getRowStatusColumnName().equalsIgnoreCase(colNames[i])){
					fieldName = "rowStatus";
					// The bean must expose a writable rowStatus property taking a String.
					PropertyUtils.setProperty(vo, fieldName, translateToRowStatusValue(rowData[i]));
				}else{
					field = (Field)fieldMap.get(colNames[i].toUpperCase());
					if(null == field){
						// 매핑되는 필드가 없는 컬럼은 경고만 남기고 건너뛴다.
						fieldNotExistWarn(vo.getClass(),colNames[i]);
						continue;
					}
					// Converted by the field's declared type, then set through the setter, not the
					// field.
					value = getValue(rowData[i],field.getType());
					fieldName  = field.getName();
					PropertyUtils.setProperty(vo, fieldName, value);
				}
			} catch (IllegalAccessException e) {
				throw new MybuilderIntegrationException(e);
			} catch (InvocationTargetException e) {
				throw new MybuilderIntegrationException(e);
			} catch (NoSuchMethodException e) {
				// Reached when the field or rowStatus exists without a usable setter.
				throw new MybuilderIntegrationException(colNames[i] + " 컬럼에 일치하는 프라퍼티가 모델에 존재하지 않습니다.");
			}
		}
		return vo;
	}
	private String translateToRowStatusValue(String rowStatusMark) {
		String rowStatusValue = (String)rowStatusMappings.get(rowStatusMark);
		// Empty or unknown marks are rejected, so every row needs '+', '*' or '-'.
		if(null == rowStatusValue)
			throw new MultiChannelException(new StringBuffer()
				    .append("In mybuilder request, row status value should be '+', '*' or '-'.")
					.append(" But given status value was '")
				    .append(rowStatusMark)
				    .append("'.")
					.toString());  // TODO 이 예외상황을 web 모듈에 추가해야할 지도 검토.
		return rowStatusValue;
	}
	/**
	 * Discription : paramValue의 문자열을 타입에 맞게 변환한다.
	 * 
	 * @param paramValue
	 * @param type
	 * @return
	 */
	private Object getValue(String paramValue, Class type) {
		Object value = null;
		if(type.getName().equals("java.lang.String")) {
			// String cells are decoded from ISO-8859-1 to charset here as well.
			value = decode(paramValue);
		}
		else if(type.getName().equals("int")) {
				// Blank primitive cells become 0; blank wrapper, Date, BigDecimal and byte[] cells
				// become null.
				if(!StringUtils.isBlank(paramValue))
					value = Integer.valueOf(paramValue);
				else
					value = new Integer(0);
		}
		else if(type.getName().equals("java.lang.Integer")) {
			// Parsed through Double, so "12.9" becomes 12 and "1e3" becomes 1000, while the int
			// branch accepts plain integers only.
			if(!StringUtils.isBlank(paramValue))
				value = new Integer(Double.valueOf(paramValue).intValue());
			else
				value = null;
		}
		else if(type.getName().equals("double")) {
			if(!StringUtils.isBlank(paramValue))
				value = Double.valueOf(paramValue);
			else
				value = new Double("0");
		}
		else if(type.getName().equals("java.lang.Double")) {
			if(!StringUtils.isBlank(paramValue))
				value = Double.valueOf(paramValue);
			else
				value = null;
		}
		else if(type.getName().equals("long")) {
			if(!StringUtils.isBlank(paramValue))
				value = Long.valueOf(paramValue);
			else
				value = new Long(0L);
		}
		else if(type.getName().equals("java.lang.Long")) {
			if(!StringUtils.isBlank(paramValue))
				value = Long.valueOf(paramValue);
			else
				value = null;
		}
		else if(type.getName().equals("java.util.Date")) {
			if(!StringUtils.isBlank(paramValue))
				try {
					// Uses the configured pattern, default yyyy/MM/dd; a value not matching it
					// aborts the request.
					value = DateUtil.convertStringToDate(dateFormat, paramValue);
				} catch (ParseException e) {
					throw new MybuilderIntegrationException("Error in converting string value to date object",e);
				}
			else
				value = null;
		}
		else if(type.getName().equals("java.math.BigDecimal")) {
			if(!StringUtils.isBlank(paramValue))
				value = new BigDecimal(paramValue);
			else
				value = null;
		}
		else if(type.getName().equals("[B")) {
			// byte[] cells are expected Base64-encoded.
			if(!StringUtils.isBlank(paramValue))
				value = Base64.decodeBase64(paramValue.getBytes());
			else
				value = null;
		}
		else {
			// Any other field type, such as boolean or float, fails the whole request.
			throw new MybuilderIntegrationException(type.getName() + " class has not supportable java type for Mybuilder data conversion.");
		}
		return value;
	}
	/**
	 * Discription : 해당 칼럼에 대한 필드정보가 없음을 로깅한다.
	 * 
	 * @param valueObjectClass
	 * @param columnName
	 */
	private void fieldNotExistWarn(Class valueObjectClass, String columnName) {
		if(propertyLogMap.get(valueObjectClass.getName() + "." + columnName) == null){
			propertyLogMap.put(valueObjectClass.getName() + "." + columnName, MybuilderConstants.IS_LOGED);
			LOG.warn("Given class has no field(or accessor) mapped to given column '" + columnName + "'");
		}
	}
	/**
	 * Discription : 밸류클래스를 인스턴스화 
	 * @param clazz
	 * @return
	 */
	private Object instantiate(Class clazz) {
		try {
			// Needs an accessible no-argument constructor; failures are wrapped unchecked.
			return clazz.newInstance();
		} catch (InstantiationException e) {
			throw new MybuilderIntegrationException(e);
		} catch (IllegalAccessException e) {
			throw new MybuilderIntegrationException(e);
		}
	}
	/* getter/setter */
	public String getCharset() {
		return charset;
	}
	public void setCharset(String charset) {
		this.charset = charset;
	}
	public List getAfterValueObjectSetInterceptors() {
		return afterValueObjectSetInterceptors;
	}
	public void setAfterValueObjectSetInterceptors(List afterValueObjectSetInterceptors) {
		this.afterValueObjectSetInterceptors = afterValueObjectSetInterceptors;
	}
	
}
