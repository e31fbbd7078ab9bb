package jcf.web.ux.trustform;

/**
 * TrustServer 연동간 발생된 Exception을 Catch해서 Runtime시 thrown되어 이를 제어하기 위한 클래스.
 * 
 */
public class TrustIntegrationException extends RuntimeException {

    /**
     * 생성자 : If you set nested Exception, you get message about root cause
     * 
     * @param ex
     */
    public TrustIntegrationException(Throwable ex) {
        // With only a cause, the message is the cause's toString, so the root failure shows in
        // logs without a separate message.
        super(ex);
    }

    /**
     * 생성자 : If you set nested Exception, you get message about root cause
     * 
     * @param message
     * @param cause
     */
    public TrustIntegrationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 생성자 : If you set message , you get message that you already set
     * 
     * @param message
     */
    public TrustIntegrationException(String message) {
        // The message-only form carries no cause, so no nested stack trace is kept.
        super(message);
    }

}
