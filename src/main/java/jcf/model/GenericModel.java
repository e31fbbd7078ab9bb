package jcf.model;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * A raw HashMap keyed by property or column name, holding values of any type.
 */
public class GenericModel extends HashMap {
	
	/**
	 * Convert a Java object to a GenericModel using its property information.
	 * The object should be a non-static class with public getXXX or setXXX methods.
	 * @param valueObject Java object to convert
	 * @return GenericModel object + property information
	 */	
	public static GenericModel toGenericModel(Object valueObject){
		GenericModel model = new GenericModel();
		try {					
			Map props = PropertyUtils.describe(valueObject);
			// describe() also reports getClass() as 'class', which is removed next so it does not
			// appear as data.
			model.append(props);				
			// remove a unnecssary property
			model.remove("class");
			
		} catch (Exception e) {			
			e.printStackTrace();
			// Introspection failures are rethrown unchecked, so callers never receive a partial
			// model.
			throw new RuntimeException(e);
		} 
		
		return model;
	}
	
	public static GenericModel toGenericModel(Map map){
		GenericModel model = new GenericModel();
		try {	
			model.append(map);
			
		} catch (Exception e) {			
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
		
		return model;
	}
	
	public void append(Map map){
		// An incoming key overwrites any existing entry with the same name.
		this.putAll(map);
	}
}
