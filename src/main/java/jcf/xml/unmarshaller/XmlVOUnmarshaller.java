/*
 * Turns an element tree into maps, lists of maps or value beans. unmarshalHashMap and
 * unmarshalHashMapList call each other to follow nesting: each map carries a CrudBean under
 * "crudBean" with the element's crud attribute, leaves map name to text, and nested elements
 * become maps or lists. unmarshalVO fills a bean, found by name in the registered value packages,
 * from its leaf children.
 */
package jcf.xml.unmarshaller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import jcf.xml.marshaller.model.CrudBean;
import jcf.xml.marshaller.model.VOBean;

import org.dom4j.Element;

/**
 * <p> Description : Document를 BO VO로 변환.</p>
 * 
 */
public class XmlVOUnmarshaller{
	
	public HashMap unmarshalHashMap(Element element ){
		HashMap vparamMap = new HashMap() ;
		// A null element yields an empty map with no crudBean entry.
		if(element == null) {
			return vparamMap ;
		}
        CrudBean crudBean = new CrudBean();
		// A missing attribute leaves crud null, replacing the "R" default.
		crudBean.setCrud(element.attributeValue(XmlNodeName.CRUD_ATTR_NM));		
		vparamMap.put("crudBean",crudBean);
		List list = element.elements() ;
		
		for( int i = 0 ; i < list.size() ; i++ ){
			Element propElem = (Element)list.get(i) ;
			if(propElem.elements().size() > 0  ) { // LinkedHashSet
				// Without crud the element becomes a list. It is keyed by the name of its first
				// row element, the key it was marshalled under.
				if( propElem.attribute(XmlNodeName.CRUD_ATTR_NM) == null ) { // Collection으로 처리하기
                    Collection childCol = unmarshalHashMapList(propElem) ;
                    vparamMap.put(((Element)propElem.elements().get(0)).getName(),childCol);
				}else{ // HashMap 으로 처리하기
                    HashMap childMap = unmarshalHashMap(propElem) ;
                    vparamMap.put(propElem.getName(),childMap);
				}
			}else{ // property
				// Repeated child names overwrite, so the last one wins.
				vparamMap.put(propElem.getName(),propElem.getText()); 
			}
		}
		return vparamMap;
	}		
	public Collection unmarshalHashMapList(Element element ){

		Collection vparamList = new ArrayList();

		if(element == null) {
			return  vparamList;
		}
		
		List list = element.elements() ;
		
		for( int i = 0 ; i < list.size() ; i++ ){
				// Each child, whatever its name, becomes one map, in document order.
				HashMap vparamMap = unmarshalHashMap((Element)list.get(i));
				vparamList.add(vparamMap);
		}
		
		return vparamList;
	}
	
	public VOBean unmarshalVO(Element element ){
		VOBean bean = createVOBean(element.getName()) ;
		if(bean == null){
			// When no value package holds the class the result is null, which unmarshalVOList adds
			// as a null entry.
			return null ;
		}
		List propElems = element.elements() ;
		for(int i = 0 ; i < propElems.size() ; i++){
			Element propElem = (Element)propElems.get(i) ;	
			String strPropValue  = propElem.getText();			
			// Blank text is sent to the setter as "%" instead of being cleared.
			if(strPropValue == null || strPropValue.trim().length() == 0){
				strPropValue = "%";
			}
			Populater.populateProp(bean, propElem.getName() ,strPropValue);
		}
		return bean ;
	}
	private VOBean createVOBean(String voBeanName ){		
		Object newObj = null;
		voBeanName = XmlNodeName.toUpperCaseFirstChar(voBeanName) ;	
		HashMap valuePkgNameList = XmlNodeName.getValuePkgList();
		// 등록된 Value 패키지를 순서대로 찾는다. Populater.createInstance와 같이 마지막에 찾은 클래스가 쓰인다.
		for(int i = 0 ; i < valuePkgNameList.size() ; i++){
			try {
				newObj = Class.forName(valuePkgNameList.get(""+i) + "." + voBeanName).newInstance();
			} catch (ClassNotFoundException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (VOBean)newObj ;
	}
	public List unmarshalVOList(Element element) {
		List voList = new ArrayList();
		List list = element.elements() ;
		for( int i = 0 ; i < list.size() ; i++ ){
			voList.add(unmarshalVO((Element)list.get(i)));
		}
		return voList;
	}

}
