package jcf.xml.unmarshaller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jcf.xml.marshaller.model.CrudBean;
import jcf.xml.marshaller.model.VOBean;

import org.dom4j.Element;
import org.springframework.stereotype.Component;

/**
 * <p> Description : Document를 Business Object Model 인스턴스 또는 Business Object VO로 변환.</p>
 * 
 */
@Component("xmlUnmarshalController")
public class XmlUnmarshalController{

	/**
	 * <p> Method명   : unmarshalObject</p> 
	 * <p> 기능 설명  : 
	 * Business Object Model을 이용하는 클라이언트에서 전송한   XML Document를 model로
	 * 변환한다.</p> 
	 *
	 * @param element : XML Document
	 * @param obj  : Unmarshall하고자 하는 Business Object Entity 인스턴스.
	 * @return obj Entity
	 */

	public Object unmarshalObject(Element element, Object obj){
		// A new unmarshaller is made for each call because it holds per-document state.
		XmlModelUnmarshaller mashaller = new XmlModelUnmarshaller() ;
		return	mashaller.unmarshalObject(element, obj);
	}

	/**
	 * <p> Method명   : unmarshalObjectList</p> 
	 * <p> 기능 설명  : 
	 * Business Object Model을 이용하는 클라이언트에서 전송한  복수의
	 * XML Document를  Bean리스트로 변환한다. </p>  
	 *
	 * @param element  : XML Document
	 * @param clazz  	: Unmarshall하고자 하는 Business Object Entity Class.
	 * @return
	 */
	public List unmarshalObjectList(Element element, Class clazz) {
		XmlModelUnmarshaller mashaller = new XmlModelUnmarshaller() ;
		LinkedHashSet set = mashaller.unmarshalObjectList(element, clazz) ;
		// The set's document order carries over into the list.
		return new ArrayList(set);
	}


	/**
	 * <p> Method명   : unmarshalModel</p> 
	 * <p> 기능 설명  : Document에 기본적으로 존재한는  Entity Class를 객체로 변환.</p> 
	 *
	 * @param element  : XML Document
	 * @return
	 */
	public CrudBean unmarshalModel(Element element  ){
		XmlModelUnmarshaller mashaller = new XmlModelUnmarshaller() ;
		return mashaller.unmarshalModel(element) ;
	}

	/**
	 * <p> Method명   : unmarshalModelList</p> 
	 * <p> 기능 설명  : Document에 복수의 동일한 Entity Class 객체가 존재할 경우 객체 리스트로 변환.</p> 
	 *
	 * @param element 	: XML Document
	 * @return
	 */
	public List unmarshalModelList(Element element  ){

		XmlModelUnmarshaller mashaller = new XmlModelUnmarshaller() ;

		Set set = mashaller.unmarshalModelList(element) ;

		// Order comes from a HashSet, not from the document.
		return new ArrayList(set);
	}
	

	/**
	 * <p> Method명   : unmarshalVO</p> 
	 * <p> 기능 설명  : 클라이언트에서 전송한 XML Document를 VO로 변환한다.</p> 
	 *
	 * @param element : XML Document
	 * @return
	 */
	public VOBean unmarshalVO(Element  element) {
		XmlVOUnmarshaller mashaller = new XmlVOUnmarshaller() ;
		return mashaller.unmarshalVO(element) ;
	}	

	/**
	 * <p> Method명   : unmarshalVOList</p> 
	 * <p> 기능 설명  : 클라이언트에서 전송한 복수의 XML Document를 VO 리스트로 변환 한다.</p> 
	 *
	 * @param element : XML Document
	 * @return
	 */
	public List unmarshalVOList(Element  element) {
		XmlVOUnmarshaller mashaller = new XmlVOUnmarshaller() ;
		return mashaller.unmarshalVOList(element) ;
	}
	/**
	 * <p> Method명   : unmarshalHashMap</p> 
	 * <p> 기능 설명  : 클라이언트에서 전송한 XML Document를 HashMap으로 변환한다.</p> 
	 *
	 * @param element : XML Document
	 * @return
	 */
	public HashMap unmarshalHashMap(Element  element) {
		XmlVOUnmarshaller mashaller = new XmlVOUnmarshaller() ;
		// Each child becomes a map entry. Nested elements become nested maps or lists, and the
		// element's crud attribute is stored under "crudBean".
		return mashaller.unmarshalHashMap(element);
	}	

	/**
	 * <p> Method명   : unmarshalHashMapList</p> 
	 * <p> 기능 설명  : 클라이언트에서 전송한 복수의 XML Document를 HashMap 컬렉션으로 변환 한다.</p> 
	 *
	 * @param element : XML Document
	 * @return
	 */
	public Collection unmarshalHashMapList(Element  element) {
		XmlVOUnmarshaller mashaller = new XmlVOUnmarshaller() ;
		// Returns one map per child element, in document order.
		return mashaller.unmarshalHashMapList(element) ;
	}
}
