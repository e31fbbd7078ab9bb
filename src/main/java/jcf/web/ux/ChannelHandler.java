package jcf.web.ux;

import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
	 * <p>
 * Multi-Channel UX를 핸들링하기 위한 핸들러. 필터에서 Init & reset 수행.
 * request에 의해 해당 Channel이 결정이 되면 ChannelProvider의 init을 통해 수신/송신 스트리머를 설정한다.
 * </p>
 *
 */
public interface ChannelHandler {

	/**
	 * Called before the filter chain for every request.
	 */
	public void initChannel(ServletRequest req, ServletResponse res);
	
	/**
	 * Called after the chain, also when it throws, to clear what initChannel set up.
	 */
	public void resetChannel();

	public void setChannelProviders(List channelProviders);
	
	public ChannelProvider getDefaultChannel();

	public void setDefaultChannel(ChannelProvider defaultChannel);
	
	public List getChannelProviders();

	
}
