/*
 * Renders a Spring DataAccessException from the model as an XML dataset of ErrorMsg and ErrorCode.
 * Three known subtypes map to fixed message keys resolved through the injected MessageSource. For
 * any other exception the cause chain is searched for a JDBC SQLException, whose message, SQL
 * state and vendor code are reported. Failing that, the exception's own message is used.
 */
package jcf.web.ux.webplus.view;

import static jcf.web.ux.webplus.util.WebPlusConstant.ERROR_CODE_KEY;
import static jcf.web.ux.webplus.util.WebPlusConstant.ERROR_MSG_KEY;

import com.ibatis.common.jdbc.exception.NestedSQLException;

import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ux.webplus.WebPlusIntegrationException;
import jcf.xml.XmlUtil;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.InvalidResultSetAccessException;

public class DataAccessExceptionView extends WebPlusView implements MessageSourceAware {
	private static final Logger log = LoggerFactory.getLogger(DataAccessExceptionView.class);
	private MessageSourceAccessor messageSource;

	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = new MessageSourceAccessor(messageSource);
	}

	protected void renderMergedOutputModel(Map model, HttpServletRequest request, HttpServletResponse response) throws Exception {
		DataAccessException exception = (DataAccessException) model.get("exception");
		if (exception == null) {
			// DataAccessException is abstract, hence the anonymous subclass; it has no cause, so
			// it ends in the plain-message branch below.
			exception = new DataAccessException("서버 설정 오류 - 에러 화면 표시를 위한 예외가 설정되지 않았습니다.") {
				private static final long serialVersionUID = 1L;
			};
		}

		Element dataset = DocumentHelper.createElement("dataset");
		Element errorMsgKeyElement = dataset.addElement(ERROR_MSG_KEY);
		// ErrorCode starts empty and only the SQLException branch fills it, so the three mapped
		// subtypes and the plain-message fallback send an empty code.
		Element errorCodeKeyElement = dataset.addElement(ERROR_CODE_KEY);

		if (exception instanceof DataIntegrityViolationException) {
			// These lookups pass no locale, so the accessor's default locale applies rather than
			// the request's.
			errorMsgKeyElement.setText(messageSource.getMessage("exception.DataIntegrityViolationException"));
		} else if (exception instanceof InvalidResultSetAccessException) {
				errorMsgKeyElement.setText(messageSource.getMessage("exception.InvalidResultSetAccessException"));
		} else if (exception instanceof IncorrectResultSizeDataAccessException) {
			errorMsgKeyElement.setText(messageSource.getMessage("exception.IncorrectResultSizeDataAccessException"));
		} else {
			SQLException sqlException = getSqlException(exception);
			if (sqlException != null) {
				// For an SQLException with message "table not found", state "42S02" and vendor
				// code 1234, ErrorMsg becomes the prefix, "table not found", a newline and
				// "42S02", and ErrorCode becomes "1234".
				errorMsgKeyElement.setText("SQL 오류 - " + sqlException.getMessage() + "\n" + sqlException.getSQLState());
				errorCodeKeyElement.setText(String.valueOf(sqlException.getErrorCode()));
			} else {
				errorMsgKeyElement.setText(exception.getMessage());
			}
		}

		if (log.isDebugEnabled()) {
			try {
				log.debug("Document XML: \n" + dataset.asXML());
			} catch (Exception e) {
				log.debug("Error occured in logging document. The detail can be refered following stack trace.");
				e.printStackTrace();
			}
		}
		try {
			XmlUtil.write(response, dataset);
		} catch (Exception e) {
			e.printStackTrace();
			throw new WebPlusIntegrationException("document should be written into response.");
		}
	}

	/**
	 * Walks the cause chain starting at e's cause, so e itself is never returned, and yields the
	 * first SQLException that is not an iBATIS NestedSQLException, or null when the chain ends. A
	 * NestedSQLException is stepped through, so DataAccessException -> NestedSQLException ->
	 * SQLException yields the innermost one.
	 */
	private SQLException getSqlException(Throwable e) {
		if (e.getCause() == null)
			return null;
		if (e.getCause() instanceof SQLException) {
			if (!(e.getCause() instanceof NestedSQLException)) {
				return (SQLException) e.getCause();
			}
		}
		return getSqlException(e.getCause());
	}
}
