package jcf.web;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * <code>OutChannel</code>. 데이터셋, 파라미터를 생성하고 클라이언트에 응답메시지와 함께 전송하기 위해 사용되는 클래스
 */
public class OutChannel {

	/**
	 * 데이터셋인 첨부된 객체를 Serialize시킨 후 전송 대기 상태로 만드는 메서드
	 * @param datasetRespnseVariableName name of dataSetResponse
	 * @param dataSet source dataSet
	 */
	public static void setDataSet(String datasetRespnseVariableName, Object dataSet) {
		
		// Staging only: values set here go out with a later send(), and whether a repeated name
		// replaces an earlier value depends on the translator.
		getResponseTranslator().setDataSet(datasetRespnseVariableName, dataSet);
	}

	/**
	 * 여러 데이터셋을 Map으로 받아 전송 대기 상태로 만드는 메서드
	 * @param datasets source dataset
	 */
	public static void setDataSets(java.util.Map datasets) {
		
		getResponseTranslator().setDataSets(datasets);
	}

	/**
	 * DataSet에 대해 변수 명과 값을 첨부 저장하고 전송 대기 상태로 만드는 메서드
	 * @param variableName datasetRespnse variable name to send
	 * @param variableValue value of datasetRespnse variable to send
	 */
	public static void setVariable(String variableName, String variableValue) {
		
		getResponseTranslator().setVariable(variableName, variableValue);
	}

	/**
	 * DataSet에 대해 변수 이름에 대한 값을 첨부 저장하여 데이터셋 전송 대기 상태로 만드는 메서드
	 * @param variables datasetRespnse variable names and values to send
	 */
	public static void setVariables(Map variables) {
		
		getResponseTranslator().setVariables(variables);
	}

	/**
	 * 데이터셋 객체들과 변수 객체들들을 전송하는 메서드
	 * @param datasetRespnses datasetRespnse variable names and values to send
	 * @param variables datasetRespnseVariableValue values to send
	 */
	public static void send(Map datasetRespnses, Map variables) {
		
		// Every call resolves the translator again from the current thread's context. It must run
		// on the request thread after the context was set, and not after resetChannelContext.
		getResponseTranslator().send(datasetRespnses, variables);
	}

	/**
	 * 데어터셋 객체들 전송하는 Method
	 * @param datasetRespnses datasetRespnse variable names and values to send
	 */
	public static void send(Map datasetRespnses) {
		
		getResponseTranslator().send(datasetRespnses);
	}

	/**
	 * 데이터셋 객체 전송하는 Method
	 */
	public static void send() {
		
		getResponseTranslator().send();
	}

	/**
	 * 정상적인 응답 메시지를 설정하여 클라이언트에 전송하기 위한 메서드
	 * @param msgCode response message code to send
	 * @param msg response message to send
	 */
	public static void success(String msgCode, String msg) {
		
		// Success and error calls pass straight through, so the response format and any message
		// lookup depend entirely on the translator set in the context.
		getResponseTranslator().success(msgCode, msg);
	}
	
	/**
	 * 정상적인 응답메시지 설정 메서드
	 * @param msg response message to send
	 */
	public static void success(String msg) {
		
		getResponseTranslator().success(msg);
	}

	/**
	 * 응답메시지 없이 전송하기 위한 메서드
	 */
	public static void success() {
		
		getResponseTranslator().success();
	}

	/**
	 * 오류 응답메시지를 설정하여 전송하는 메서드
	 * @param msgCode message code to send
	 * @param msg message to send
	 */
	public static void error(String msgCode, String msg) {
		
		getResponseTranslator().error(msgCode, msg);
	}

	/**
	 * 오류 응답메시지를 전송하는 메서드
	 * @param msgCode message to send
	 */
	public static void error(String msgCode) {
		
		getResponseTranslator().error(msgCode);
	}

	/**
	 * 에러 전송 메서드
	 */
	public static void error() {
		
		getResponseTranslator().error();
	}

	/**
	 * 예외 객체를 에러로 전송하기 위한 메서드
	 * @param e exception to send
	 */
	public static void error(Exception e) {
		
		getResponseTranslator().error(e);
	}

	// private method
	private static ResponseTranslator getResponseTranslator() {
		ResponseTranslator responseTranslator = null;
		
		try {
			// A NullPointerException from the lookup becomes MultiChannelException with a hint
			// about the multi-channel filter or interceptor. Other exceptions are wrapped with the
			// cause kept.
			responseTranslator = ChannelUtil.getChannelContext().getResponseTranslator();
		} catch(NullPointerException ne) {
			throw new MultiChannelException("Error occures when get the response translator. Please check if given request is multi-channel reuqest. In case of multi-channel request, check if multi-channel setter(filter or interceptor) works well.", ne);
		} catch (Exception e) {
			throw new MultiChannelException("Error occures when get the response translator.", e);
		}

		// An empty context created by ChannelContextHolder fails here, since its response
		// translator is null until setResponseTranslator runs.
		if(responseTranslator == null) {
			throw new MultiChannelException("ChannelContext has the response translator assigned as null. Please check the channel configuration.");
		}
		return responseTranslator;
	}

	private static HttpServletResponse getResponse() {
		HttpServletResponse response = null;
		
		try {
			response = ChannelUtil.getChannelContext().getResponse();
		} catch(NullPointerException ne) {
			throw new MultiChannelException("Error occures when get the response. Please check if given request is multi-channel reuqest. In case of multi-channel request, check if multi-channel setter(filter or interceptor) works well.", ne);
		} catch (Exception e) {
			throw new MultiChannelException("Error occures when get the response.", e);
		}

		if(response == null) {
			throw new MultiChannelException("ChannelContext has the response assigned as null. Please check the channel configuration.");
		}
		return response;
	}
}
