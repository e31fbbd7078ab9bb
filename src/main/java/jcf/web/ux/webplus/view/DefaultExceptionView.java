/*
 * Fallback error view that writes any exception from the model as an XML dataset whose ErrorMsg is
 * the exception's message and whose ErrorCode is the default -1, with no message lookup.
 */
package jcf.web.ux.webplus.view;

import static jcf.web.ux.webplus.util.WebPlusConstant.ERROR_CODE_DEFAULT;
import static jcf.web.ux.webplus.util.WebPlusConstant.ERROR_CODE_KEY;
import static jcf.web.ux.webplus.util.WebPlusConstant.ERROR_MSG_KEY;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ux.webplus.WebPlusIntegrationException;
import jcf.xml.XmlUtil;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

public class DefaultExceptionView extends WebPlusView {
	private static final Logger log = LoggerFactory.getLogger(DefaultExceptionView.class);

	protected void renderMergedOutputModel(Map model, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The model's "exception" entry must be an Exception or absent; when absent, a Throwable
		// carrying a configuration-error message takes its place.
		Throwable exception = (Exception) model.get("exception");
		if (exception == null) {
			String message = "서버 설정 오류 - 에러 화면 표시를 위한 예외가 설정되지 않았습니다.";
			exception = new Throwable(message);
		}
		String errorMessage = exception.getMessage();
		if (errorMessage == null) {
			// Exceptions without a message report their short class name, e.g. a bare
			// java.lang.NullPointerException gives "NullPointerException".
			errorMessage = ClassUtils.getShortName(exception.getClass());
		}

		Element dataset = DocumentHelper.createElement("dataset");
		Element errorMsgKeyElement = dataset.addElement(ERROR_MSG_KEY);
		errorMsgKeyElement.setText(errorMessage);
		Element errorCodeKeyElement = dataset.addElement(ERROR_CODE_KEY);
		errorCodeKeyElement.setText(ERROR_CODE_DEFAULT);

		// The XML is serialized for logging only when debug is on, and a failure there is
		// swallowed so rendering still goes ahead.
		if (log.isDebugEnabled()) {
			try {
				log.debug("Document XML: \n" + dataset.asXML());
			} catch (Exception e) {
				log.debug("Error occured in logging document. The detail can be refered following stack trace.");
				e.printStackTrace();
			}
		}
		try {
			// Write failures reach the caller as WebPlusIntegrationException.
			XmlUtil.write(response, dataset);
		} catch (Exception e) {
			e.printStackTrace();
			throw new WebPlusIntegrationException("document should be written into response.");
		}
	}
}
