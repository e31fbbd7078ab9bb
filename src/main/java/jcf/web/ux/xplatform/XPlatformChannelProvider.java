/*
 * Plugs XPlatform into the channel framework: support accepts requests whose User-Agent contains
 * XPLATFORM, and init binds an XPlatform channel context for them.
 */
package jcf.web.ux.xplatform;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ux.AbstractChannelProvider;

public class XPlatformChannelProvider extends AbstractChannelProvider {

	public XPlatformChannelProvider() {
		// Registers "xplatform" as this provider's agent parameter with the base class.
		super.setAgentParameter("xplatform");
	}
	
	@Override
	public void init(HttpServletRequest request, HttpServletResponse response) {
		XPlatformUtil.initXPlatformRequestContext(request,response);
	}

	@Override
	public boolean support(HttpServletRequest request) {
		return XPlatformUtil.isXPlatformRequest(request);
	}

}
