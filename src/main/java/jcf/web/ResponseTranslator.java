package jcf.web;

import java.util.Map;

import jcf.util.metadata.ResultSetMetadataHolder;

/**
 * ResponseTranslator
 * 
 */
public interface ResponseTranslator {

	/**
	 * DataSet 객체를 설정하는 메서드
	 * @param datasetRespnseVariableName variable name of datasetResponse
	 * @param dataSet data to pass out
	 * 
	 */
	void setDataSet(String datasetRespnseVariableName, Object dataSet);

	/**
	 * 객체의 namespace를 "result-set"으로 변환한 Map 객체를 입력하는 메서드
	 * @param datasets datasetRespnse names and values to send
	 * 
	 */
	void setDataSets(java.util.Map datasets);

	/**
	 * 국한된 객체를 설정하고 객체의 namespace 값을 이용하여 변수의 이름을 결정하도록 하는 메서드
	 * @param variableName variable name of datasetResponse variable
	 * @param variableValue variable value of datasetResponse variable
	 * 
	 */
	void setVariable(String variableName, String variableValue);

	/**
	 * 국한된 객체 Map을 다른 Map으로 설정하고 변수 이름은 객체의 namespace값을 이용하도록 하는 메서드
	 * @param variables datasetResponse names and values of variables to send
	 * 
	 */
	void setVariables(Map variables);

	/**
	 * 객체 Map과 변수 Map을 입력받아 클라이언트로 전송하는 메서드
	 * @param datasets datasetRespnse names and values to send
	 * @param variables variable names and values of datasetRespnse variables
	 * 
	 */
	void send(Map datasets, Map variables);

	/**
	 * 객체의 namespace를 "result-set"으로 변환해주는 형태로 클라이언트에 전송하는 메서드
	 * @param dataSetMap datasetRespnse names and values to send
	 * 
	 */
	void send(Map dataSetMap);

	/**
	 * 이미 설정된 결과/변수값들을 클라이언트에 전송하는 메서드
	 * 
	 */
	void send();

	/**
	 * 정상적인 메시지 코드와 함께 전송하기 위한 메서드
	 * @param msgCode message code to send(success)
	 * @param message message(success)
	 * 
	 */
	void success(String msgCode, String message);

	/**
	 * 정상적 메시지 코드를 전송하기 위한 메서드
	 * @param msgCode message code to send(success)
	 * 
	 */
	void success(String msgCode);

	/**
	 * 그냥 성공했다는 로그 메시지 하나만 전송하기 위한 메서드
	 */
	void success();

	/**
	 * 에러 코드와 메시지를 전송하기 위한 메서드
	 * @param msgCode error message code
	 * @param message error message
	 * 
	 */
	void error(String msgCode, String message);

	/**
	 * 에러메시지 코드를 전송하기 위한 메서드
	 * @param msgCode error message code
	 * 
	 */
	void error(String msgCode);

	/**
	 * 그냥 에러 로그 응답메시지를 보내는 메서드
	 */
	void error();

	/**
	 * 에러 exception을 보내기 위한 메서드
	 * @param exception exception to send
	 */
	void error(Exception exception);
	
	/**
	 * These three are not reached through OutChannel; callers get them from
	 * ChannelContext.getResponseTranslator() directly. Every implementation must still supply
	 * them.
	 */
	void initFirstRow(ResultSetMetadataHolder resultSetMetadataHolder);
	
	/**
	 * The record type is left open as Object, so any checking of what is passed falls to the
	 * implementation.
	 */
	void putFirstRow(Object valueObject);
	
	/**
	 * DefaultResponseTranslator implements initFirstRow, putFirstRow and closeFirstRow as empty
	 * bodies. With that translator these calls return without effect, unlike its other methods.
	 */
	void closeFirstRow();
}
