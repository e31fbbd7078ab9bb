package jcf.web.ux;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.OutChannel;

import org.springframework.validation.BindingResult;
import org.springframework.web.servlet.View;

/**
	 * <p>
 * Multi-Channel 전송을 위한 View.
 * 실질적으로 컨트롤러에서 수신 송신데이터에 대해 DataSet/Param 분리가 모두 끝났기 때문에
 * 채널 송신을 위한 issue만 담당한다.
 * </p>
 *
 */
public class MultiChannelView implements View {

	/*
	 * (non-Javadoc)
	 * @see org.springframework.web.servlet.View#getContentType()
	 */
	public String getContentType() {
		return null;
	}

	/* 
	 * @see org.springframework.web.servlet.View#render(java.util.Map, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void render(Map model, HttpServletRequest request, HttpServletResponse response) throws Exception {

		// get all keys
		Iterator keys = model.keySet().iterator();
		
		while(keys.hasNext()) {
			String key = (String) keys.next();
			Object value = model.get(key);

			// Strings and nulls are sent as variables, everything else as datasets. A null is sent
			// as a variable because its type cannot be told.
			if(value instanceof BindingResult) {	// Spring이 모델에 더한 바인딩 결과는 데이터가 아니다.
				continue;
			} else if(value instanceof String || null == value) {	// 등록처리가 Dataset타입이므로 String이면서 params에 들어있는 값이나 null 값은 param으로..
				OutChannel.setVariable(key, (String) value);
			} else {
				OutChannel.setDataSet(key, value);
			}
		}
		
		// Sent once, after every model entry has been registered.
		OutChannel.send();
		
	}
}
