package jcf.web.ux.webplus;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ux.AbstractChannelProvider;

/**
 * {@link WebPlusChannelProvider}는 Webplus 클라이언트에 대한 AgentProvider를 구현한다.
 * 
 */
public class WebPlusChannelProvider extends AbstractChannelProvider {

    /**
     * default Constructor
     */
    public WebPlusChannelProvider() {
        // Registers webplus as this provider's agent parameter with the base class.
        super.setAgentParameter("webplus");
    }

    /**
     * {@link #support(HttpServletRequest)}을 통해 Webplus로 부터 전송된 요청이면, {@link WebPlusUtil}를
     * 활용하여 RequestContext에 등록시킨다.
     * 
     * @param request
     * @param response
     * 
     * @see jcf.web.ux.AbstractChannelProvider#init(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void init(HttpServletRequest request , HttpServletResponse response) {
        // Called only for requests this provider supports; building the request context is left to
        // WebPlusUtil.
        WebPlusUtil.initWebPlusRequestContext(request , response);
    }

    /**
     * 요청이 Webplus 클라이언트로 부터 전송되었는지 여부를 판단한다.
     * 
     * {@link WebPlusUtil#isWebPlusRequest(HttpServletRequest)}
     * 
     * @param request
     */
    @Override
    public boolean support(HttpServletRequest request) {
        // The decision whether a request came from the Webplus client rests entirely on
        // WebPlusUtil.
        return WebPlusUtil.isWebPlusRequest(request);
    }
}
