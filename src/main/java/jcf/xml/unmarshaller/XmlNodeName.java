package jcf.xml.unmarshaller;

import java.util.HashMap;

/**
 * <p> Description : XML 문서 트리 계층에 따른 객체간의 OR mapping 정보</p>
 * 
 */
public final class XmlNodeName {

	/** PK 관계 엘리멘트 명 */
	public static final String PK_ATTR_NM = "pk" ;
	/** Composit PK 관계 엘리멘트 명 */
	public static final String COMP_PK_NM = "comp_id" ;
	/** CRUD 속성 명  */
	public static final String CRUD_ATTR_NM = "crud";
	/** VPARAM 엘리먼트 명  */
	public static final String VPRAM = "vParam";
	
	/**
	 * Static and shared by every caller. The nth registered package is stored under the string of
	 * n, starting at "0".
	 */
	private static HashMap modelPkgNameMap = new HashMap();
	private static HashMap valuePkgNameMap = new HashMap();
	
	
	private XmlNodeName(){
		
	}
	
	static String getPropName(Object object){
		String className = object.getClass().getName();
		// Simple class name with a lowered first letter, so a.b.OrderItem gives orderItem. Used as
		// the association property name.
		return  XmlNodeName.toLowerCaseFirstChar(className.substring( className.lastIndexOf(".")  + 1));
	}
    public static String modelToElemName(Object model){
    	String modelName = model.getClass().getName() ;
    	return XmlNodeName.toLowerCaseFirstChar(
    			modelName.substring( modelName.lastIndexOf('.')  + 1)
    			);
    }
    public static String roleToElemName(String roleName){
    	return roleName.substring( roleName.lastIndexOf('.')  + 1) ;
    }
   
    
    public static String toUpperCaseFirstChar(String s){
    	// Needs a non-empty string, or substring throws.
    	return s.substring(0,1).toUpperCase() + s.substring(1);
    }
    public static String toLowerCaseFirstChar(String s){
    	return s.substring(0, 1).toLowerCase() + s.substring(1);
    }
    
    
    /**
     * Returns the live map, not a copy.
     */
    public static HashMap getModelPkgList() {
		return modelPkgNameMap;
	}  
	public static HashMap getValuePkgList() {
		return valuePkgNameMap;
	}
	public static String getModelPkgName(String key) {
		return (String)modelPkgNameMap.get(key) ;
	}
	public static String getValuePkgName(String key) {
		return (String)valuePkgNameMap.get(key) ;
	}
	/**
	 * <p> Method명   : setModelPkgName</p> 
	 * <p> 기능 설명  : Model 패키지명을 입력받아 등록 순번을 키로 HashMap에 저장하는 메소드</p> 
	 * @param value
	 */
	public static void setModelPkgName(String value) {
		// Keys "0", "1" and so on let createInstance walk the packages by index.
		modelPkgNameMap.put("" + modelPkgNameMap.size() , value);
	}
	/**
	 * <p> Method명   : setValuePkgName</p> 
	 * <p> 기능 설명  : Value Object 패키지명을 입력받아 등록 순번을 키로 HashMap에 저장하는 메소드</p> 
	 *
	 * @param value
	 */
	public static void setValuePkgName(String value) {
		valuePkgNameMap.put("" + valuePkgNameMap.size() , value);
	}
	/**
	 * <p> Method명   : getModelPkgSize</p> 
	 * <p> 기능 설명  : 모델패키지 등록 개수 반환.
	 *
	 * @return
	 */
	public static int getModelPkgSize(){
		return modelPkgNameMap.size() ;
	}
}
