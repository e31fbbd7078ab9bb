package jcf.web;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Static entry points that read the current request. Each call looks up the thread's
 * ChannelContext, so it works only on a thread where that context was set.
 */
public class InChannel {

	// Dataset
	/**
	 * 요청 데이터셋 데이터를 구하는 메서드
	 * @param dataSetRequestClass type of dataSetRequest
	 * @param dataSetRequestVariableName name of dataSetRequest
	 * @return List
	 */
	public static List getDataSetList(Class dataSetRequestClass, String dataSetRequestVariableName) {
		return getRequestTranslator().getDataSetList(dataSetRequestClass, dataSetRequestVariableName);
	}

	/**
	 * 단순 오브젝트를 얻는 데이터셋 메서드
	 * @param dataSetRequestClass type of dataSetRequest
	 * @param dataSetRequestVariableName name of dataSetRequest
	 * @return Object
	 */
	public static Object getDataSet(Class dataSetRequestClass, String dataSetRequestVariableName) {
		return getRequestTranslator().getDataSet(dataSetRequestClass, dataSetRequestVariableName);
	}
	
	// Parameter(Variable)
	/**
	 * 요청 파라미터 Map을 얻는 메서드
	 * @return Map
	 */
	public static Map getVariables() {

		return getRequestTranslator().getVariables();
	}

	/**
	 * 특정한 이름의 파라미터 값을 얻는 메서드
	 * @param variableName variable name
	 * @return String variable value
	 */
	public static String getVariable(String variableName) {

		return getRequestTranslator().getVariable(variableName);
	}
	
	/**
	 * HTTP GET/POST 입력 파라미터의 scalar 값들의 Map 반환
	 * @return Map 
	 */
	public static Map getParameterMap() {
		// Reads the servlet request directly, without the translator. Values come as the servlet
		// parameter map of String to String[].
		return getRequest().getParameterMap();
	}
    
	/**
	 * GET/POST 입력 파라미터를 이름으로 반환
	 * @return String HTTP GET/POST 입력 파라미터의 값
	 */
	public static String getParameter(String name) {
		return getRequest().getParameter(name);
	}
	
	// private method
	private static RequestTranslator getRequestTranslator() {
		RequestTranslator requestTranslator = null;

		// A NullPointerException from the lookup becomes MultiChannelException with a hint to
		// check the multi-channel filter or interceptor. Any other exception is wrapped with its
		// cause kept.
		try {
			requestTranslator = ChannelUtil.getChannelContext().getRequestTranslator();
		} catch(NullPointerException ne) {
			throw new MultiChannelException("Error occures when get the request translator. Please check if given request is multi-channel reuqest. In case of multi-channel request, check if multi-channel setter(filter or interceptor) works well.", ne);
		} catch (Exception e) {
			throw new MultiChannelException("Error occures when get the request translator.", e);
		}

		// An empty context created by ChannelContextHolder ends here, since its translator is
		// null.
		if(requestTranslator == null) {
			throw new MultiChannelException("ChannelContext has the request translator assigned as null. Please check the channel configuration.");
		}
		return requestTranslator;
	}
	
	private static HttpServletRequest getRequest() {
		HttpServletRequest request = null;

		try {
			request = ChannelUtil.getChannelContext().getRequest();
		} catch(NullPointerException ne) {
			throw new MultiChannelException("Error occures when get the request. Please check if given request is multi-channel reuqest. In case of multi-channel request, check if multi-channel setter(filter or interceptor) works well.", ne);
		} catch (Exception e) {
			throw new MultiChannelException("Error occures when get the request.", e);
		}

		// Same rule for the raw request: a context whose request was never set fails here, not in
		// the caller.
		if(request == null) {
			throw new MultiChannelException("ChannelContext has the request assigned as null. Please check the channel configuration.");
		}
		return request;
	}
}
