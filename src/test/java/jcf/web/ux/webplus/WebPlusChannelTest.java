/*
 * Tests the XML channel provider in two request modes. In the default mode, rows arrive as
 * parallel parameter arrays with a "crud" column. In XML mode, the body is an XML document whose
 * elements are found by their ID attribute. setUp registers the XML controllers. tearDown restores
 * the default mode, a static setting that would otherwise leak into later tests, and resets the
 * channel context. Responses are parsed by answer(), which returns the dataset or variable
 * element.
 */
package jcf.web.ux.webplus;

import static jcf.web.ux.webplus.WebPlusTestSupport.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jcf.web.ChannelUtil;
import jcf.web.InChannel;
import jcf.web.OutChannel;
import jcf.web.ux.mybuilder.MybuilderChannelTest.Row;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class WebPlusChannelTest {

	private MockHttpServletResponse response = new MockHttpServletResponse();

	@Before
	public void setUp() {
		WebPlusTestSupport.registerXmlControllers();
	}

	@After
	public void tearDown() throws Exception {
		WebPlusTestSupport.setRequestMode(WebPlusRequest.WEBPLUS_DEFAULT_MODE);
		ChannelUtil.resetChannelContext();
	}

	private void init(MockHttpServletRequest request) {
		// Without this header support() would not accept the request and init would not run.
		request.addHeader("User-Agent", "WebPlus/3.4");
		WebPlusChannelProvider provider = new WebPlusChannelProvider();
		assertTrue(provider.support(request));
		provider.init(request, response);
	}

	@Test
	public void postParameterRowsAndAnswer() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/items");
		// Value i of every parameter forms row i, so these five arrays yield three rows. The crud
		// values C, U and D become INSERT, UPDATE and DELETE.
		request.addParameter("name", new String[] { "pen", "ink", "cap" });
		request.addParameter("qty", new String[] { "2", "5", "" });
		request.addParameter("rank", new String[] { "7", "", "1" });
		request.addParameter("price", new String[] { "1.50", "2", "3" });
		request.addParameter("crud", new String[] { "C", "U", "D" });
		init(request);
		List rows = InChannel.getDataSetList(Row.class, "row");
		assertEquals(3, rows.size());
		Row pen = (Row) rows.get(0);
		assertEquals("pen", pen.getName());
		assertEquals(2, pen.getQty());
		assertEquals(new Integer(7), pen.getRank());
		assertEquals(new BigDecimal("1.50"), pen.getPrice());
		assertEquals("INSERT", pen.getRowStatus());
		assertEquals("UPDATE", ((Row) rows.get(1)).getRowStatus());
		// In this mode an empty value for the Integer field leaves it null.
		assertNull(((Row) rows.get(1)).getRank());
		assertEquals("DELETE", ((Row) rows.get(2)).getRowStatus());
		assertEquals("pen", ((Row) InChannel.getDataSet(Row.class, "row")).getName());
		// Once a request carries crud rows, getVariable throws instead of returning parameter
		// values.
		try {
			InChannel.getVariable("name");
			fail("a request with crud rows has no variables");
		} catch (WebPlusIntegrationException expected) {
		}

		OutChannel.setDataSet("row", new LinkedList(rows.subList(0, 1)));
		// The slash in the name nests the value, so it appears as result/count inside the dataset
		// element. ErrorCode "0" and ErrorMsg "SUCCESS" are added by send().
		OutChannel.setVariable("result/count", "3");
		OutChannel.send();
		Element dataset = answer(response);
		assertEquals("pen", dataset.element("rows").element("row").elementText("name"));
		assertEquals("INSERT", dataset.element("rows").element("row").elementText("rowStatus"));
		assertEquals("3", dataset.element("result").elementText("count"));
		assertEquals("0", dataset.elementText("ErrorCode"));
		assertEquals("SUCCESS", dataset.elementText("ErrorMsg"));
	}

	@Test
	public void postParameterVariablesAndMessages() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/items");
		request.addParameter("user", "k%20im");
		init(request);
		Map variables = InChannel.getVariables();
		// getVariables URL-decodes values ("k%20im" becomes "k im"), while getVariable returns the
		// raw parameter.
		assertEquals("k im", variables.get("user"));
		assertEquals("k%20im", InChannel.getVariable("user"));
		try {
			// A plain name such as "user" has no record part, unlike "result/count", so it is
			// rejected.
			OutChannel.setVariable("user", "kim");
			fail("variables are record/field names");
		} catch (WebPlusIntegrationException expected) {
		}
		// error() answers with a variable element holding only ErrorCode and ErrorMsg.
		OutChannel.error("E1", "no stock");
		Element variable = answer(response);
		assertEquals("variable", variable.getName());
		assertEquals("E1", variable.elementText("ErrorCode"));
		assertEquals("no stock", variable.elementText("ErrorMsg"));
	}

	@Test
	public void inputstreamXmlModeLooksUpById() throws Exception {
		// In XML mode, "row" yields the two row children of the ID="rows" container, "one" matches
		// a standalone row by its ID, and the user variable is found by ID in the variable
		// element.
		WebPlusTestSupport.setRequestMode(WebPlusRequest.WEBPLUS_XML_MODE);
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/items");
		request.setContentType("text/xml; charset=UTF-8");
		request.setContent(("<root><rows ID=\"rows\"><row crud=\"C\"><name>pen</name><qty>2</qty><day>20260131</day></row>"
				+ "<row crud=\"U\"><name>ink</name><qty>5</qty></row></rows>"
				+ "<row ID=\"one\" crud=\"R\"><name>cap</name><price>1.5</price></row>"
				+ "<variable ID=\"variable\"><user ID=\"user\">kim</user></variable></root>").getBytes("UTF-8"));
		init(request);
		List rows = InChannel.getDataSetList(Row.class, "row");
		assertEquals(2, rows.size());
		assertEquals("ink", ((Row) rows.get(1)).getName());
		assertEquals(2, ((Row) rows.get(0)).getQty());
		// In this mode day is read with the compact "yyyyMMdd" pattern.
		assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").parse("20260131"), ((Row) rows.get(0)).getDay());
		Row one = (Row) InChannel.getDataSet(Row.class, "one");
		assertEquals(new BigDecimal("1.5"), one.getPrice());
		assertEquals("kim", InChannel.getVariables().get("user"));
		assertEquals("kim", InChannel.getVariable("user"));
		assertNull(InChannel.getVariable("absent"));
	}

	@Test
	public void inputstreamXmlModeReadsBodiesOfUnknownLength() throws Exception {
		WebPlusTestSupport.setRequestMode(WebPlusRequest.WEBPLUS_XML_MODE);
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/items") {
			// A length of -1 means unknown size, so the body must be read through to its end
			// rather than by a declared length.
			public int getContentLength() {
				return -1;
			}
		};
		request.setContentType("text/xml");
		request.setContent("<root><rows ID=\"rows\"><row crud=\"C\"><name>pen</name></row></rows></root>".getBytes("UTF-8"));
		init(request);
		assertEquals("pen", ((Row) InChannel.getDataSetList(Row.class, "row").get(0)).getName());
		// With no variable element, the variables map is empty and lookups return null instead of
		// failing.
		assertEquals(0, InChannel.getVariables().size());
		assertNull(InChannel.getVariable("user"));
	}
}
