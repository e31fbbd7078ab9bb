package jcf.web.ux;

import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ChannelUtil;
import jcf.web.MultiChannelException;

import org.apache.commons.lang.StringUtils;

/**
	 * <p>
 * Multi-Channel UX를 핸들링하기 위한 핸들러. 필터에서 Init & reset 수행.
 * request에 의해 해당 Channel이 결정이 되면 ChannelProvider의 init을 통해 수신/송신 스트리머를 설정한다.
 * </p>
 *
 */
public class ChannelHandlerImpl implements ChannelHandler {

	protected List channelProviders;
	protected ChannelProvider defaultChannel;
	/**
	 * With forceInit true, a request that no provider and no default covers is rejected. With
	 * false, it passes with no channel initialised.
	 */
	protected boolean forceInit = true;
	
	/*
	 * (non-Javadoc)
	 * @see jcf.web.ux.ChannelHandler#setChannelProviders(java.util.List)
	 */
	public void setChannelProviders(List channelProviders) {
		// A null list is accepted and means no providers. getSupportedChannelProvider then returns
		// null.
		if (null != channelProviders) {
			for (int i = 0 ; i < channelProviders.size() ; i++) {
				// Checked up front because the list is raw and its elements are cast to
				// ChannelProvider on every request.
				if (!(channelProviders.get(i) instanceof ChannelProvider)) {
					throw new MultiChannelException("There is Non-ChannelProvider type within given providers. :" + channelProviders.get(i));
				}
			}
		}
		this.channelProviders = channelProviders;
	}

	/*
	 * (non-Javadoc)
	 * @see jcf.web.ux.ChannelHandler#getChannelProviders()
	 */
	public List getChannelProviders() {
		return channelProviders;
	}

	public ChannelProvider getDefaultChannel() {
		return defaultChannel;
	}

	public void setDefaultChannel(ChannelProvider defaultChannel) {
		this.defaultChannel = defaultChannel;
	}

	/*
	 * (non-Javadoc)
	 * @see jcf.web.ux.ChannelHandler#initChannel(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
	 */
	public void initChannel(ServletRequest req, ServletResponse res) {

		HttpServletRequest localRequest = (HttpServletRequest)req;
		HttpServletResponse localResponse = (HttpServletResponse)res;
		
		ChannelProvider provider = getSupportedChannelProvider(localRequest);

		// The default provider applies only when neither support() nor _mci_agent selected a
		// provider.
		if (null == provider && null != getDefaultChannel()) {
			provider = getDefaultChannel();
		}
		
		if (null != provider) {
			provider.init(localRequest, localResponse);
		} else if(isForceInit()) {
			throw new MultiChannelException("Can not find any channel provider.");
		} 			
	}

	/*
	 * (non-Javadoc)
	 * @see jcf.web.ux.ChannelHandler#resetChannel()
	 */
	public void resetChannel() {
		ChannelUtil.resetChannelContext();
	}

	/**
	 * localRequest를 처리할 수 있는 채널 프로바이더 1종 결정 
	 *
	 * @param localRequest http request
	 * @return requet 형식을 처리할 수 있는 provider. 만약 없다면 null 반환
	 */
	private ChannelProvider getSupportedChannelProvider(HttpServletRequest localRequest) {

		ChannelProvider supportedProvider = null;
		 
		String mciAgent = localRequest.getParameter("_mci_agent");
		
		if (null == getChannelProviders()) {
			return supportedProvider;
		}
		
		// 각 채널프로바이더에 대한 리퀘스트 지원 여부에 따라 처리를 수행한다.  
		for (int i = 0; i < channelProviders.size(); i++) {
			ChannelProvider provider = (ChannelProvider)channelProviders.get(i);
			if (provider.support(localRequest)) {
				supportedProvider = provider;
				break;
			}
		}
		
		// 채널프로바이더에 의해 지원이 안된다면 _mci_agent 에 대해 수신스트리머를 설정하는 채널프로바이더 설정
		if ((null == supportedProvider) && StringUtils.isNotBlank(mciAgent) ) {
			// 프로바이더의 agentParameter와 동일한 명칭으로 들어오면 해당 프로바이더로 채널을 설정.
			for (int i = 0; i < channelProviders.size(); i++) {
				ChannelProvider provider = (ChannelProvider)channelProviders.get(i);
				// equalsIgnoreCase(null) is false, so providers without an agent parameter never
				// match here.
				if(mciAgent.equalsIgnoreCase(provider.getAgentParameter())){
					supportedProvider = provider;
					break;
				}
			}
		}

		return supportedProvider;
	}

	public boolean isForceInit() {
		return forceInit;
	}

	public void setForceInit(boolean forcedInit) {
		this.forceInit = forcedInit;
	}
}
