package jcf.web;

import java.util.List;
import java.util.Map;

/**
 * RequestTranslator
 */
public interface RequestTranslator {

	/**
	 * datasetRequest 수신받은 Collection 오브젝트를 역직렬화하여 반환하는 메서드
	 * @param dataSetRequestClass Type of dataSetRequest
	 * @param dataSetRequestVariableName Name of dataSetRequest
	 * @return List Unmarshalled objects
	 */
	List getDataSetList(Class dataSetRequestClass, String dataSetRequestVariableName);

	/**
	 * datasetRequest 수신받은 Single 오브젝트를 역직렬화하여 반환하는 메서드
	 * @param dataSetRequestClass Type of dataSetRequest
	 * @param dataSetRequestVariableName Name of dataSetRequest
	 * @return Object Unmarshalled object
	 */	
	Object getDataSet(Class dataSetRequestClass, String dataSetRequestVariableName);
	
	/**
	 * dataset을 제외한 변수/값의 Map을 반환하는 메서드
	 * @return java.util.Map HTTP GET/POST 입력 파라미터의 scalar 값들의 Map
	 */
	Map getVariables();

    /**
     * 입력 변수 이름의 값을 반환하는 메서드
	 * @param variableName dataset variable name to be received
	 * @return String variable value of dataset variable name
     */
    String getVariable(String variableName);
}
