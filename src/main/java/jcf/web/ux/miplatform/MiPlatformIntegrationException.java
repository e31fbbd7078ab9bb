/*
 * Unchecked exception that the MiPlatform integration code uses to wrap I/O, reflection and
 * conversion failures, or to report input it cannot accept.
 */
package jcf.web.ux.miplatform;

import jcf.exception.NestedRuntimeException;

public class MiPlatformIntegrationException extends NestedRuntimeException {
	
	public MiPlatformIntegrationException(Exception e) {
		super(e);
	}
	
	public MiPlatformIntegrationException(String msg) {
		super(msg);
	}
	
	public MiPlatformIntegrationException(String msg, Throwable ex) {
		super(msg,ex);
	}

}
