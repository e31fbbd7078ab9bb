package jcf.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 클래스패스의 app.properties 값을 읽는다. 파일은 처음 한 번만 읽으며, 없는 키나 파일은 null을 돌려준다.
 */
public class ApplicationProperty {

	private static final Properties properties = load();

	private static Properties load() {
		Properties props = new Properties();
		InputStream in = ApplicationProperty.class.getClassLoader().getResourceAsStream("app.properties");
		if (in != null) {
			try {
				props.load(in);
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException("app.properties can't be read", e);
			}
		}
		return props;
	}

	public static String get(String key) {
		return properties.getProperty(key);
	}
}
