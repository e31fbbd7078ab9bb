/*
 * Struts 2 filter that wraps the dispatch of each Gauce request in a Gauce channel context.
 * doFilter asks GauceUtil whether the request is a Gauce request; if so it builds the context with
 * this class's first-row parameter names, runs the normal Struts filtering and removes the context
 * from ChannelContextHolder in a finally block, so it is cleared even when dispatch throws. Other
 * requests pass straight to the parent filter. The request-preparation override keeps Gauce
 * requests unwrapped.
 */
package jcf.web.ux.gauce;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ChannelContextHolder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.dispatcher.Dispatcher;
import org.apache.struts2.dispatcher.FilterDispatcher;

public class GauceIntegrationFilterDispatcher extends FilterDispatcher {

    private static final Log LOG = LogFactory.getLog(GauceIntegrationFilterDispatcher.class);

    /**
     * Same values as UxConstants.DEFAULT_FIRSTROW_FLAGNAME and DEFAULT_FIRSTROW_DATASET_PARAMNAME;
     * they are handed to GauceUtil as the names of the first-row flag and dataset parameters.
     */
    public static final String defaultFirstRowFlagName = "_IS_FIRSTROW";
    public static final String defaultFirstRowDataSetParamName = "_DATASET_NAME";

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
                                                                                    ServletException {
        if (GauceUtil.isGauceRequest((HttpServletRequest)req)) {
            initRequestContext((HttpServletRequest)req, (HttpServletResponse)res);
            try {
                super.doFilter(req, res, chain);
            } finally {
                resetRequestContext();
            }
        } else {
            super.doFilter(req, res, chain);
        }
    }

    /**
     * Reuses a Dispatcher already registered as the global instance, otherwise registers and
     * prepares this filter's own one. Only non-Gauce requests are wrapped by the dispatcher; an
     * IOException while wrapping is logged and rethrown as ServletException, and Gauce requests
     * come back exactly as given.
     */
    protected HttpServletRequest prepareDispatcherAndWrapRequest(HttpServletRequest request,
                                                                 HttpServletResponse response)
                                                                                              throws ServletException {
        Dispatcher du = Dispatcher.getInstance();
        // Prepare the dispatcher only if no instance has been registered yet
        if (du == null) {
            Dispatcher.setInstance(dispatcher);
            dispatcher.prepare(request, response);
        } else {
            dispatcher = du;
        }
        if (!GauceUtil.isGauceRequest(request)) {
            try {
                request = dispatcher.wrapRequest(request, getServletContext());
            } catch (IOException e) {
                String message = "Could not wrap servlet request with MultipartRequestWrapper!";

                LOG.error(message, e);

                throw new ServletException(message, e);
            }
        }

        return request;
    }

    /**
     * @param httpServletRequest
     * @param httpServletResponse
     */
    private void initRequestContext(HttpServletRequest httpServletRequest,
                                    HttpServletResponse httpServletResponse) {
        GauceUtil.initGauceRequestContext(
            httpServletRequest,
            httpServletResponse,
            defaultFirstRowFlagName,
            defaultFirstRowDataSetParamName);
    }

    /**
     * for auto remove context holder
     */
    private void resetRequestContext() {
        ChannelContextHolder.remove();
    }
}
