package jcf.web.struts2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ChannelContextHolder;
import jcf.web.ChannelContextImpl;
import jcf.web.ChannelUtil;
import jcf.web.DefaultRequestTranslator;
import jcf.web.DefaultResponseTranslator;
import jcf.web.MultiChannelException;
import jcf.web.data.json.JSONUtil;
import jcf.web.ux.gauce.GauceUtil;
import jcf.web.ux.miplatform.MiplatformUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.dispatcher.FilterDispatcher;

/**
 * <p>
 * FilterDispatcher의 상속 클래스로 Struts2관한 설정내용은 FilterDispatcher를 따른다.
 * 연계타입이 Multi-Channel인 경우에만 관여하도록 되어 있으므로 타입에 따라 적절한 Request/response/context를 set & reset 한다.
 * </p>
 */
public class MultiChannelFilterDispatcher extends FilterDispatcher{

	private static final Log LOG = LogFactory.getLog(MultiChannelFilterDispatcher.class);
	private static final String MCI_AGENT_PARAMETER_NAME = "_mci_agent";
	private static final String MIPLATFORM_MCI_AGENT_PARAMETER = "miplatform";
	private static final String GAUCE_MCI_AGENT_PARAMETER = "gauce";
	private static final String JSON_MCI_AGENT_PARAMETER = "json";
	/**
	 * Lookup table of accepted agent names. Only the presence of a key is checked. Keys are
	 * lowercase.
	 */
	private static Map agentMap = new HashMap();
	private String defaultChannel = null;
	
	static {
		agentMap.put(MIPLATFORM_MCI_AGENT_PARAMETER, Boolean.TRUE);
		agentMap.put(GAUCE_MCI_AGENT_PARAMETER, Boolean.TRUE);
		agentMap.put(JSON_MCI_AGENT_PARAMETER, Boolean.TRUE);
	}
	
	/**
	 * <p>
	 * 필터 설정(init-param)에서 defaultChannel 설정 유무 확인 
     * DefaultChannel 이름 값 설정 
	 * </p>
	 * 
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		super.init(filterConfig); 
		String defaultChannelParam = filterConfig.getInitParameter("defaultChannel");
		// The init-param is lowercased before lookup, so "JSON" selects the json channel. An
		// unknown value is ignored and leaves defaultChannel null.
		if(defaultChannelParam != null && agentMap.get(defaultChannelParam.toLowerCase()) != null) {
			this.defaultChannel = defaultChannelParam.toLowerCase();
		}
	}
	
	/**
	 * <p>
	 * Request전 처리를 담당(Filter doFilter 오버라이드)
     * channel request 여부 확인  
     * channel request 아닌 경우 - 다음의 값에 따라 처리 
     *                        1. MCI_AGENT_PARAMETER 파라미터 값이 존재
     *                        2. DefaultChannel 값이 존재
     *                        3. 위의 조건에 해당되지 않는 경우 DefaultRequestTranslator 생성   
	 * </p>
	 * @param req,resq,chain
	 * @return 
	 * 
	 */
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		// Selection order: a request recognised by a channel util wins, then a supported
		// _mci_agent parameter, then the configured default channel, and finally the plain default
		// translators.
		if(isChannelRequest((HttpServletRequest)req)) {
			// multiChannel request 에 대한 초기화
			initRequestContext((HttpServletRequest)req, (HttpServletResponse)res);
			try {
				super.doFilter(req, res, chain);
			} finally {
				resetRequestContext();
			}
		} else {
			if(hasAgentParameter((HttpServletRequest)req)) {
				// multiChannel agent 파라매터에 대한 초기화
				initRequestContextByAgentParameter((HttpServletRequest)req, (HttpServletResponse)res);
				try {
					super.doFilter(req, res, chain);
				} finally {
					resetRequestContext();
				}
			} else if(defaultChannel != null) {
				// default channel 값에 대한 초기화
				initRequestContextByDefaultChannel((HttpServletRequest)req, (HttpServletResponse)res);
				try {
					super.doFilter(req, res, chain);
				} finally {
					resetRequestContext();
				}
			} else {
				// default request 에 대한 초기화
				initDefaultRequestContext((HttpServletRequest)req, (HttpServletResponse)res);
				try {
					super.doFilter(req, res, chain);
				} finally {
					resetRequestContext();
				}
			}
		}
	}
	
	/**
	 * <p>
	 * Default channel 이 설정되어 있는 경우 처리
     * miplatform, gauce, json channel 이면 처리 
     * 그렇지 않으면 MultiChannelException 생성   
	 * </p>
	 * @param req,resq
	 * @return 
	 * 
	 */	
	private void initRequestContextByDefaultChannel(HttpServletRequest req, HttpServletResponse res) {
		// defaultChannel is only assigned in init, and only to one of the three agentMap keys. So
		// the else branch is reached only if those keys and this list drift apart.
		if(MIPLATFORM_MCI_AGENT_PARAMETER.equals(defaultChannel)) {
			// default channel이 miplatform일 경우
			MiplatformUtil.initMiplatformRequestContext(req, res);
		} else if(GAUCE_MCI_AGENT_PARAMETER.equals(defaultChannel)) {
			// default channel이 gauce일 경우
			GauceUtil.initGauceRequestContext(req, res, "_IS_FIRSTROW", "_DATASET_NAME");
		} else if(JSON_MCI_AGENT_PARAMETER.equals(defaultChannel)) {
			// default channel이 json일 경우
			JSONUtil.initJSONRequestContext(req, res);
		} else {
			throw new MultiChannelException("Default channel value is not correct.");
		}
	}
	
	/**
	 * <p>
	 * 기존 default 처리(1개의 멀티채널 + default channel) 
     * DefaultRequestTranslator 생성 
	 * </p>
	 * @param req,resq
	 * @return 
	 * 
	 */
	private void initDefaultRequestContext(HttpServletRequest req, HttpServletResponse res) {
		// default channel이 없는 경우 기존 default 처리(1개의 멀티채널 + default channel)
		ChannelContextImpl channelContext = new ChannelContextImpl();
		// Context for requests that match no channel: plain request and response translators, with
		// setUseMetadata(false).
		channelContext.setRequest(req);
		channelContext.setResponse(res);
		
		DefaultRequestTranslator defaultRequestTranslator = new DefaultRequestTranslator(req);
		DefaultResponseTranslator defaultResponseTranslator = new DefaultResponseTranslator(res);
		channelContext.setRequestTranslator(defaultRequestTranslator);
		channelContext.setResponseTranslator(defaultResponseTranslator);
		channelContext.setUseMetadata(false);
		
       ChannelUtil.setChannelContext(channelContext);
	}	
	
	/**
	 * <p>
	 * agent parameter 가 miplatform, gauce, json 일경우 처리 
     * 그렇지 않으면 MultiChannelException 생성   
	 * </p>
	 * @param req,resq
	 * @return 
	 * 
	 */
	private void initRequestContextByAgentParameter(HttpServletRequest req, HttpServletResponse res) {
		// Unlike the default channel, the agent value is not lowercased. doFilter calls this only
		// after hasAgentParameter accepted the value, so the else branch is not reached from
		// there.
		String mciAgent = req.getParameter(MCI_AGENT_PARAMETER_NAME);

		if(MIPLATFORM_MCI_AGENT_PARAMETER.equals(mciAgent)) {
			// 미플랫폼초기화
			MiplatformUtil.initMiplatformRequestContext(req, res);
		} else if(GAUCE_MCI_AGENT_PARAMETER.equals(mciAgent)) {
			// 가우스초기화
			GauceUtil.initGauceRequestContext(req, res, "_IS_FIRSTROW", "_DATASET_NAME");
		} else if(JSON_MCI_AGENT_PARAMETER.equals(mciAgent)) {
			// 제이슨초기화
			JSONUtil.initJSONRequestContext(req, res);
		} else {
			throw new MultiChannelException("Multi channel agent parameter is not correct.");
		}	
	}	
	
	/**
	 * <p>
	 * agent parameter 요청에 대한 구분 작업 수행 
     * 지원하는 agent parameter가 있는 경우 true, 그렇지 않은경우 false 반환   
	 * </p>
	 * @param req
	 * @return 
	 * 
	 */
	private boolean hasAgentParameter(HttpServletRequest req) {
		String mciAgent = req.getParameter(MCI_AGENT_PARAMETER_NAME);
		// Matching is case-sensitive against the lowercase keys. "JSON" returns false, and the
		// request falls through to the default channel or to plain handling.
		if(null != mciAgent && null != agentMap.get(mciAgent)) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * <p>
	 * channel 요청에 대한 구분 작업 수행 
     * miplatform, gauce, json 요청인 경우(channel request) true, 그렇지 않은경우 false 반환   
	 * </p>
	 * @param req
	 * @return 
	 * 
	 */
	private boolean isChannelRequest(HttpServletRequest request) {
		// Uses the same three checks, in the same order, as initRequestContext. Keeping both in
		// step means a request accepted here never reaches the RuntimeException there.
		if(MiplatformUtil.isMiplatformRequest(request) || GauceUtil.isGauceRequest(request)
							|| JSONUtil.isJSONRequest(request)) {
			return true;
		}
		return false;
	}
	
	/**
	 * <p>
	 * channel 요청에 대한 처리
     * Multi-Channel 메시지에만 응답하도록 되어 있기 때문에 해당하지 않는 경우 Exception 생성
     * miplatform, gauce, JSON 에 대한 초기화 수행
	 * </p>
	 * @param request, response
	 * @return 
	 * 
	 */
	private void initRequestContext(HttpServletRequest request, HttpServletResponse response) {
		
			if(MiplatformUtil.isMiplatformRequest(request)) {
				// 미플랫폼초기화
				MiplatformUtil.initMiplatformRequestContext(request, response);
			} else if(GauceUtil.isGauceRequest(request)) {
				// 가우스초기화
				GauceUtil.initGauceRequestContext(request, response, "_IS_FIRSTROW", "_DATASET_NAME");
			} else if(JSONUtil.isJSONRequest(request)) {
				// 제이슨초기화
				JSONUtil.initJSONRequestContext(request, response);
			} else {
				throw new RuntimeException("This is not a supportable multi-channel request.");
			}
	}	
	
	/**
	 * <p>
	 * channel 요청에 대한 처리 이후 초기화를 위한 작업 수행
     * channel context 영역 삭제 
	 * </p>
	 * @param none
	 * @return 
	 * 
	 */
	private void resetRequestContext() {
		// Clears the context that whichever init method ran for this request has set.
		ChannelContextHolder.remove();
	}	
}
