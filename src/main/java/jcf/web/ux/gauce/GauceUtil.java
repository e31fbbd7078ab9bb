package jcf.web.ux.gauce;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ChannelContextImpl;
import jcf.web.ChannelUtil;

import org.apache.commons.lang.StringUtils;

public class GauceUtil {
    
    
    /**
     * <pre>
     * gauce로부터 들어온 요청인지 판단
     * </pre>
     * @param request
     * @return
     */
    public static boolean isGauceRequest(HttpServletRequest request) {
        String agent = null;

        // GET requests carry the client marker as the X-UIClient query parameter, and other
        // methods carry it as a header. Without the marker, the request is not treated as Gauce.
        if (request.getMethod().equalsIgnoreCase("GET")) {
            agent = request.getParameter("X-UIClient");
        } else {
            agent = request.getHeader("X-UIClient");
        }

        // UIClient 정보가 없을 경우 처리하지 않음.
        if (agent != null) {
            if (agent.indexOf("G40") != -1 && agent.indexOf("GDTP") != -1) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    
    
    /**
     * <pre>
     * Gauce request 인 경우 ChannelContext 설정
     * </pre>
     * @param request
     * @param response
     * @param firstRowParamName
     * @param firstRowDataSetParamName
     */
    public static void initGauceRequestContext(HttpServletRequest request, HttpServletResponse response,
            String firstRowParamName, String firstRowDataSetParamName) {
        
        // ChannelContext
        ChannelContextImpl channelContext = new ChannelContextImpl();
        channelContext.setRequest(request);
        channelContext.setResponse(response);
        
        // request, response tranlator
        GauceRequest gauceRequest = new GauceRequest(request);
        // The response must be an HttpGauceResponse, or this constructor throws.
        GauceResponse gauceResponse = new GauceResponse(response);
               
        //// 
        // Gauce 전용 firstrow 처리
        ////
        if(!StringUtils.isBlank(request.getParameter(firstRowParamName)) &&
                "true".equalsIgnoreCase(request.getParameter(firstRowParamName))) {
            // Firstrow is enabled only when the flag parameter equals "true", ignoring case. The
            // dataset name parameter is not checked here, and if it is missing, initFirstRow
            // throws.
            String datasetName = null;          // firstrow
            datasetName = request.getParameter(firstRowDataSetParamName);
            gauceResponse.setFirsrow(true);
            gauceResponse.setFirstRowDatasetId(datasetName);                               
        }        
        channelContext.setRequestTranslator(gauceRequest);
        channelContext.setResponseTranslator(gauceResponse);
        
        // use metadata 사용 설정
        channelContext.setUseMetadata(true);
        
        // 채널 context 설정
        ChannelUtil.setChannelContext(channelContext);        
    }
}
