package jcf.web.data.json;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ux.AbstractChannelProvider;

/**
 * This JSON Channel Provider enables {@link ChannelContext} and it's
 * request/response translator {@link RequestTranslator} and {@link ResponseTranslator}
 * to use 'application/json' or 'application/json-rpc' as the http content type
 * as a channel to make a connection between client end and server end.
 *
 */
public class JSONChannelProvider extends AbstractChannelProvider
{

    /**
     * Construct the JSON Channel Provider. The agent parameter of this provider
     * is 'json'.
     */
    public JSONChannelProvider()
    {
        // "json" is the agent parameter that identifies this provider.
        super.setAgentParameter("json");
    }

    public void init(HttpServletRequest request, HttpServletResponse response)
    {
        // Builds the JSON translators and makes them the current channel context.
        JSONUtil.initJSONRequestContext( request , response );
    }

    public boolean support(HttpServletRequest httpRequest)
    {
        // Chosen only when the content-type header names a JSON type.
        return JSONUtil.isJSONRequest( httpRequest );
    }

    
}
