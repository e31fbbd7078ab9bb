/*
 * Unchecked exception, thrown undeclared by ChannelContextHolder and ChannelUtil, for a missing
 * channel context or translator.
 */
package jcf.web;

import jcf.exception.NestedRuntimeException;

/**
 * MultiChannelException
 */
public class MultiChannelException extends NestedRuntimeException {

	public MultiChannelException(Exception e) {
		super(e);
	}

	public MultiChannelException(String msg) {
		super(msg);
	}
	
	
	public MultiChannelException(String msg, Throwable ex) {
		super(msg, ex);
	}

}
