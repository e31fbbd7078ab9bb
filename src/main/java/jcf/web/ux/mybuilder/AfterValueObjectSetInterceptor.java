package jcf.web.ux.mybuilder;

import java.util.Map;

/**
 * @summary 이 클래스는 마이빌더 Request에서, 요청 데이터를
 *          읽어 밸류객체를 생성하고 데이터를 하나씩 밸류객체에 셋팅하고 나서, 밸류오브젝트가 생성될때마다 
 *          콜백으로 호출된다. 즉 오브젝트 생성 이후에 개입할 수 있다. 
 *          
 */
public interface AfterValueObjectSetInterceptor {
	
	/**
	 * Receives the filled value object, the header column names and the fields keyed by
	 * upper-cased name.
	 */
	public void doIntercept(Object vo, String[] colNames, Map fieldMap);

}
