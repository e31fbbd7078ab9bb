package jcf.exception;

/**
 * 메시지 코드와 인자를 담는 업무 예외. getMessage()는 메시지 코드를 돌려준다.
 */
public class MessageException extends NestedRuntimeException {

	private Object[] args;

	public MessageException(String messageCode, Object[] args) {
		super(messageCode);
		this.args = args;
	}

	public Object[] getArgs() {
		return args;
	}
}
