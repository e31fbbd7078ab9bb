/*
 * Sets bean properties from XML element text and links beans to each other by reflection through
 * Commons BeanUtils. Entities are created by trying a simple class name in each registered model
 * package, then given their crud attribute. Leaf text is converted to the property's type, with
 * date types parsed by string length. Related beans are wired in both directions by property names
 * taken from their class names. Failures while setting a property are printed and swallowed, so
 * one bad field does not stop the rest.
 */
package jcf.xml.unmarshaller;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.Converter;
import org.apache.commons.beanutils.PropertyUtils;
import org.dom4j.Element;

/**
 * <p> Description : Java Class 인스턴스의 프로퍼티 값을 설정하기위한 
 * Utility 클래스입니다.</p>
 * 
 */
class Populater {
	
	private static final SimpleDateFormat DFF = new SimpleDateFormat("yyyyMMddHHmmss") ;
	private static final SimpleDateFormat DFFM = new SimpleDateFormat("yyyyMMddHHmm") ;
	private static final SimpleDateFormat DFD = new SimpleDateFormat("yyyyMMdd") ;
	private static final SimpleDateFormat DFH = new SimpleDateFormat("HHmmss") ;
	private static final SimpleDateFormat DFHM = new SimpleDateFormat("HHmm") ;
	
	/**
	 * 문자열 길이에 맞는 형식으로 파싱하여 요청된 날짜 타입으로 변환한다. The shared formats are used
	 * by one thread at a time.
	 */
	private static synchronized Object strToDate(String dateStr, Class type) throws ParseException{
		long timesc ;
		int dateStrLen = dateStr.length();
		// The format is picked by length alone: 14 characters is a timestamp to seconds, 12 to
		// minutes, 8 a date, and 6 or 4 a time of day whose date part is the epoch day; any other
		// length, including empty, throws a ParseException.
		switch(dateStrLen){
		case 14 : timesc = DFF.parse(dateStr).getTime(); break;
		case 12 : timesc = DFFM.parse(dateStr).getTime(); break;
		case 8 : timesc = DFD.parse(dateStr).getTime(); break ;
		case 6 : timesc = DFH.parse(dateStr).getTime(); break ;
		case 4 : timesc = DFHM.parse(dateStr).getTime(); break ;
		
		default : throw new ParseException("Date\ufffd\ufffd8\ufffd\ufffd \ufffd\ufffd; \ufffd\ufffd\ufffd\ufffd\ufffd\u0374\ufffd yyyyMMddHHmmss\ufffd\ufffd\ufffd\ufffd\u0330\u0173\ufffd, yyyyMMddHHmm\ufffd\ufffd\ufffd\ufffd\u0330\u0173\ufffd,  yyyyMMdd\ufffd\ufffd\ufffd\ufffd\u0330\u0173\ufffd, HHmmss\ufffd\ufffd\ufffd\ufffd\u0330\u0173\ufffd \u0224: HHmm\ufffd\ufffd\ufffd \ufffd\u033e\ufffd\ufffd \ufffd\u0574\u03f4\ufffd.",0) ;
		}
		Object rv ;
		// The parsed millis are wrapped in the exact requested SQL type, and any other Date type
		// gets a plain java.util.Date.
		if (type == java.sql.Timestamp.class) {
			rv = new java.sql.Timestamp(timesc) ;
		}else if(type == java.sql.Date.class){
			rv = new java.sql.Date(timesc);
		}else if (type == java.sql.Time.class){
			rv = new java.sql.Time(timesc) ;
		}else{
			rv = new java.util.Date(timesc) ;
		}
		return rv ;
	}
	public static Object newInstance(Element element ,Object bean){
		populateCrudProp(element, bean);
		return bean;
	}
	public static Object newInstance(Element element){
		Object bean = null;
		try {
			
			// The element name with its first letter raised is the class name, so element "order"
			// looks for class Order.
			bean = createInstance(XmlNodeName.toUpperCaseFirstChar(element.getName()));
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e) ;
		}
		populateCrudProp(element, bean);
		return bean;
	}
	private static Object createInstance(String className){
		HashMap modelPkgNameList = XmlNodeName.getModelPkgList();
		Object newObj = null;
		// Keys are the registration indexes "0", "1", and so on as strings, so the packages are
		// tried in order; a later hit replaces an earlier one, and null is returned when no
		// package holds the class.
		for(int i = 0 ; i < modelPkgNameList.size() ; i++){
			
			
			try {
				newObj = Class.forName(modelPkgNameList.get(""+i) + "." + className).newInstance();
				
			} catch (ClassNotFoundException e) {
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e) ;
			} 
		}
		return newObj ;
	}
	
	
	public static Object newCompositPk(Object object, Element element){
		try {
			// The key class is the declared type of the parent's comp_id property, created with
			// its no-arg constructor.
			Class propClass = PropertyUtils.getPropertyType(object, XmlNodeName.COMP_PK_NM);
			return propClass.newInstance() ;
		} catch (Throwable t) {
			t.printStackTrace();
			throw new RuntimeException(t) ;
		}
	}
	private static void populateCrudProp(Element element ,Object obj){
		
		String crud = element.attributeValue(XmlNodeName.CRUD_ATTR_NM) ;	
		
		if(crud != null){
			try{
				// Errors are ignored so that beans without a crud property still populate.
				PropertyUtils.setProperty(obj,XmlNodeName.CRUD_ATTR_NM, crud.substring(0));	
			}catch(Throwable t){}
		}
	}
	/**
	 * <p> Method명   : populateProp</p> 
	 * <p> 기능 설명  : 프로퍼티의 이름과 값을 전달받아 해당 프로퍼티의 Setter Method를 호출</p> 
	 *
	 * @param object
	 * @param propName
	 * @param propValue
	 */
	public static void populateProp(Object object,String propName,String propValue){
		try {
			Class propClass = PropertyUtils.getPropertyType(object, propName);
			
			// A null type means the bean has no such property, so the value is dropped; the same
			// happens below when no converter is registered for the type.
			if(propClass == null){
				return ;
			}
			Object convertedPropValue ;
			if( java.util.Date.class.isAssignableFrom(propClass)){ 
				convertedPropValue = strToDate(propValue,propClass);
				PropertyUtils.setProperty(object,propName ,convertedPropValue);
			}else{
				Converter converter = ConvertUtils.lookup(propClass);
				if(converter == null){
					return ;
				}
				// Blank text clears the property to null rather than being converted.
				if(propValue == null || propValue.trim().length() == 0){
					PropertyUtils.setProperty(object,propName ,null);
				}else{
					convertedPropValue = converter.convert(propClass, propValue);
					PropertyUtils.setProperty(object,propName ,convertedPropValue);
				}
				
			}
			
		}catch (Throwable t) {
			t.printStackTrace();
            System.out.println("Object Property Setting Fail : "  + propName + " [" + (object == null ? null : object.getClass().getName()) + "]" ) ;
		}
	}

	public static void populateObjProp(Object object,String propName,Object propObj){
		try {
			PropertyUtils.setProperty(object,XmlNodeName.toLowerCaseFirstChar(propName) ,propObj);
		}catch (Throwable t) {
			t.printStackTrace();
			System.out.println("Object Property Setting Fail : "  + propName + " [" + object.getClass().getName() + "]" ) ;
		}		
	}
	/**
	 * <p> Method명   : populateObjProp</p> 
	 * <p> 기능 설명  : 1:1,1:M,M:1을 표현하기위한 관계 연관관계를 설정한다.</p> 
	 *
	 * @param object
	 * @param assocObj
	 */
	public static void populateObjProp(Object object,Object assocObj){
		// Links both ways: object gets assocObj under assocObj's simple class name with a
		// lowercase first letter, and assocObj gets object the same way, each only if that
		// property exists; an Item and its Order give item.order and order.item.
		if(assocObj == null){
			return ;
		}
		try{
			if(PropertyUtils.getPropertyDescriptor(object,XmlNodeName.getPropName(assocObj)) != null ){
				PropertyUtils.setProperty(object,XmlNodeName.getPropName(assocObj) ,assocObj);
			}
		}catch (Throwable t) {
			t.printStackTrace();
			System.out.println("Object Property Setting Fail : "  + XmlNodeName.getPropName(assocObj) + " [" + object.getClass().getName() + "]" ) ;
		}
		try{
			if(PropertyUtils.getPropertyDescriptor(assocObj,XmlNodeName.getPropName(object)) != null ){
				PropertyUtils.setProperty(assocObj,XmlNodeName.getPropName(object) , object);
			}
		}catch (Throwable t) {
			t.printStackTrace();
			System.out.println("Object Property Setting Fail : "  + XmlNodeName.getPropName(object) + " [" + assocObj.getClass().getName() + "]" ) ;
		}
		
	}
}
