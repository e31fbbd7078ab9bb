package jcf.web.ux.mybuilder;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ChannelContextImpl;
import jcf.web.ChannelUtil;
import jcf.web.ux.AbstractChannelProvider;

/**
 * <p>
 * 마이빌더 사용자(HTTP 요청의 User-agent값을 기반하여 판단)에 대한 대응 방식을
 * 구현한 구현체
 * </p>
 * 
 */
public class MybuilderChannelProvider extends AbstractChannelProvider {

	private String dateFormat = "yyyy/MM/dd";
	/**
	 * Handed to every request; each row walks it anew. Null means no interceptors are run.
	 */
	private List afterValueObjectSetInterceptors;

	public MybuilderChannelProvider() {
		super.setAgentParameter("mybuilder");
	}
	/**
	 * Runs once per request: builds a new channel context with its own translators and registers
	 * it through ChannelUtil.
	 */
	public void init(HttpServletRequest request, HttpServletResponse response) {

		// 웹 채널 객체 생성 및 req, res 객체 참조 설정
		ChannelContextImpl channelContext = new ChannelContextImpl();
		channelContext.setRequest(request);
		channelContext.setResponse(response);

		// Request, Response Tranlator 설정
		MybuilderSvRequest myRequest = new MybuilderSvRequest(request);
		MybuilderSvResponse myResponse = new MybuilderSvResponse(response);
		// implement interceptor which is set injection-way.
		myRequest.setAfterValueObjectSetInterceptors(afterValueObjectSetInterceptors);
		// Only cmd=select marks the response as a query; a missing cmd compares false instead of
		// throwing.
		myResponse.setQuery("select".equals(request.getParameter("cmd")));

		// Request and response use the same date pattern, so dates are read and written alike.
		myRequest.setDateFormat(dateFormat);
		myResponse.setDateFormat(dateFormat);

		channelContext.setRequestTranslator(myRequest);
		channelContext.setResponseTranslator(myResponse);

		// 메타데이터 사용 설정
		channelContext.setUseMetadata(true);

		// 생성된 채널 객체를 채널 유틸에 등록
		ChannelUtil.setChannelContext(channelContext);

	}
	/**
	 * 마이빌더 사용자의 경우, HTTP 요청의 헤더 User-agent 에 보통 "MyBuilder" 어떤 문자열이 포함되어 있으므로,
	 * 이 문자열을 검색하여 지원 여부를 판단한다.
	 */
	public boolean support(HttpServletRequest request) {
		// The match is a case-sensitive substring test; a missing User-Agent header means not
		// supported.
		String agent = request.getHeader("User-Agent");
		if (agent != null && (agent.indexOf("MyBuilder") != -1)) {
			return true;
		} else {
			return false;
		}
	}
	public String getDateFormat() {
		return dateFormat;
	}
	/**
	 * Takes effect for translators built by later init calls, not for ones already built.
	 */
	public void setDateFormat(String useDateFormat) {
		dateFormat = useDateFormat;
	}
	public List getAfterValueObjectSetInterceptors() {
		return afterValueObjectSetInterceptors;
	}
	public void setAfterValueObjectSetInterceptors(List afterValueObjectSetInterceptors) {
		this.afterValueObjectSetInterceptors = afterValueObjectSetInterceptors;
	}
}
