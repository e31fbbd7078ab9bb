package jcf.web;

import java.util.HashMap;
import java.util.Map;

/**
 * <code>RequestContext</code>. 요청과 관련된 속성들을 보관하기 위한 클래스
 */
public class RequestContext {

	/**
	 * A repeated key replaces the old value. A missing key and a key stored with null both return
	 * null from getAttribute.
	 */
	private Map contextMap = new HashMap();
	
	/**
	 * 키, 밸류 값을 저장하기 위한 메서드
	 * @param key attribute key
	 * @param value attribute value
	 * 
	 */
	public void setAttribute(Object key, Object value) {
		contextMap.put(key, value);
	}
	
	/**
	 * 키에 대한 값을 얻기 위한 메서드
	 * @param key attribute key
	 * @return Object
	 */
	public Object getAttribute(Object key) {
		return contextMap.get(key);
	}
	
	/**
	 * 키에 대한 값을 제거하기 위한 메서드
	 * @param key attribute key
	 */	
	public void removeAttribute(Object key) {
		contextMap.remove(key);
	}
}
