/*
 * Struts2 result that reports an action's exception through OutChannel.error with code "-1",
 * sending the root cause's text.
 */
package jcf.web.struts2.result;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;
import com.opensymphony.xwork2.interceptor.ExceptionHolder;

import jcf.util.ExceptionUtil;
import jcf.web.OutChannel;

public class ChannelErrorResult  implements Result {


	public void execute(ActionInvocation invocation) throws Exception{		
		
		try{
			
		    // The popped object is removed from the stack; if it is not an ExceptionHolder the
		    // cast throws, and the catch reports that error instead.
		    Object obj = invocation.getStack().pop();
		    
		    ExceptionHolder eh =	(ExceptionHolder) obj;			
		    Exception e = eh.getException();						
		    
		    OutChannel.error("-1",ExceptionUtil.getRootCause(e).toString());
			
		}catch(Exception e){
			
			e.printStackTrace();
			
			OutChannel.error("-1","예외 처리중 문제가 발생하였습니다. :" +
					System.getProperty("line.separator")+
					ExceptionUtil.getRootCause(e).toString());
			
		}	
		
	}

}
