/*
 * Renders a MessageException from the model as an XML dataset of ErrorMsg and ErrorCode. The
 * exception's message serves as a message code. It is resolved with its arguments through the
 * injected MessageSource in the request's locale, and the code is always the default -1. Spring
 * must call setMessageSource before rendering, since the accessor is used without a null check.
 */
package jcf.web.ux.webplus.view;

import static jcf.web.ux.webplus.util.WebPlusConstant.ERROR_CODE_DEFAULT;
import static jcf.web.ux.webplus.util.WebPlusConstant.ERROR_CODE_KEY;
import static jcf.web.ux.webplus.util.WebPlusConstant.ERROR_MSG_KEY;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.exception.MessageException;
import jcf.web.ux.webplus.WebPlusIntegrationException;
import jcf.xml.XmlUtil;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.web.servlet.support.RequestContext;

/**
 * {@link MessageException}과 매핑된 화면을 묘화하는 view 클래스
 * 
 */
public class BusinessExceptionView extends WebPlusView implements MessageSourceAware {
	private static final Logger log = LoggerFactory.getLogger(BusinessExceptionView.class);
	private MessageSourceAccessor messageSource;

	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = new MessageSourceAccessor(messageSource);
	}

	protected void renderMergedOutputModel(Map model, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The exception is read under the model key "exception"; a value of another type fails
		// this cast.
		MessageException messageException = (MessageException) model.get("exception");
		if (messageException == null) {
			// The error dataset then carries this configuration error as its message.
			messageException = new MessageException("서버 설정 오류 - 에러 화면 표시를 위한 예외가 설정되지 않았습니다.", null);
		}

		Element dataset = DocumentHelper.createElement("dataset");
		Element errorMsgKeyElement = dataset.addElement(ERROR_MSG_KEY);
		// Unresolved codes fall back to the raw message. A message "order.missing" with no bundle
		// entry is shown as "order.missing", while a defined entry gets its {0}-style placeholders
		// filled from getArgs().
		errorMsgKeyElement.setText(messageSource.getMessage(messageException.getMessage(), messageException.getArgs(), messageException.getMessage(),
				new RequestContext(request, model).getLocale()));
		Element errorCodeKeyElement = dataset.addElement(ERROR_CODE_KEY);
		errorCodeKeyElement.setText(ERROR_CODE_DEFAULT);
		if (log.isDebugEnabled()) {
			try {
				log.debug("Document XML: \n" + dataset.asXML());
			} catch (Exception e) {
				log.debug("Error occured in logging document. The detail can be refered following stack trace.");
				e.printStackTrace();
			}
		}
		// Any write failure reaches the caller as WebPlusIntegrationException; the original
		// exception is only printed.
		try {
			XmlUtil.write(response, dataset);
		} catch (Exception e) {
			e.printStackTrace();
			throw new WebPlusIntegrationException("document should be written into response.");
		}
	}

}
