/*
 * Exercises the MiPlatform channel. MESSAGE is a platform XML request with one variable and a rows
 * dataset holding an inserted, an updated and a deleted row. init asserts that
 * MiplatformChannelProvider supports the request built by request, then lets it set up the channel
 * context writing into the shared response; tearDown resets it after each test. Answers are read
 * back with dom4j through answer and variable, or with PlatformXml directly. The last two tests
 * run the Struts dispatcher on an action path and on a page whose servlet throws.
 */
package jcf.web.ux.miplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ChannelContextHolder;
import jcf.web.ChannelUtil;
import jcf.web.InChannel;
import jcf.web.OutChannel;
import jcf.web.data.json.JSONChannelTest.Item;
import jcf.web.struts2.StrutsChannelTest;
import jcf.web.ux.mybuilder.MybuilderChannelTest.Row;
import jcf.ui.miplatform.ResultItem;
import jcf.util.metadata.MetadataAwareList;
import jcf.util.metadata.ResultSetMetadataHolder;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.PlatformData;
import com.tobesoft.platform.data.PlatformXml;

public class MiplatformChannelTest {

	/**
	 * The update row leaves qty empty and has no price or day cell; the deleted row sits in its
	 * own deleted element instead of a row element.
	 */
	public static final String MESSAGE = "<platform><variable id=\"user\">kim</variable>"
			+ "<dataset id=\"rows\"><column id=\"name\" type=\"1\"/><column id=\"rowStatus\" type=\"1\"/><column id=\"qty\" type=\"2\"/>"
			+ "<column id=\"price\" type=\"4\"/><column id=\"day\" type=\"8\"/>"
			+ "<row status=\"insert\"><cell id=\"name\">pen</cell><cell id=\"qty\">2</cell><cell id=\"price\">1.5</cell><cell id=\"day\">20260131</cell></row>"
			+ "<row status=\"update\"><cell id=\"name\">ink</cell><cell id=\"qty\"></cell></row>"
			+ "<deleted><cell id=\"name\">cap</cell><cell id=\"qty\">7</cell></deleted></dataset></platform>";

	private MockHttpServletResponse response = new MockHttpServletResponse();

	@After
	public void tearDown() {
		ChannelUtil.resetChannelContext();
	}

	public static MockHttpServletRequest request(String body) throws Exception {
		// The echo action's path is also set as the servlet path, so the same request works
		// through the Struts dispatcher.
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/struts/echo.action");
		request.setServletPath("/struts/echo.action");
		request.addHeader("User-Agent", "MiPlatform 3.3");
		request.setContentType("text/xml");
		request.setContent(body.getBytes("UTF-8"));
		return request;
	}

	static Element answer(MockHttpServletResponse response) throws Exception {
		// The bytes are decoded as UTF-8 explicitly instead of going through the mock's character
		// encoding.
		return DocumentHelper.parseText(new String(response.getContentAsByteArray(), "UTF-8")).getRootElement();
	}

	static String variable(Element platform, String id) throws Exception {
		// The element is serialized back to XML and parsed again with PlatformXml, so variables
		// are read as the platform library reads them.
		return PlatformXml.read(new java.io.StringReader(platform.asXML())).getVariableList().getValueAsString(id);
	}

	private void init(MockHttpServletRequest request) {
		MiplatformChannelProvider provider = new MiplatformChannelProvider();
		// Asserting support first makes a request the provider would refuse fail here, not later
		// in init.
		assertTrue(provider.support(request));
		provider.init(request, response);
	}

	@Test
	public void readsDeletedRowsFirstThenCurrentRows() throws Exception {
		init(request(MESSAGE));
		// Deleted rows come first, so cap is row 0, followed by pen and ink.
		List rows = InChannel.getDataSetList(Row.class, "rows");
		assertEquals(3, rows.size());
		Row cap = (Row) rows.get(0);
		assertEquals("DELETE", cap.getRowStatus());
		assertEquals(7, cap.getQty());
		Row pen = (Row) rows.get(1);
		assertEquals("INSERT", pen.getRowStatus());
		assertEquals(2, pen.getQty());
		// With a Row bean as target, price arrives as a BigDecimal.
		assertEquals(new BigDecimal("1.5"), pen.getPrice());
		assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").parse("20260131"), pen.getDay());
		Row ink = (Row) rows.get(2);
		assertEquals("UPDATE", ink.getRowStatus());
		assertEquals(0, ink.getQty());
		assertNull(ink.getPrice());
		// getDataSet returns the first row, which is the deleted cap.
		assertEquals("cap", ((Row) InChannel.getDataSet(Row.class, "rows")).getName());
		assertNull(InChannel.getDataSetList(Row.class, "missing"));
		assertEquals("kim", InChannel.getVariable("user"));
		// Only user counts as a variable; the dataset is not among them.
		assertEquals(1, InChannel.getVariables().size());
	}

	@Test
	public void mapRowsTakeEachColumnsOwnType() throws Exception {
		init(request(MESSAGE));
		// Index 1 is pen because deleted rows come first; with Map as target, each value takes its
		// column's type: Integer, Double and Date.
		Map pen = (Map) InChannel.getDataSetList(Map.class, "rows").get(1);
		assertEquals("INSERT", pen.get("rowStatus"));
		assertEquals(new Integer(2), pen.get("qty"));
		assertEquals(new Double(1.5), pen.get("price"));
		assertTrue(pen.get("day") instanceof java.util.Date);
	}

	@Test
	public void sendsBeansListsAndMetadataAwareLists() throws Exception {
		init(request("<platform/>"));
		assertEquals(0, InChannel.getVariables().size());
		Item item = new Item();
		item.setName("pen");
		item.setQty(2);
		// Metadata for two columns, a VARCHAR code and a BLOB bytes column, so the map row is sent
		// with a 60-byte array in its binary column.
		ResultSetMetadataHolder holder = new ResultSetMetadataHolder(2);
		holder.setColumnName("code", 1);
		holder.setColumnType(Types.VARCHAR, 1);
		holder.setColumnDisplaySize(5, 1);
		holder.setColumnName("bytes", 2);
		holder.setColumnType(Types.BLOB, 2);
		holder.setColumnDisplaySize(100, 2);
		Map row = new java.util.HashMap();
		row.put("code", "A");
		row.put("bytes", new byte[60]);
		MetadataAwareList codes = new MetadataAwareList(new ArrayList(Arrays.asList(new Object[] { row })));
		codes.setMetadata(holder);
		OutChannel.setDataSet("items", Arrays.asList(new Object[] { item }));
		OutChannel.setDataSet("one", item);
		OutChannel.setDataSet("codes", codes);
		// An in-memory H2 database only supplies a real ResultSet for ResultItem; the connection
		// is closed once setValue has read it.
		java.sql.Connection connection = java.sql.DriverManager.getConnection("jdbc:h2:mem:channel");
		ResultItem result = new ResultItem();
		result.setValue(connection.createStatement().executeQuery("SELECT 'cup' AS label, 3 AS qty"), 0, ResultItem.NOTRIM, ResultItem.NOTRIM);
		connection.close();
		OutChannel.setDataSet("result", result);
		OutChannel.setVariable("user", "kim");
		OutChannel.send();

		PlatformData data = PlatformXml.read(new java.io.StringReader(new String(response.getContentAsByteArray(), "UTF-8")));
		// A successful send is expected to add ErrorCode 0 beside the variable user.
		assertEquals("0", data.getVariableList().getValueAsString("ErrorCode"));
		assertEquals("kim", data.getVariableList().getValueAsString("user"));
		Dataset items = data.getDataset("items");
		assertEquals("pen", items.getColumn(0, "name").getString());
		// qty is read back as a currency value and compared as an int.
		assertEquals(2, items.getColumn(0, "qty").getCurrency().intValue());
		assertEquals("pen", data.getDataset("one").getColumn(0, "name").getString());
		assertEquals("cup", data.getDataset("result").getColumn(0, "label").getString());
		Dataset codeSet = data.getDataset("codes");
		// The bytes column keeps its type code through the answer, and its 60 zero bytes come back
		// unchanged.
		assertEquals((short) 9, codeSet.getColumnInfo(1).getColumnType());
		assertArrayEquals(new byte[60], codeSet.getColumn(0, "bytes").getBinary());
		// The answer's text contains CRLF line breaks.
		assertTrue(response.getContentAsString().contains("\r\n"));
	}

	@Test
	public void successAndErrorSendMessageVariables() throws Exception {
		init(request("<platform/>"));
		OutChannel.error("E1", "no stock");
		Element platform = answer(response);
		// error writes its code and message as the ErrorCode and ErrorMsg variables.
		assertEquals("E1", variable(platform, "ErrorCode"));
		assertEquals("no stock", variable(platform, "ErrorMsg"));

		// A new response so that the success answer is parsed alone; success also puts its message
		// in ErrorMsg.
		response = new MockHttpServletResponse();
		init(request("<platform/>"));
		OutChannel.success("saved");
		assertEquals("saved", variable(answer(response), "ErrorMsg"));
	}

	@Test
	public void strutsDispatcherSetsTheChannel() throws Exception {
		StrutsChannelTest.dispatch(new MiplatformChannelIntegrationFilterDispatcher(), request(MESSAGE), response);
		Element platform = answer(response);
		assertEquals("kim", variable(platform, "user"));
		// The echo action returns the variable user, and count 1 because it is the only variable.
		assertEquals("1", variable(platform, "count"));
	}

	@Test
	public void strutsDispatcherClearsTheChannelWhenTheChainThrows() throws Exception {
		MockHttpServletRequest request = request(MESSAGE);
		// A servlet path outside the action paths makes the dispatcher pass the request down the
		// chain to the servlet, which throws.
		request.setServletPath("/page.jsp");
		Filter dispatcher = new MiplatformChannelIntegrationFilterDispatcher();
		dispatcher.init(new MockFilterConfig(new MockServletContext()));
		try {
			dispatcher.doFilter(request, response, new MockFilterChain(new HttpServlet() {
				protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException {
					throw new ServletException("page failed");
				}
			}));
			fail();
		} catch (ServletException expected) {
		} finally {
			dispatcher.destroy();
		}
		// After the exception no request translator is left in the holder, so the dispatcher
		// clears the channel on the failure path too.
		assertNull(ChannelContextHolder.getContext().getRequestTranslator());
	}
}
