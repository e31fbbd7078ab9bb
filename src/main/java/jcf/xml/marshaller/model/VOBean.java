package jcf.xml.marshaller.model;

import java.util.ArrayList;

/**
 * <p> Description :  XML Document를 DB SQL인자변수 VO로 변환하기 위한 추상 객체.</p>
 */
public class VOBean{

	private ArrayList keys = new ArrayList();
	public void addKey(String key){
		this.keys.add(key) ;
	}
	public String[] getKeys(){
		// Returns a new array in insertion order. Duplicate keys are kept.
		return (String[])keys.toArray(new String[0]);
	}
}
