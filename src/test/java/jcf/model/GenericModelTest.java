/*
 * Checks that GenericModel.toGenericModel turns a bean into a map of its properties, and carries
 * over the entries of a plain Map.
 */
package jcf.model;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import jcf.web.data.json.JSONChannelTest.Item;

import org.junit.Test;

public class GenericModelTest {

	@Test
	public void beanAndMapBecomeModels() {
		Item item = new Item();
		item.setName("pen");
		item.setQty(2);
		GenericModel fromBean = GenericModel.toGenericModel(item);
		assertEquals("pen", fromBean.get("name"));
		// The int property comes back boxed as an Integer.
		assertEquals(new Integer(2), fromBean.get("qty"));
		assertEquals(2, fromBean.size());

		Map map = new HashMap();
		map.put("name", "ink");
		assertEquals("ink", GenericModel.toGenericModel(map).get("name"));
	}
}
