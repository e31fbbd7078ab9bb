/*
 * Stand-in for com.gauce.GauceException of the Gauce server runtime, which no package registry serves.
 * Written from the calls the jcf library makes; the wire format is described in GauceDataSet.
 */
package com.gauce;

/**
 * An error sent to the client: type, code and message.
 */
public class GauceException extends Exception {

	private final String type;

	private final String code;

	public GauceException(String type, String code, String message) {
		super(message);
		this.type = type;
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public String getCode() {
		return code;
	}
}
