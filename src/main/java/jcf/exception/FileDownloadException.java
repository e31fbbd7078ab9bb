package jcf.exception;

/**
 * NestedRuntimeException subclass for file download handling.
 */
public class FileDownloadException extends NestedRuntimeException{

	/**
	 * Exception 발생메시지와 함께 FileDownloadException 생성합니다.
	 * @param msg
	 */
	public FileDownloadException(String msg) {
		// Use this form when there is no underlying exception to attach.
		super(msg);
	}
	
	/**
	 * throwable을 받아 FileDownloadException 생성합니다.
	 * @param exception
	 */
	public FileDownloadException(Exception exception) {
		super(exception);
	}

	/**
	 * Exception 발생 메시지 및 throwable을 받아 FileDownloadException 생성합니다.
	 * @param msg
	 * @param ex
	 */
	public FileDownloadException(String msg, Throwable ex) {
		// Prefer this form when wrapping, so the message adds context alongside the cause.
		super(msg, ex);
	}
}
