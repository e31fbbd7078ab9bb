/*
 * Unchecked exception that the XPlatform classes use to wrap parsing, reflection and conversion
 * failures, or to report unsupported parameter types.
 */
package jcf.web.ux.xplatform;

import jcf.exception.NestedRuntimeException;

public class XPlatformIntegrationException extends NestedRuntimeException {

    public XPlatformIntegrationException(Exception cause) {
        super(cause);
    }

    public XPlatformIntegrationException(String msg) {
        super(msg);
    }

    public XPlatformIntegrationException(String msg, Throwable ex) {
        super(msg, ex);
    }

}
