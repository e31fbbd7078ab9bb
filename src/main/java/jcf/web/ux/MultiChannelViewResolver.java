package jcf.web.ux;

import java.util.Locale;

import jcf.web.ChannelContextHolder;

import org.springframework.core.Ordered;
import org.springframework.web.context.support.WebApplicationObjectSupport;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;

/**
	 * <p>
 * Multi-Channel View 리졸버. ChannelContext정보를 보고 직접적으로 View를 분기 한다.
 * Multi-Channel Response 경우는 MultiChannelView로, 그렇지 않은 경우(Web/Wap)인 경우에는 JSP를 처리하기 위한 InternalResourceViewResolver를 사용한다. 
 * </p>
 */
public class MultiChannelViewResolver extends WebApplicationObjectSupport implements ViewResolver, Ordered {

	private MultiChannelView multiChannelView = new MultiChannelView();
	/**
	 * Integer.MAX_VALUE is Spring's lowest precedence, so other resolvers are consulted first
	 * unless an order is set.
	 */
	private int order = Integer.MAX_VALUE;

	/*
	 * (non-Javadoc)
	 * @see org.springframework.web.servlet.ViewResolver#resolveViewName(java.lang.String, java.util.Locale)
	 */
	public View resolveViewName(String viewName, Locale locale) throws Exception {
		
		// default to null
		View view = null;
		
		// The view name is ignored. Returning null when there is no response translator lets the
		// next resolver in the chain handle the name.
		if (ChannelContextHolder.getContext().getResponseTranslator() != null) {
			view = this.multiChannelView;
		}

		return view;
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.core.Ordered#getOrder()
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * @param order
	 */
	public void setOrder(int order) {
		this.order = order;
	}
	
}
