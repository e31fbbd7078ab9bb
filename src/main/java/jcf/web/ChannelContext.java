package jcf.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <code>ChannelContext</code>. 채널 요청/응답 정보와 Translator를 제공하는 인터페이스 
 */
public interface ChannelContext {

	/**
	 * 메타데이터 사용 여부를 반환하는 메서드
	 * @return boolean 값
	 */
	boolean isUseMetadata();

	/**
	 * HttpServletRequest를 반환하는 메서드
	 * @return HttpServletRequest
	 */
	HttpServletRequest getRequest();
	
	/**
	 * HttpServletResponse를 반환하는 메서드
	 * @return HttpServletResponse
	 */	
	HttpServletResponse getResponse();
	
	/**
	 * RequestTranslator를 반환하는 메서드
	 * @return RequestTranslator
	 */
	RequestTranslator getRequestTranslator();
	
	/**
	 * ResponseTranslator를 반환하는 메서드
	 * @return ResponseTranslator
	 */	
	ResponseTranslator getResponseTranslator();
	
}
