package jcf.web.ux;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
	 * <p>
 * 채널프로바이더 인터페이스. 구현체 추가시 init, support 함수 및 AbstractChannelProvider의 상속을 통해 구현.
 * </p>
 * 
 */
public interface ChannelProvider {
	
	/**
	 * 해당 Provider가 요청을 처리하는지 실지 여부 반환 
	 * @param request
	 * @return handle able ? true : false
	 */
	public boolean support(HttpServletRequest request);
	
	/**
	 * 채널헨들러에 의해서 호출되는 요청수행전 초기화 로직 담당 
	 * @param request
	 * @param response
	 */
	public void init(HttpServletRequest request, HttpServletResponse response);

	/**
	 * Matched, ignoring case, against the _mci_agent request parameter when support() is false for
	 * every provider.
	 */
	public String getAgentParameter();

	public void setAgentParameter(String agentParameter);


}
