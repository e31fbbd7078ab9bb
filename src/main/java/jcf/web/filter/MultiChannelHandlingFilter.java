package jcf.web.filter;

import java.io.IOException;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import jcf.web.MultiChannelException;
import jcf.web.ux.ChannelHandler;
import jcf.web.ux.ChannelHandlerImpl;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
	 * <p>
 * Multi-Channel 메시지를 처리하기 위한 필터.
 * 이 필터는 다음과 같은 플로우로 처리를 수행한다.
 * <pre>
 *  요청메시지 ---> |----------수신(requestTranslator)-----------|
 *                                   |--> 송신(responseTranslator)
 *                기업무로직 개입시점 처리(chain.doFilter())   ---> 응답메시지
 * </pre>
 * 필터 init시점에서 ChannelHandlerImpl 타입의 Bean을 찾아 연결하며, 한개가 아닌 경우 MultiChannelException을 발생시킨다.
 * 채널운영시 별도의 채널 핸들러가 필요한경우 프로젝트 셋팅시 대해 생성해야한다. 이때 Bean명을 겹치지 않게 하여야
 * findChannelHandler에서 한개만 찾게되어 문제가 안생긴다.
 * doFilter에서 호출되는 resetChannel 함수는 내부적으로 ChannelUtil.resetChannelContext() 함수를 호출한다.
 * </p>
 */
public class MultiChannelHandlingFilter implements Filter{

	private ChannelHandler channelHandler;
	
	/*
	 * (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)throws IOException, ServletException {

		// If initChannel throws, the chain is not entered and resetChannel is not called.
		channelHandler.initChannel(request, response);
			try {
				chain.doFilter(request, response);
			} finally {
				// Placed in finally so the channel context set up above is cleared even when the
				// chain or the request handling throws.
				channelHandler.resetChannel();
			}

	}

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// The handler is resolved once, at init. A missing or duplicate handler bean fails filter
		// startup rather than the first request.
		this.setChannelHandler(findChannelHandler(filterConfig));
	}

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	@Override
	public void destroy() {
	}
	
	/**
	 * Find the channel handler attached the filter config context.
	 * @param filterConfig
	 * @return
	 */
	private ChannelHandler findChannelHandler(FilterConfig filterConfig) {
		WebApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(filterConfig.getServletContext());
		// The lookup is by the concrete ChannelHandlerImpl type, so subclass beans are counted
		// too. A bean that only implements ChannelHandler is not found.
		Map channelHandlerMap = context.getBeansOfType(ChannelHandlerImpl.class); 
		
		int handlerCount = channelHandlerMap.size();
		if (handlerCount > 1) {
			throw new MultiChannelException("Only one channelHandler is expected, but found " +  handlerCount);
		}

		if (0 == handlerCount) {
			throw new MultiChannelException("At least one channelHandler is expected, but none was found.");	
		}
		
		// Exactly one entry remains after the checks above, so the first entry is the handler.
		return (ChannelHandler)((Map.Entry)channelHandlerMap.entrySet().iterator().next()).getValue();
	}	

	public ChannelHandler getChannelHandler() {
		return channelHandler;
	}

	public void setChannelHandler(ChannelHandler channelHandler) {
		this.channelHandler = channelHandler;
	}
}
