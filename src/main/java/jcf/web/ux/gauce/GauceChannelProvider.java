/*
 * Recognizes requests from a Gauce client and sets up the per-request channel context for them.
 * support decides from the X-UIClient value, and init builds a ChannelContextImpl that holds the
 * servlet request and response, a GauceRequest and GauceResponse as translators and the metadata
 * flag, then publishes it through ChannelContextHolder.
 */
package jcf.web.ux.gauce;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ChannelContextHolder;
import jcf.web.ChannelContextImpl;
import jcf.web.ux.AbstractChannelProvider;
import jcf.web.ux.UxConstants;

import org.apache.commons.lang.StringUtils;

public class GauceChannelProvider extends AbstractChannelProvider {

    public GauceChannelProvider() {
        super.setAgentParameter(UxConstants.GAUCE_MCI_AGENT_PARAMETER);
    }

    @Override
    public void init(HttpServletRequest request, HttpServletResponse response) {
        ChannelContextImpl channelContext = new ChannelContextImpl();
        channelContext.setRequest(request);
        channelContext.setResponse(response);

        // GauceRequest opens the Gauce input stream in its constructor, so this line throws
        // GauceIntegrationException when the request is not an HttpGauceRequest.
        GauceRequest gauceRequest = new GauceRequest(request);
        GauceResponse gauceResponse = new GauceResponse(response);

        // First-row mode is turned on only for a non-blank flag equal to true ignoring case, e.g.
        // TRUE; the dataset name is passed on as read and may be null.
        if (!StringUtils.isBlank(request.getParameter(UxConstants.DEFAULT_FIRSTROW_FLAGNAME))
            && "true".equalsIgnoreCase(request.getParameter(UxConstants.DEFAULT_FIRSTROW_FLAGNAME))) {

            String datasetName = null;

            datasetName = request.getParameter(UxConstants.DEFAULT_FIRSTROW_DATASET_PARAMNAME);

            gauceResponse.setFirsrow(true);
            gauceResponse.setFirstRowDatasetId(datasetName);
        }
        channelContext.setRequestTranslator(gauceRequest);
        channelContext.setResponseTranslator(gauceResponse);

        channelContext.setUseMetadata(true);

        ChannelContextHolder.setContext(channelContext);
    }

    @Override
    public boolean support(HttpServletRequest request) {
        // On GET the client id comes from the X-UIClient query parameter, otherwise from the
        // header of that name.
        String agent = (request.getMethod().equalsIgnoreCase("GET"))
                                                                    ? request
                                                                            .getParameter("X-UIClient")
                                                                    : request
                                                                            .getHeader("X-UIClient");

        // Both G40 and GDTP must occur somewhere in the value; a missing value gives false.
        if (null != agent && agent.indexOf("G40") != -1 && agent.indexOf("GDTP") != -1) {
            return true;
        }

        return false;
    }
}
