package jcf.exception;

/**
 * 원인 예외를 함께 담는 RuntimeException. 프레임워크 예외의 최상위 클래스.
 */
public class NestedRuntimeException extends RuntimeException {

	public NestedRuntimeException(String msg) {
		super(msg);
	}

	public NestedRuntimeException(Throwable cause) {
		super(cause);
	}

	public NestedRuntimeException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
