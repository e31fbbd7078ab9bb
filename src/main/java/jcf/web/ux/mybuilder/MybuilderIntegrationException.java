/*
 * Exception thrown by MybuilderSvRequest when decoding, instantiating or converting grid row data
 * fails; each constructor passes its cause, message or both to NestedRuntimeException.
 */
package jcf.web.ux.mybuilder;

import jcf.exception.NestedRuntimeException;

/**
 * @summary 마이빌더 연동 과정에서 발생되는 예외를 정의
 */
public class MybuilderIntegrationException extends NestedRuntimeException {

	public MybuilderIntegrationException(Exception e) {
		super(e);
	}

	public MybuilderIntegrationException(String msg) {
		super(msg);
	}

	public MybuilderIntegrationException(String msg, Throwable ex) {
		super(msg, ex);
	}

}
