package jcf.web;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChannelContextHolder {
	private static Log log = LogFactory.getLog(ChannelContextHolder.class);
	
	/**
	 * One context per thread. A pooled thread keeps its value until setContext, cleanUp or remove
	 * replaces it.
	 */
	private static ThreadLocal channelContextLocal = new ChannelContextLocal();
	
	/**
	 * ChannelContext를 반환하는 메서드
	 * @return ChannelContext 
	 */
	public static ChannelContext getContext() {
		ChannelContext channelContext = (ChannelContext)channelContextLocal.get();
		
		// Never returns null. A missing context is replaced by an empty ChannelContextImpl and
		// stored, and its request, response and translators stay null until set.
		if(channelContext == null) {
			if(log.isDebugEnabled()) {
				log.debug("ChannelContext was not initialized in the ChannelContextLocal, thus created new ChannelContext object.");
			}
			channelContext = new ChannelContextImpl();
			channelContextLocal.set(channelContext);
		}
		
		return channelContext;
	}

	/**
	 * channelContextLocal에 대입하는 ChannelContext를 설정하는 Setter 메서드
	 * @param channelContext
	 */
	public static void setContext(ChannelContext channelContext) {
		// Null is rejected here; clearing goes through cleanUp or remove.
		if(null == channelContext) {
			throw new MultiChannelException("ChannelContext couldn't be set by null.");
		}
		
		channelContextLocal.set(channelContext);
	}
	
	/**
	 * channelContextLocal 값을 Null로 대입하는 메서드
	 */
	public static void cleanUp() {
        channelContextLocal.set(null);
    }
	
	/**
	 * channelContextLocal을 Null로 대입하는 메서드
	 */
    public static void remove() {
        channelContextLocal.set(null);
    }
    
    /**
	 *  ChannelContextLocal 클래스 <p>
	 * 기본 구현체인 ThreadLocal 클래스만 사용
	 */
    private static class ChannelContextLocal extends ThreadLocal {
    	// 기본 생성자만 이용
    }
}
