package jcf.web.ux.webplus.view;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.AbstractView;

/**
 * JSON 방식으로 결과의 묘화를 담당하는 View 클래스
 * 
 */
public class JSONView extends AbstractView {
	/**
	 * Writes no body; the model is ignored.
	 */
	protected void renderMergedOutputModel(Map model, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// 현재는 아무것도 출력하지 않는다.
	}
}
