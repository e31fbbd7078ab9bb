/*
 * Unchecked exception that the Gauce integration classes throw for stream, mapping and setter
 * failures, with or without a cause.
 */
package jcf.web.ux.gauce;

import jcf.exception.NestedRuntimeException;

public class GauceIntegrationException extends NestedRuntimeException {

    public GauceIntegrationException(String message) {
        super(message);
    }

    public GauceIntegrationException(String message, Throwable cause) {
        super(message, cause);
    }

    public GauceIntegrationException(Exception e) {
        super(e);
    }
}
