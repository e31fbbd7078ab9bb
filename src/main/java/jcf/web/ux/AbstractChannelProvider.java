package jcf.web.ux;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
	 * <p>
 * 채널인식을 위한 Provider구현을 위한 상위 추상 클래스 
 * 반드시 이 클래스를 상속해서 구현하게 권장한다. Log의 상속이 가능해지며,
 * agentParameter 설정이 가능해져서 이를 통해 이름이 같은 파라매터 명칭이 _mci_agent 로 셋팅되어지면 해당 채널의 수신스트리머로 설정이 된다.
 * </p>
 *
 */
public abstract class AbstractChannelProvider implements ChannelProvider {
	
	/**
	 * Created from the runtime class, so log output appears under each subclass's own name.
	 */
	protected Log LOG = LogFactory.getLog(this.getClass());
	
	/**
	 * Compared, ignoring case, with the _mci_agent request parameter by ChannelHandlerImpl when no
	 * provider's support() matches.
	 */
	private String agentParameter;

	public String getAgentParameter() {
		return agentParameter;
	}

	public void setAgentParameter(String agentParameter) {
		this.agentParameter = agentParameter;
	}
	
}
