package example;

import java.util.Map;

import jcf.web.ux.mybuilder.AfterValueObjectSetInterceptor;

/**
 * MyBuilder: runs after each row is read into an Item and upper-cases its name.
 */
public class NameUpperCaseInterceptor implements AfterValueObjectSetInterceptor {

	public void doIntercept(Object vo, String[] colNames, Map fieldMap) {
		Item item = (Item) vo;
		item.setName(item.getName().toUpperCase());
	}
}
