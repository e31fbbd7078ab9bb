package jcf.web;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ChannelUtil
 */
public class ChannelUtil {
	
	private static Log LOG = LogFactory.getLog(ChannelUtil.class);
	
	/**
	 * 현재 ChannelContext를 반환하는 메서드. 
	 * ChannelContext가 null인 경우와 Channel Context가 적절히 준비되지 않은 경우 오류 발생
	 * @return ChannelContext
	 */
	public static ChannelContext getChannelContext() {
		ChannelContext channelContext = ChannelContextHolder.getContext();
		if(channelContext == null) {
            throw new MultiChannelException("ChannelContext is null. Channel Context was not prepared properly. Please check the configuration.");
		}
		
		return channelContext;
	}
	
	/**
	 * ChannelContext를 설정하는 메서드
	 * @param channelContext
	 */
	public static void setChannelContext(ChannelContext channelContext) {
		// A null argument is rejected by ChannelContextHolder with MultiChannelException.
		ChannelContextHolder.setContext(channelContext);
	}
	
	/**
	 * ChannelContext를 Null로 대입하는 메서드
	 */
	public static void resetChannelContext() {
		// This clears only the current thread's context. The next getChannelContext call on that
		// thread creates a new empty one.
		ChannelContextHolder.remove();
	}
}
