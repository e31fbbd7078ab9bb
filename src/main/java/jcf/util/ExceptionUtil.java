package jcf.util;

/**
 * <code>ExceptionUtil</code>. 웹 필터에서 빈으로부터 Cause 되어 발생한 예외 메시지를 가져오기 위해 사용
 */
public class ExceptionUtil {
    /**
     * <code>getRootCause</code>. 첨부된 exception의 최하위 원인 exception을 반환하는 메서드
     *
     * @param exception exception 객체
     * @return 최하위 원인 exception (원인이 없으면 입력 exception)
     */
    public static Throwable getRootCause(Throwable exception) {
        // Null input returns null, and an exception with no cause is its own root. With A caused
        // by B caused by C, the result is C.
        Throwable retException = exception;

        if (null == exception || null == exception.getCause()) {
            return retException;
        }

        Throwable currentCause = exception.getCause();
        while (currentCause.getCause() != null) {
            currentCause = currentCause.getCause();
        }
        retException = currentCause;

        return retException;
    }
}
