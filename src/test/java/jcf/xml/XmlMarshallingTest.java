/*
 * Round-trips beans, models, value objects, hash maps and collections through XmlMarshalController
 * and XmlUnmarshalController, and checks XmlUtil's request parsing and response writing. Model and
 * value classes such as Order and Code are found by element name in the package registered once
 * before the tests, so unmarshalling needs that registration first. The marshaller and
 * unmarshaller are plain instances per test; only the registered packages are static state.
 */
package jcf.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import jcf.web.ux.mybuilder.MybuilderChannelTest.Row;
import jcf.xml.marshaller.XmlMarshalController;
import jcf.xml.marshaller.model.CrudBean;
import jcf.xml.unmarshaller.XmlNodeName;
import jcf.xml.unmarshaller.XmlUnmarshalController;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class XmlMarshallingTest {

	private XmlMarshalController marshaller = new XmlMarshalController();
	private XmlUnmarshalController unmarshaller = new XmlUnmarshalController();

	@BeforeClass
	public static void registerPackages() {
		if (XmlNodeName.getModelPkgSize() == 0) {
			XmlNodeName.setModelPkgName("jcf.xml");
			XmlNodeName.setValuePkgName("jcf.xml");
		}
	}

	private Element parse(String xml) throws Exception {
		return DocumentHelper.parseText(xml).getRootElement();
	}

	@Test
	public void objectListRoundTrip() throws Exception {
		Row row = new Row();
		row.setName("pen");
		row.setQty(2);
		row.setDay(new SimpleDateFormat("yyyyMMddHHmmss").parse("20260131103000"));
		Element rows = marshaller.marshalObjectList(Arrays.asList(new Object[] { row }), "row");
		assertEquals("rows", rows.getName());
		assertEquals("20260131103000", rows.element("row").elementText("day"));
		assertEquals("2", rows.element("row").elementText("qty"));

		List back = unmarshaller.unmarshalObjectList(rows, Row.class);
		assertEquals(1, back.size());
		assertEquals("pen", ((Row) back.get(0)).getName());
		assertEquals(2, ((Row) back.get(0)).getQty());
		assertEquals(row.getDay(), ((Row) back.get(0)).getDay());
		// unmarshalObject fills the instance it is given instead of creating one.
		Row one = (Row) unmarshaller.unmarshalObject(marshaller.marshalObject(row, "row"), new Row());
		assertEquals("pen", one.getName());
	}

	@Test
	public void modelsFoundInRegisteredPackage() throws Exception {
		Order order = new Order();
		order.setOrderNo("A1");
		order.setAmount(3);
		order.setCrud(CrudBean.UPDATE);
		Element element = marshaller.marshalModel(order);
		assertEquals("order", element.getName());
		assertEquals("U", element.attributeValue("crud"));

		Order back = (Order) unmarshaller.unmarshalModel(element);
		assertEquals("A1", back.getOrderNo());
		assertEquals(3, back.getAmount());
		assertEquals("U", back.getCrud());
		// The element name "order" alone selects the Order class from the registered package.
		List orders = unmarshaller.unmarshalModelList(parse("<orders><order crud=\"C\"><orderNo>B2</orderNo></order></orders>"));
		assertEquals("B2", ((Order) orders.get(0)).getOrderNo());

		// The two orders point at each other, yet marshalling ends; the linked order is written as
		// a child element carrying crud "R".
		Order other = new Order();
		other.setNext(order);
		order.setNext(other);
		assertEquals("R", marshaller.marshalModel(order).element("order").attributeValue("crud"));
	}

	@Test
	public void voBeansFoundInRegisteredValuePackage() throws Exception {
		// A blank text value comes back as "%"; an element name with no class in the registered
		// package gives null.
		Code code = (Code) unmarshaller.unmarshalVO(parse("<code><code>A</code><label> </label></code>"));
		assertEquals("A", code.getCode());
		assertEquals("%", code.getLabel());
		List codes = unmarshaller.unmarshalVOList(parse("<codes><code><code>A</code></code><code><code>B</code></code></codes>"));
		assertEquals(2, codes.size());
		assertEquals("B", ((Code) codes.get(1)).getCode());
		assertNull(unmarshaller.unmarshalVO(parse("<unknown><code>A</code></unknown>")));

		// A key name added to the bean is written as the pk attribute.
		code.addKey("code");
		Element element = marshaller.marshalVO(code);
		assertEquals("code", element.attributeValue("pk"));
		assertEquals("A", element.elementText("code"));
	}

	@Test
	public void hashMapsAndCollections() throws Exception {
		HashMap map = new HashMap();
		map.put("user", "kim");
		HashMap child = new HashMap();
		child.put("city", "Seoul");
		map.put("address", child);
		Element element = marshaller.marshalHashMap("variable", map);
		assertEquals("R", element.attributeValue("crud"));
		assertEquals("Seoul", element.element("address").elementText("city"));

		HashMap back = unmarshaller.unmarshalHashMap(element);
		assertEquals("kim", back.get("user"));
		assertEquals("Seoul", ((HashMap) back.get("address")).get("city"));
		assertEquals("R", ((CrudBean) back.get("crudBean")).getCrud());

		List rows = new ArrayList();
		rows.add(map);
		Collection maps = unmarshaller.unmarshalHashMapList(marshaller.marshalCollection("rows", rows));
		assertEquals("kim", ((HashMap) maps.iterator().next()).get("user"));

		HashMap empty = new HashMap();
		empty.put("user", null);
		// The list alternates a row name and its rows; "emp" gives the container "emps", and a
		// null map value is written as empty text.
		Element temp = marshaller.marshalList(Arrays.asList(new Object[] { "emp", Arrays.asList(new Object[] { empty }) }), null);
		assertEquals("", temp.element("emps").element("emp").elementText("user"));
		HashMap single = new HashMap();
		single.put("items", rows);
		// A collection stored in a map survives the round trip as a one-element collection.
		assertEquals(1, ((Collection) unmarshaller.unmarshalHashMap(marshaller.marshalHashMap("variable", single)).get("items")).size());
		try {
			// An element that is not a VOBean makes marshalVOList throw a RuntimeException.
			marshaller.marshalVOList(Arrays.asList(new Object[] { "no VOBean" }));
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void xmlUtilReadsAndWrites() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setContentType("text/xml");
		request.setContent("<root><a>1</a></root>".getBytes("UTF-8"));
		Element root = XmlUtil.parser(request).getRootElement();
		assertEquals("1", root.elementText("a"));
		request.setContentType("text/plain");
		assertNull(XmlUtil.parser(request));

		MockHttpServletResponse response = new MockHttpServletResponse();
		XmlUtil.write(response, root.createCopy());
		assertEquals("text/xml", response.getContentType());
		assertEquals("1", parse(response.getContentAsString()).elementText("a"));
	}
}
