/*
 * Drives the Gauce channel with mock requests whose body is the tab-separated BODY text. Datasets
 * are read through InChannel and answers written through OutChannel. init wraps the mock request
 * and the shared response field in the Gauce HTTP wrappers and lets GauceChannelProvider set up
 * the channel context, which tearDown resets after each test. withMetadata attaches column
 * metadata to a row list; the tests add it to any list they expect to be written. The last tests
 * run the Gauce and multi-channel Struts dispatchers to check routing and the order in which a
 * channel is chosen.
 */
package jcf.web.ux.gauce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Types;
import java.util.Date;
import java.util.List;

import jcf.util.metadata.MetadataAwareList;
import jcf.util.metadata.ResultSetMetadataHolder;
import jcf.web.ChannelUtil;
import jcf.web.InChannel;
import jcf.web.OutChannel;
import jcf.web.ResponseTranslator;
import jcf.web.struts2.MultiChannelFilterDispatcher;
import jcf.web.struts2.StrutsChannelTest;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

import com.gauce.http.HttpGauceRequest;
import com.gauce.http.HttpGauceResponse;

public class GauceChannelTest {

	/**
	 * Value that X-UIClient, as a header or a parameter, must carry for the provider to claim the
	 * request; missingColumnIsRejected shows the shorter G40 is refused.
	 */
	static final String MARKER = "G40 GDTP";

	/**
	 * Target bean for the rows dataset; rowStatus receives each row's job type, and qty, being a
	 * primitive int, stays 0 when its cell is empty.
	 */
	public static class Row {
		private static final long serialVersionUID = 1L;
		private String name;
		private int qty;
		private Double price;
		private Date day;
		private String rowStatus;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
		public Double getPrice() { return price; }
		public void setPrice(Double price) { this.price = price; }
		public Date getDay() { return day; }
		public void setDay(Date day) { this.day = day; }
		public String getRowStatus() { return rowStatus; }
		public void setRowStatus(String rowStatus) { this.rowStatus = rowStatus; }
	}

	/**
	 * Holds three datasets. rows has four columns and three data rows; ink leaves qty, price and
	 * day empty. partial has only the name column, and none has columns but no rows.
	 */
	static final String BODY = "DATASET\trows\nCOLUMNS\tname\tqty\tprice\tday\n2\tpen\t2\t1.5\t20260131\n3\tink\t\t\t\n4\tcap\t7\t\t\n"
			+ "DATASET\tpartial\nCOLUMNS\tname\n2\tcup\nDATASET\tnone\nCOLUMNS\tname\n";

	public static MetadataAwareList withMetadata(List rows) {
		// Metadata for four columns at 1-based positions: name as VARCHAR, qty and price as
		// NUMERIC, day as DATE.
		ResultSetMetadataHolder holder = new ResultSetMetadataHolder(4);
		String[][] columns = { { "name", "VARCHAR" }, { "qty", "NUMBER" }, { "price", "NUMBER" }, { "day", "DATE" } };
		for (int i = 0; i < 4; i++) {
			holder.setColumnName(columns[i][0], i + 1);
			holder.setColumnTypeName(columns[i][1], i + 1);
			holder.setColumnType(i == 3 ? Types.DATE : i == 0 ? Types.VARCHAR : Types.NUMERIC, i + 1);
		}
		// Precision for the first three columns, scale 2 on price and a display size on day;
		// together these shape the column descriptions in the expected COLUMNS line.
		holder.setPrecision(20, 1);
		holder.setPrecision(10, 2);
		holder.setPrecision(10, 3);
		holder.setScale(2, 3);
		holder.setColumnDisplaySize(19, 4);
		// rows may be null; firstRowStreamingWritesOneDataset calls this only to get the holder.
		MetadataAwareList list = new MetadataAwareList(rows);
		list.setMetadata(holder);
		return list;
	}

	/**
	 * Written by every answer in a test; tests that send several answers replace it before each
	 * new init.
	 */
	private MockHttpServletResponse response = new MockHttpServletResponse();

	@After
	public void tearDown() {
		ChannelUtil.resetChannelContext();
	}

	static MockHttpServletRequest request(String method, String uri) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(method, uri);
		request.setServletPath(uri);
		request.setContentType("text/plain");
		request.setContent(BODY.getBytes("UTF-8"));
		return request;
	}

	private void init(MockHttpServletRequest request) {
		// The Gauce wrappers around the mock objects let the provider parse the body and write its
		// answer into the shared response.
		new GauceChannelProvider().init(new HttpGauceRequest(request), new HttpGauceResponse(response));
	}

	@Test
	public void readsRowsWithJobTypesAndVariablesFromParameters() throws Exception {
		MockHttpServletRequest request = request("POST", "/rows");
		request.addHeader("X-UIClient", MARKER);
		request.addParameter("user", new String[] { "kim", "lee" });
		// Here support accepts the marker from a header; the next test passes it as a parameter.
		assertTrue(new GauceChannelProvider().support(request));
		init(request);
		// All three data rows are returned; the job types come out as INSERT, UPDATE and DELETE.
		List rows = InChannel.getDataSetList(Row.class, "rows");
		assertEquals(3, rows.size());
		Row pen = (Row) rows.get(0);
		assertEquals("INSERT", pen.getRowStatus());
		assertEquals(2, pen.getQty());
		assertEquals(new Double(1.5), pen.getPrice());
		assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").parse("20260131"), pen.getDay());
		Row ink = (Row) rows.get(1);
		assertEquals("UPDATE", ink.getRowStatus());
		// ink's empty cells give qty 0 and null price and day, with no parse error.
		assertEquals(0, ink.getQty());
		assertNull(ink.getPrice());
		assertNull(ink.getDay());
		assertEquals("DELETE", ((Row) rows.get(2)).getRowStatus());
		// getDataSet returns only the first row, pen.
		assertEquals("pen", ((Row) InChannel.getDataSet(Row.class, "rows")).getName());
		// A dataset with columns but no rows gives null, not an empty list.
		assertNull(InChannel.getDataSetList(Row.class, "none"));
		// user was given twice, and both lookups expect the first value, kim.
		assertEquals("kim", InChannel.getVariable("user"));
		assertEquals("kim", InChannel.getVariables().get("user"));
	}

	@Test
	public void missingColumnIsRejected() throws Exception {
		MockHttpServletRequest request = request("GET", "/rows");
		request.setParameter("X-UIClient", MARKER);
		assertTrue(new GauceChannelProvider().support(request));
		assertTrue(GauceUtil.isGauceRequest(request));
		// Replacing the marker with a shorter value makes both support and isGauceRequest refuse
		// the request.
		request.setParameter("X-UIClient", "G40");
		assertFalse(new GauceChannelProvider().support(request));
		assertFalse(GauceUtil.isGauceRequest(request));
		init(request);
		try {
			// partial lacks columns that Row has, so reading it as Row is expected to throw
			// GauceIntegrationException.
			InChannel.getDataSetList(Row.class, "partial");
			fail();
		} catch (GauceIntegrationException expected) {
		}
	}

	@Test
	public void sendsMetadataAwareListsWithSizesThenMessages() throws Exception {
		MockHttpServletRequest request = request("POST", "/rows");
		request.setParameter("_mci_agent", "gauce");
		init(request);
		// Only the first row is sent, wrapped with metadata; the expected text ends after its ROW
		// line, so the later success call adds nothing.
		OutChannel.setDataSet("rows", withMetadata(InChannel.getDataSetList(Row.class, "rows").subList(0, 1)));
		OutChannel.send();
		OutChannel.success("saved");
		assertEquals("DATASET\trows\nCOLUMNS\tname:1:20\tqty:2:10\tprice:4:10.2\tday:8:21\nROW\tpen\t2\t1.5\t20260131000000\n",
				response.getContentAsString());
	}

	@Test
	public void messagesAndEveryErrorForm() throws Exception {
		init(request("PUT", "/rows"));
		try {
			// A list straight from getDataSetList has no metadata, so send throws; the response
			// translator still accepts an error afterwards.
			OutChannel.setDataSet("rows", InChannel.getDataSetList(Row.class, "rows"));
			OutChannel.send();
			fail("a plain list has no metadata");
		} catch (GauceIntegrationException expected) {
		}
		((GauceResponse) ChannelUtil.getChannelContext().getResponseTranslator()).error("E", "E1", "typed");
		// The explicit type, code and message become an EXCEPTION line appended after what was
		// already written.
		assertTrue(response.getContentAsString().endsWith("\nEXCEPTION\tE\tE1\ttyped\n"));
		// Expected answers for the switch cases by index: code and message, message only, no
		// arguments, an exception reported by its root cause's message, and success.
		String[] expected = { "EXCEPTION\t-1\tE2\tcoded\n", "EXCEPTION\t-1\t-1\tplain\n", "EXCEPTION\t-1\t-1\tException has occured.\n",
				"EXCEPTION\t-1\t-1\troot\n", "MESSAGE\tdone\n" };
		for (int i = 0; i < expected.length; i++) {
			// A new response and a new channel for each case keep every answer separate.
			response = new MockHttpServletResponse();
			MockHttpServletRequest request = request("POST", "/rows");
			request.addHeader("X-UIClient", MARKER);
			init(request);
			switch (i) {
			case 0: OutChannel.error("E2", "coded"); break;
			case 1: OutChannel.error("plain"); break;
			case 2: OutChannel.error(); break;
			case 3: OutChannel.error(new IllegalStateException("outer", new IllegalArgumentException("root"))); break;
			default: OutChannel.success("done");
			}
			assertEquals(expected[i], response.getContentAsString());
		}
	}

	@Test
	public void firstRowStreamingWritesOneDataset() throws Exception {
		MockHttpServletRequest request = request("POST", "/rows");
		request.addHeader("X-UIClient", MARKER);
		// These parameters ask for first-row streaming into a dataset named streamed instead of
		// the usual dataset output.
		request.setParameter("_IS_FIRSTROW", "TRUE");
		request.setParameter("_DATASET_NAME", "streamed");
		init(request);
		ResponseTranslator answer = ChannelUtil.getChannelContext().getResponseTranslator();
		// withMetadata(null) is called only for its holder, which describes the streamed columns.
		answer.initFirstRow((ResultSetMetadataHolder) withMetadata(null).getMetadata());
		List rows = InChannel.getDataSetList(Row.class, "rows");
		for (int i = 0; i < rows.size(); i++) {
			answer.putFirstRow(rows.get(i));
		}
		answer.closeFirstRow();
		OutChannel.send();
		String[] lines = response.getContentAsString().split("\n");
		// Three rows were streamed, so the five lines are the DATASET line, one more header line
		// and three ROW lines; cap's empty price becomes 0.0 and its empty day an empty field.
		assertEquals(5, lines.length);
		assertEquals("DATASET\tstreamed", lines[0]);
		assertEquals("ROW\tcap\t7\t0.0\t", lines[4]);
	}

	@Test
	public void gauceStrutsDispatcher() throws Exception {
		MockHttpServletRequest request = request("POST", "/struts/rows.action");
		request.addHeader("X-UIClient", MARKER);
		// The request and response are passed in Gauce wrappers, as the Gauce provider reads and
		// writes through them.
		StrutsChannelTest.dispatch(new GauceIntegrationFilterDispatcher(), new HttpGauceRequest(request), new HttpGauceResponse(response));
		String[] lines = response.getContentAsString().split("\n");
		assertEquals("DATASET\trows", lines[0]);
		// The rows come back in the answer: ink, the second data row, gives the fourth line, with
		// its empty qty written as 0 and its price as 0.0.
		assertEquals("ROW\tink\t0\t0.0\t", lines[3]);
		assertEquals(5, lines.length);
	}

	/**
	 * Runs the multi-channel Struts dispatcher once, with an optional defaultChannel init
	 * parameter, and returns what the probe action wrote: the simple class name of the chosen
	 * request translator.
	 */
	private String probe(MockHttpServletRequest request, String defaultChannel) throws Exception {
		MultiChannelFilterDispatcher dispatcher = new MultiChannelFilterDispatcher();
		MockFilterConfig config = new MockFilterConfig(new MockServletContext());
		if (defaultChannel != null) {
			config.addInitParameter("defaultChannel", defaultChannel);
		}
		dispatcher.init(config);
		MockHttpServletResponse answer = new MockHttpServletResponse();
		try {
			dispatcher.doFilter(new HttpGauceRequest(request), new HttpGauceResponse(answer), new org.springframework.mock.web.MockFilterChain());
		} finally {
			dispatcher.destroy();
		}
		return answer.getContentAsString();
	}

	@Test
	public void multiChannelDispatcherOrderOfChoice() throws Exception {
		MockHttpServletRequest mi = request("POST", "/struts/probe.action");
		mi.addHeader("User-Agent", "MiPlatform");
		mi.addHeader("X-UIClient", MARKER);
		// The MiPlatform user agent wins over both the Gauce marker and the json default.
		assertEquals("MiRequest", probe(mi, "json"));
		MockHttpServletRequest gauce = request("POST", "/struts/probe.action");
		gauce.addHeader("X-UIClient", MARKER);
		gauce.addHeader("content-type", "application/json");
		// The Gauce marker wins over a JSON content type when no default is configured.
		assertEquals("GauceRequest", probe(gauce, null));
		MockHttpServletRequest agent = request("POST", "/struts/probe.action");
		agent.setParameter("_mci_agent", "json");
		// With no marker, the _mci_agent parameter wins over the gauce default.
		assertEquals("JSONRequest", probe(agent, "gauce"));
		agent.setParameter("_mci_agent", "JSON");
		// With the upper-case agent JSON and default GAUCE, the test expects the Gauce translator
		// instead of the JSON one.
		assertEquals("GauceRequest", probe(agent, "GAUCE"));
		// With default webplus and no other signal, the answer names DefaultRequestTranslator.
		assertEquals("DefaultRequestTranslator", probe(request("POST", "/struts/probe.action"), "webplus"));
	}
}
