/*
 * Tests the XPlatform channel end to end on mock HTTP objects: init builds an XPlatform-style
 * POST, lets XPlatformChannelProvider accept it and bind request and response to the channel
 * context, and then InChannel, OutChannel, XPlatformArgumentResolver and XPlatformResponse are
 * checked against it. Incoming rows are read as beans, maps and MultiDataSetDto, and outgoing
 * datasets and variables are parsed back with XPlatformXml through answer. The response field and
 * the channel context are shared state: tearDown resets the context, and tests that send twice
 * replace the response.
 */
package jcf.web.ux.xplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jcf.util.metadata.MetadataAwareList;
import jcf.util.metadata.ResultSetMetadataHolder;
import jcf.web.ChannelUtil;
import jcf.web.InChannel;
import jcf.web.OutChannel;
import jcf.web.ux.MultiDataSetDto;
import jcf.web.ux.mybuilder.MybuilderChannelTest.Row;

import org.dom4j.io.SAXReader;
import org.junit.After;
import org.junit.Test;
import org.springframework.core.MethodParameter;
import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.support.WebArgumentResolver;
import org.springframework.web.context.request.ServletWebRequest;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.XPlatformXml;

public class XPlatformChannelTest {

	/**
	 * One variable and a table "rows" with five typed fields: an inserted record, an updated
	 * record with its original values, a normal record whose qty cell is empty, and one removed
	 * row.
	 */
	static final String MESSAGE = "<xplatform><var name=\"user\">kim</var><table name=\"rows\">"
			+ "<field name=\"name\" type=\"2\"/><field name=\"qty\" type=\"3\"/><field name=\"total\" type=\"5\"/>"
			+ "<field name=\"price\" type=\"7\"/><field name=\"day\" type=\"9\"/>"
			+ "<record type=\"inserted\"><value field=\"name\">pen</value><value field=\"qty\">2</value><value field=\"total\">9000000000</value>"
			+ "<value field=\"price\">1.50</value><value field=\"day\">20260131</value></record>"
			+ "<record type=\"updated\"><value field=\"name\">ink</value><value field=\"qty\">5</value>"
			+ "<original><value field=\"name\">ink</value><value field=\"qty\">4</value></original></record>"
			+ "<record type=\"normal\"><value field=\"name\">cup</value><value field=\"qty\"></value></record>"
			+ "<removed><value field=\"name\">cap</value><value field=\"qty\">1</value></removed></table></xplatform>";

	/**
	 * Replaced in messagesAndSendHelpers so that the second answer() parses only the second send.
	 */
	private MockHttpServletResponse response = new MockHttpServletResponse();

	@After
	public void tearDown() {
		ChannelUtil.resetChannelContext();
	}

	/**
	 * Must run before any InChannel or OutChannel call, since provider.init is what binds this
	 * request and the shared response to the channel context; the assertTrue shows the XPLATFORM
	 * user agent plus text/xml body is accepted.
	 */
	private MockHttpServletRequest init(String body) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/rows");
		request.addHeader("User-Agent", "Mozilla XPLATFORM");
		request.setContentType("text/xml");
		request.setContent(body.getBytes("UTF-8"));
		XPlatformChannelProvider provider = new XPlatformChannelProvider();
		assertTrue(provider.support(request));
		provider.init(request, response);
		return request;
	}

	private PlatformData answer() throws Exception {
		return XPlatformXml.read(new SAXReader().read(new StringReader(new String(response.getContentAsByteArray(), "UTF-8"))));
	}

	@Test
	public void readsRemovedRowsFirstThenCurrentRowsByType() throws Exception {
		init(MESSAGE);
		List rows = InChannel.getDataSetList(Row.class, "rows");
		assertEquals(4, rows.size());
		assertEquals("DELETE", ((Row) rows.get(0)).getRowStatus());
		assertEquals(1, ((Row) rows.get(0)).getQty());
		Row pen = (Row) rows.get(1);
		assertEquals("INSERT", pen.getRowStatus());
		assertEquals(2, pen.getQty());
		assertEquals(new Long(9000000000L), pen.getTotal());
		assertEquals(new BigDecimal("1.50"), pen.getPrice());
		assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").parse("20260131"), pen.getDay());
		assertEquals("UPDATE", ((Row) rows.get(2)).getRowStatus());
		Row cup = (Row) rows.get(3);
		assertEquals("NORMAL", cup.getRowStatus());
		assertEquals("cup", cup.getName());
		assertEquals(0, cup.getQty());
		assertNull(cup.getPrice());
		// The single-row read returns the first row of the list, which is the removed row "cap".
		assertEquals("cap", ((Row) InChannel.getDataSet(Row.class, "rows")).getName());

		// Index 2 is the updated record, so the map holds its current qty 5 and not the original
		// 4, plus a rowStatus entry.
		Map ink = (Map) InChannel.getDataSetList(Map.class, "rows").get(2);
		assertEquals(new Integer(5), ink.get("qty"));
		assertEquals("UPDATE", ink.get("rowStatus"));
		assertNull(InChannel.getDataSetList(Row.class, "missing"));
	}

	@Test
	public void multiDataSetDtoKeepsRowGroupsApart() throws Exception {
		init(MESSAGE);
		MultiDataSetDto dto = (MultiDataSetDto) InChannel.getDataSet(MultiDataSetDto.class, "rows");
		assertEquals("pen", dto.getInsertDataSet().get(0).get("name"));
		assertEquals(new Integer(5), dto.getUpdataDataSet().get(0).get("qty"));
		assertEquals("cap", dto.getDeleteDataSet().get(0).get("name"));
		assertEquals(3, dto.getOrgDataSet().size());
		assertNull(dto.getOrgDataSet().get(0).get("name"));
		assertEquals(new Integer(4), dto.getOrgDataSet().get(1).get("qty"));
		assertEquals("cup", dto.getOrgDataSet().get(2).get("name"));
	}

	@Test
	public void unknownRowTypeIsRejected() throws Exception {
		// Turning the normal record into an unknown type makes the whole read fail with
		// XPlatformIntegrationException.
		init(MESSAGE.replace("type=\"normal\"", "type=\"moved\""));
		try {
			InChannel.getDataSetList(Row.class, "rows");
			fail();
		} catch (XPlatformIntegrationException expected) {
		}
	}

	@Test
	public void variablesFallBackToHttpParameters() throws Exception {
		init(MESSAGE);
		assertEquals("kim", InChannel.getVariable("user"));
		assertEquals(1, InChannel.getVariables().size());
		ChannelUtil.resetChannelContext();
		MockHttpServletRequest request = init("");
		request.setParameter("_mci_agent", "xplatform");
		request.setParameter("user", "lee");
		Map variables = InChannel.getVariables();
		assertEquals(1, variables.size());
		assertEquals("lee", variables.get("user"));
	}

	/**
	 * No test body; its signature supplies the MethodParameter objects for the resolver test.
	 */
	public void handler(List<Row> rows, Map param, String user, Row one, MultiDataSetDto changes, @RequestParam("user") String who) {
	}

	@Test
	public void argumentResolverAnswersXPlatformRequestsOnly() throws Exception {
		// Renames the table to "changes" and appends a copy of the original "rows" table, so the
		// message carries both datasets the handler's parameter names ask for.
		MockHttpServletRequest request = init(MESSAGE.replace("name=\"rows\"", "name=\"changes\"") .replace("</xplatform>",
				MESSAGE.substring(MESSAGE.indexOf("<table"), MESSAGE.indexOf("</xplatform>")) + "</xplatform>"));
		WebArgumentResolver resolver = new XPlatformArgumentResolver();
		ServletWebRequest webRequest = new ServletWebRequest(request);
		Object[] values = new Object[6];
		for (int i = 0; i < 6; i++) {
			MethodParameter parameter = new MethodParameter(getClass().getMethod("handler", new Class[] { List.class, Map.class,
					String.class, Row.class, MultiDataSetDto.class, String.class }), i);
			// Names are read from the class's local variable table, so resolution by name (rows,
			// user, one, changes) needs the test compiled with debug info.
			parameter.initParameterNameDiscovery(new LocalVariableTableParameterNameDiscoverer());
			values[i] = resolver.resolveArgument(parameter, webRequest);
		}
		// Expected: the "rows" list has 4 rows, the Map gets the variables, the String gets the
		// user variable, "one" matches no dataset yet yields an empty Row, "changes" gives one
		// inserted row, and @RequestParam("user") reads the same variable.
		assertEquals(4, ((List) values[0]).size());
		assertEquals("kim", ((Map) values[1]).get("user"));
		assertEquals("kim", values[2]);
		assertNull(((Row) values[3]).getName());
		assertEquals(1, ((MultiDataSetDto) values[4]).getInsertDataSet().size());
		assertEquals("kim", values[5]);

		// Once the context is reset the request no longer counts as XPlatform, so the resolver
		// answers UNRESOLVED for the same parameter.
		ChannelUtil.resetChannelContext();
		assertEquals(WebArgumentResolver.UNRESOLVED, resolver.resolveArgument(new MethodParameter(getClass().getMethod("handler",
				new Class[] { List.class, Map.class, String.class, Row.class, MultiDataSetDto.class, String.class }), 2), webRequest));
	}

	@Test
	public void sendsBeansListsAndMetadataAwareLists() throws Exception {
		init("");
		Row row = new Row();
		row.setName("pen");
		row.setQty(2);
		row.setTotal(new Long(9000000000L));
		row.setPrice(new BigDecimal("1.50"));
		// Metadata for one column, indexed from 1, that marks "bytes" as BLOB so the byte array is
		// sent as binary and read back unchanged.
		ResultSetMetadataHolder holder = new ResultSetMetadataHolder(1);
		holder.setColumnName("bytes", 1);
		holder.setColumnType(Types.BLOB, 1);
		Map bytes = new HashMap();
		bytes.put("bytes", new byte[] { 1, 2 });
		MetadataAwareList blobs = new MetadataAwareList(Arrays.asList(new Object[] { bytes }));
		blobs.setMetadata(holder);
		OutChannel.setDataSet("rows", Arrays.asList(new Object[] { row }));
		OutChannel.setDataSet("blobs", blobs);
		OutChannel.setVariable("user", "kim");
		OutChannel.send();
		// The sent field types for qty and total are checked against the same codes the request
		// message uses for those fields.
		assertTrue(response.getContentAsString().contains("<field name=\"qty\" type=\"3\""));
		assertTrue(response.getContentAsString().contains("<field name=\"total\" type=\"5\""));
		PlatformData data = answer();
		// send adds ErrorCode "0" on success; the day property, never set, comes back as a null
		// cell.
		assertEquals("0", data.getVariableList().getString("ErrorCode"));
		assertEquals("kim", data.getVariableList().getString("user"));
		DataSet rows = data.getDataSet("rows");
		assertEquals("pen", rows.getObject(0, "name"));
		assertEquals(new Integer(2), rows.getObject(0, "qty"));
		assertEquals(new BigDecimal("1.50"), rows.getObject(0, "price"));
		assertNull(rows.getObject(0, "day"));
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) data.getDataSet("blobs").getObject(0, "bytes"));
	}

	@Test
	public void messagesAndSendHelpers() throws Exception {
		init("");
		// error writes the code and message as the ErrorCode and ErrorMsg variables; answer() can
		// be called twice because it re-reads the same body.
		OutChannel.error("E1", "no stock");
		assertEquals("E1", answer().getVariableList().getString("ErrorCode"));
		assertEquals("no stock", answer().getVariableList().getString("ErrorMsg"));

		response = new MockHttpServletResponse();
		Row row = new Row();
		row.setName("pen");
		Map variables = new HashMap();
		variables.put("user", "kim");
		// A single bean is sent as a one-row dataset under the given name, next to the given
		// variables.
		new XPlatformResponse(response).send(row, "one", variables);
		PlatformData data = answer();
		assertEquals("pen", data.getDataSet("one").getObject(0, "name"));
		assertEquals("kim", data.getVariableList().getString("user"));
	}
}
