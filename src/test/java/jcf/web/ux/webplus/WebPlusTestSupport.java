/*
 * Helpers shared by the WebPlus tests: register the two XML controller beans as singletons in a
 * Spring context handed to SpringContextHolder, overwrite the WebPlusRequest request mode, and
 * parse a mock response body as UTF-8 XML.
 */
package jcf.web.ux.webplus;

import java.lang.reflect.Field;

import jcf.context.spring.SpringContextHolder;
import jcf.xml.marshaller.XmlMarshalController;
import jcf.xml.unmarshaller.XmlUnmarshalController;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The Spring beans the WebPlus classes look up, and the WebPlusRequest mode, which app.properties
 * fixes once per class load.
 */
public class WebPlusTestSupport {

	public static void registerXmlControllers() {
		StaticApplicationContext context = new StaticApplicationContext();
		context.registerSingleton("xmlMarshalController", XmlMarshalController.class);
		context.registerSingleton("xmlUnmarshalController", XmlUnmarshalController.class);
		new SpringContextHolder().setApplicationContext(context);
	}

	public static void setRequestMode(String mode) throws Exception {
		// The field is private and static, so it is set by reflection on the class (null target);
		// the change stays for every later test in the JVM until it is set again.
		Field field = WebPlusRequest.class.getDeclaredField("webplus_data_mode");
		field.setAccessible(true);
		field.set(null, mode);
	}

	public static Element answer(MockHttpServletResponse response) throws Exception {
		return DocumentHelper.parseText(new String(response.getContentAsByteArray(), "UTF-8")).getRootElement();
	}
}
