/*
 * Passes every request to the Struts filter dispatcher. When the content type names JSON, it first
 * installs a channel context holding JSON request and response translators, and clears that
 * context in a finally block afterwards. The context is set before the chain runs, so code reached
 * through the chain can read the body and write replies through the translators. Other requests go
 * to the parent unchanged.
 */
package jcf.web.data.json;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ChannelContextHolder;
import jcf.web.ChannelContextImpl;
import jcf.web.ChannelUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.dispatcher.FilterDispatcher;

public class JSONChannelFilterDispatcher extends FilterDispatcher
{
    
    private static final Log LOG = LogFactory.getLog(JSONChannelFilterDispatcher.class);
	 
    public void doFilter( ServletRequest req, ServletResponse res, FilterChain chain)
    throws IOException, ServletException
    {
        // This is a substring match, so a header such as application/json;charset=UTF-8 also
        // qualifies.
        if( JSONUtil.isJSONRequest((HttpServletRequest) req ) )
        {
            initRequestContext( (HttpServletRequest) req, (HttpServletResponse) res );
	        try {
	            super.doFilter(req, res, chain);
	        } finally {
	            // Drops the context once the chain returns or throws, so that a later request
	            // handled by this thread does not see this request's translators.
	            resetRequestContext();
	        }
        }
        else
        {
        	super.doFilter(req, res, chain);
        }
        
    	
    }
    
    /**
     * Performs the same steps as JSONUtil.initJSONRequestContext, so change both together.
     */
    private void initRequestContext( HttpServletRequest request, HttpServletResponse response )
    {
        ChannelContextImpl channelContext = new ChannelContextImpl();
        
        channelContext.setRequest(request);
        channelContext.setResponse(response);
        
        JSONRequest jsonRequest = new JSONRequest( request );
        JSONResponse jsonResponse = new JSONResponse( response );
        
        channelContext.setRequestTranslator(jsonRequest);
        channelContext.setResponseTranslator(jsonResponse);
        
        // The JSON translators ignore result-set metadata, so metadata use is turned off.
        channelContext.setUseMetadata(false);
        
        ChannelUtil.setChannelContext(channelContext);
    }
    
    private void resetRequestContext()
    {
    	ChannelContextHolder.remove();
    }
    
}
