/*
 * Channel provider that claims requests from a MiPlatform client, identified by User-Agent, and
 * prepares their channel context through MiplatformUtil, under the agent parameter "miplatform".
 */
package jcf.web.ux.miplatform;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ux.AbstractChannelProvider;

public class MiplatformChannelProvider extends AbstractChannelProvider {

	public MiplatformChannelProvider() {
		super.setAgentParameter("miplatform");
	}
	
	public void init(HttpServletRequest request, HttpServletResponse response) {
		MiplatformUtil.initMiplatformRequestContext(request, response);
	}
	
	public boolean support(HttpServletRequest request) {
		return MiplatformUtil.isMiplatformRequest(request);
	}
}
