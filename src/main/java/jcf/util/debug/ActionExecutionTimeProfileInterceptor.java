package jcf.util.debug;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ActionProxy;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <code>ActionExecutionTimeProfileInterceptor</code>. Core Struts2 Interceptor로 
 * 액션 및 작업 실행 소요 시간을 계측하기 위한 목적으로 사용되는 클래스 <p> 
 * debug로그가 true로 되어있는 경우, 로그를 반환하는 intercept 메서드 개체 수행
 */
public class ActionExecutionTimeProfileInterceptor extends AbstractInterceptor {

    private static Log log = LogFactory.getLog(ActionExecutionTimeProfileInterceptor.class);

    /**
     * <code>intercept</code>. 디버그 로그가 출력 가능한 상태인 경우, 로그를 반환하는 메서드
     */
    public String intercept(ActionInvocation invocation) throws Exception {
        // Timing runs only when debug logging is on; otherwise the action is invoked directly.
        if (log.isDebugEnabled()) {
	        long	startTime = System.currentTimeMillis();
	        String	resultCode = invocation.invoke();
	        ActionProxy	proxy = invocation.getProxy();
	
	        // The time covers invoke(), meaning the rest of the stack and the action, e.g. 1200 to
	        // 1450 logs 250ms. Nothing is logged if invoke() throws.
	        log.debug("[Execution time] " + 
	                proxy.getAction().getClass().getName() + "." + proxy.getMethod() + 
	                " - " + (System.currentTimeMillis() - startTime) + "ms");
	
	        return resultCode;
        }

        return invocation.invoke();
    }
}
