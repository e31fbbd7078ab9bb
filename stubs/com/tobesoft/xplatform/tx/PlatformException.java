/*
 * Stand-in for com.tobesoft.xplatform.tx.PlatformException of the XPlatform server library, which no package
 * registry serves. Written from the calls the jcf library makes.
 */
package com.tobesoft.xplatform.tx;

/**
 * A message could not be read or written.
 */
public class PlatformException extends Exception {

	public PlatformException(String message, Throwable cause) {
		super(message, cause);
	}
}
