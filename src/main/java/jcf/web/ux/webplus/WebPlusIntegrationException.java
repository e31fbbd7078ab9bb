package jcf.web.ux.webplus;

import jcf.exception.NestedRuntimeException;

/**
 * WebPlus 연동시 발생된 Exception을 WebPlusIntegrationException이 Catch해서
 * Runtime시 thrown되어 프레임워크에서 이를 제어하기 위한 클래스.
 */
public class WebPlusIntegrationException extends NestedRuntimeException {

    /**
     * the contructor that is used to wrapping other exception in this 
     * customized runtime exception
     * @param cause
     */
    public WebPlusIntegrationException(Exception cause) {
        // Lets checked exceptions leave WebPlus code as runtime exceptions with the original kept
        // as the cause.
        super(cause);
    }

    /**
     * the contructor that just exception message
     * @param msg
     */
    public WebPlusIntegrationException(String msg) {
        super(msg);
    }

    /**
     * the contructor that contains nested exception to enable printStackTrace
     * @param msg
     * @param ex
     */
    public WebPlusIntegrationException(String msg , Throwable ex) {
        // Keeps a readable message alongside the underlying cause.
        super(msg , ex);
    }
}
