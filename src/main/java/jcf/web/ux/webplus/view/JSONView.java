package jcf.web.ux.webplus.view;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.validation.BindingResult;
import org.springframework.web.servlet.view.AbstractView;

/**
 * JSON 방식으로 결과의 묘화를 담당하는 View 클래스
 * 
 */
public class JSONView extends AbstractView {
	/**
	 * Writes the model as one JSON object through json-lib, as JSONResponse does. Spring's binding
	 * results in the model are not data and are left out.
	 */
	protected void renderMergedOutputModel(Map model, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		for (Iterator keys = model.keySet().iterator(); keys.hasNext();) {
			String key = (String) keys.next();
			if (!(model.get(key) instanceof BindingResult)) {
				json.put(key, model.get(key));
			}
		}
		response.setContentType("application/json;charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.print(json.toString());
		out.flush();
	}
}
