package jcf.exception;

/**
 * NestedRuntimeException subclass for file upload handling.
 */
public class FileUploadException extends NestedRuntimeException{

	/**
	 * Exception 발생메시지와 함께 FileUploadException 생성합니다.
	 * @param msg
	 */
	public FileUploadException(String msg) {
		// Use this form when there is no underlying exception to attach.
		super(msg);
	}
	
	/**
	 * throwable을 받아 FileUploadException 생성합니다.
	 * @param exception
	 */
	public FileUploadException(Exception exception) {
		super(exception);
	}

	/**
	 * Exception 발생 메시지 및 throwable을 받아 FileUploadException 생성합니다.
	 * @param msg
	 * @param ex
	 */
	public FileUploadException(String msg, Throwable ex) {
		// Prefer this form when wrapping, so the message adds context alongside the cause.
		super(msg, ex);
	}
}
