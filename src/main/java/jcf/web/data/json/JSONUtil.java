package jcf.web.data.json;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ChannelContextImpl;
import jcf.web.ChannelUtil;

import org.apache.commons.lang.StringUtils;

public class JSONUtil
{

    /**
     * To check whether a request is json request or not.
     * If the request is a kind of json request, then this method
     * will return true. If not, this method returns false.
     * @param request HttpServerRequest that we want to check
     * @return true if the content type of the given request is a JSON content type.
     */
	public static boolean isJSONRequest( HttpServletRequest request )
	{
	    // The servlet API matches header names case-insensitively. A missing or blank header means
	    // the request is not JSON.
	    String contentType = request.getHeader("content-type");
	    if (StringUtils.isBlank(contentType))
        {
            return false;
        }

	    // This is a substring match, so "application/json; charset=UTF-8" also counts as JSON.
	    if( contentType.indexOf("application/json") == -1 
         && contentType.indexOf("application/json-rpc") == -1 
        )
	    {
	        return false;
	    }

	    return true;
	}

	/**
	 * Creates a new context holding the JSON request and response translators, with metadata off,
	 * and makes it current through ChannelUtil.
	 */
	public static void initJSONRequestContext( HttpServletRequest request, HttpServletResponse response )
    {
        ChannelContextImpl channelContext = new ChannelContextImpl();
        
        channelContext.setRequest(request);
        channelContext.setResponse(response);
        
        JSONRequest jsonRequest = new JSONRequest( request );
        JSONResponse jsonResponse = new JSONResponse( response );
        
        channelContext.setRequestTranslator(jsonRequest);
        channelContext.setResponseTranslator(jsonResponse);
        
        channelContext.setUseMetadata(false);
        
        ChannelUtil.setChannelContext(channelContext);
    }


}
