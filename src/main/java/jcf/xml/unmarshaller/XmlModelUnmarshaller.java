/*
 * Builds an object graph from a DOM4J element tree by depth-first descent. objectMap ties each
 * processed element to the object made for it, so a child finds its owner through its parent
 * element, and a parent must be registered before its children are visited. Elements with a crud
 * attribute become beans, other elements with children become sets, leaves become properties,
 * comp_id becomes a composite key and vParam is skipped. The root's object is returned through
 * masterObj; the map and master state persist, so the controller uses a fresh instance per
 * conversion.
 */
package jcf.xml.unmarshaller;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jcf.xml.marshaller.model.CrudBean;

import org.dom4j.Element;

/**
 * <p> Description : Document를 확장 Business Object Model 인스턴스로 변환.</p>
 * 
 */
public class XmlModelUnmarshaller {

	private Object masterObj ;
	private String masterName ;
	private HashMap objectMap = new HashMap() ;
	
	public Object unmarshalObject(Element element ,Object obj ){
		this.masterName = element.getName() ;
		unmarshalEntity(element, obj) ;
		return this.masterObj ;
	}
	public LinkedHashSet unmarshalObjectList(Element element, Class obj ){
		this.masterName = element.getName() ;
		unmarshalObjectCollection(element, obj);
		return (LinkedHashSet)this.masterObj ;
		
	}
	/**
	 * <p> Method명   : unmarshalModel</p> 
	 * <p> 기능 설명  : Document 객체를 Business Object Model로 변환한다.</p> 
	 *
	 * @param element
	 * @return
	 */
	public CrudBean unmarshalModel(Element element ){
		this.masterName = element.getName() ;
		unmarshalEntity(element) ;
		return (CrudBean)this.masterObj ;
	}
	
	public HashSet unmarshalModelList(Element element ){
		this.masterName = element.getName() ;
		unmarshalCollection(element) ;
		return (HashSet)this.masterObj ;
	}
	/**
	 * Each entity in the object-list path is an instance of the same caller-given class, given
	 * only its crud attribute here; its fields come from the leaf children during the descent.
	 */
	private void unmarshalObjectEntity(Element element ,Class obj ){
		Object newObj = null ;
		try {
			newObj = obj.newInstance() ;
			Populater.newInstance(element,newObj) ;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		this.objectMap.put(element,newObj) ;
		// A parent that is a set collects the bean, which is then linked to the grandparent's
		// object, so members of a set nested in an entity point back at that entity; otherwise
		// bean and parent are linked directly.
		Object parnetObj =  this.objectMap.get(element.getParent()) ;
		if(parnetObj != null ){
			if(parnetObj instanceof Collection){
				((Set)parnetObj).add(newObj) ;
				
				// M:N 일 경우는 해당 Assoc obejct를 찾아서 연결해줌,
				Object assocObj = this.objectMap.get(element.getParent().getParent());
				Populater.populateObjProp(newObj, assocObj);
			}else
				Populater.populateObjProp(newObj, parnetObj) ;
			
		}
		// 최상위
		if(this.masterName.equals(element.getName())){
			this.masterObj = newObj ;
			unmarshalObjectModel(element,obj);
		}
	}
	private void unmarshalEntity(Element element  ,Object obj ){
		Object newObj = Populater.newInstance(element,obj) ;		
		this.objectMap.put(element,newObj) ;
		Object parnetObj =  this.objectMap.get(element.getParent()) ;
		if(parnetObj != null ){
			if(parnetObj instanceof Collection){
				((Set)parnetObj).add(newObj) ;
				
				// M:N 일 경우는 해당 Assoc obejct를 찾아서 연결해줌,
				Object assocObj = this.objectMap.get(element.getParent().getParent());
				Populater.populateObjProp(newObj, assocObj);
			}else
				Populater.populateObjProp(newObj, parnetObj) ;
			
		}
		// 최상위
		if(this.masterName.equals(element.getName())){
			// Only the element named like the root becomes the result and starts the descent;
			// nested entities are descended by the caller's loop instead.
			this.masterObj = newObj ;
			unmarshal(element);
		}
	}
	private void unmarshalEntity(Element element ){
		Object newObj = Populater.newInstance(element) ;		
		this.objectMap.put(element,newObj) ;
		Object parnetObj =  this.objectMap.get(element.getParent()) ;
		if(parnetObj != null ){
			if(parnetObj instanceof Collection){
				((Set)parnetObj).add(newObj) ;
				
				// M:N 일 경우는 해당 Assoc obejct를 찾아서 연결해줌,
				Object assocObj = this.objectMap.get(element.getParent().getParent());
				Populater.populateObjProp(newObj, assocObj);
			}else
				Populater.populateObjProp(newObj, parnetObj) ;
			
		}
		// 최상위
		if(this.masterName.equals(element.getName())){
			this.masterObj = newObj ;
			unmarshal(element);
		}
	}

	private void unmarshalObjectCollection(Element element, Class obj){
		// A LinkedHashSet keeps members in document order, which the list built from it by the
		// controller preserves.
		Object newObj = new LinkedHashSet();
		this.objectMap.put(element,newObj) ;
		if(this.masterName.equals(element.getName())){
			this.masterObj = newObj ;
			unmarshalObjectModel(element,obj);
		}else{
			Object targetObj = this.objectMap.get(element.getParent()) ;
			// A nested set is stored on the owning bean under the element name with a lowercase
			// first letter.
			Populater.populateObjProp(targetObj, element.getName(), newObj) ;			
		}
	}
	private void unmarshalCollection(Element element){
		// A HashSet does not keep document order, and beans equal by equals collapse into one.
		Object newObj = new HashSet();
		this.objectMap.put(element,newObj) ;
		if(this.masterName.equals(element.getName())){
			this.masterObj = newObj ;
			
			unmarshal(element);
		}else{
			Object targetObj = this.objectMap.get(element.getParent()) ;
			Populater.populateObjProp(targetObj, element.getName(), newObj) ;			
		}
	}
	private void unmarshal(Element element ){ // depth search
		List children = element.elements() ;
		

		for( int i = 0 ; i < children.size() ; i++ ){
			
			Element child = (Element)children.get(i) ;
			
		
			if(child.getName().equals(XmlNodeName.VPRAM)){
				continue ;
			}
			
			if(child.getName().equals(XmlNodeName.COMP_PK_NM)){
				unmarshalCompositKey(child) ;
				
			}else {
				// A crud attribute marks an entity even when it has no children; an element with
				// children but no crud is a collection; anything else is a leaf value.
				if ( child.attribute(XmlNodeName.CRUD_ATTR_NM) != null ){
					unmarshalEntity(child) ;
				}else if ( child.elements().size() > 0 ){
					unmarshalCollection(child) ;
				}else{
					unmarshalProp(child) ;
				}
			
				// Descending after dispatch lets the child's own children find its object in
				// objectMap; for leaves it does nothing.
				unmarshal(child) ;
			}
		}
	}
	private void unmarshalObjectModel(Element element, Class obj){
		List children = element.elements() ;
		for( int i = 0 ; i < children.size() ; i++ ){
			Element child = (Element)children.get(i) ;
			if(child.getName().equals(XmlNodeName.VPRAM)){
				continue ;
			}
			if(child.getName().equals(XmlNodeName.COMP_PK_NM)){
				unmarshalCompositKey(child) ;
			}else {
				if ( child.attribute(XmlNodeName.CRUD_ATTR_NM) != null ){
					unmarshalObjectEntity(child,obj) ;
				}else if ( child.elements().size() > 0 ){
					unmarshalObjectCollection(child, obj) ;
				}else{
					unmarshalProp(child) ;
				}
				unmarshalObjectModel(child,obj) ;
			}
		}
	}
	
	
	private void unmarshalCompositKey(Element element ){
		Object parnetObj =  this.objectMap.get(element.getParent()) ;
		Object compPk = Populater.newCompositPk(parnetObj, element);
		this.objectMap.put(element,compPk) ;
		Populater.populateObjProp(parnetObj,element.getName(),compPk) ;
	}
	private void unmarshalProp(Element element ){
		Object targetObj = this.objectMap.get(element.getParent()) ;
		Populater.populateProp(targetObj, element.getName(), element.getText()) ;
		
	}
	
	
}
