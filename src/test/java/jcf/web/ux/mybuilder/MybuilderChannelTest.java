/*
 * Checks a channel provider that reads grid rows from one request parameter and writes grid text
 * back. Rows are joined with LINE, cells with COL, and the first line names the columns. Each test
 * builds a mock request and calls init, which installs the provider for InChannel and OutChannel.
 * The test then reads through InChannel and writes through OutChannel into the shared response
 * field. tearDown resets the channel context so no provider carries over into the next test.
 */
package jcf.web.ux.mybuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jcf.web.ChannelUtil;
import jcf.web.InChannel;
import jcf.web.MultiChannelException;
import jcf.web.OutChannel;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class MybuilderChannelTest {

	/**
	 * Test input and expected output are built from these two separators: COL between cells and
	 * LINE after each row.
	 */
	static final String COL = "\b";
	static final String LINE = "\f";

	/**
	 * Target bean for binding, also imported by the XML-channel tests. The primitive qty gets 0
	 * from an empty cell, while the wrapper fields can stay null; rowStatus gets the mapped status
	 * column.
	 */
	public static class Row {
		private String name;
		private int qty;
		private Integer rank;
		private Long total;
		private BigDecimal price;
		private Date day;
		private String rowStatus;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
		public Integer getRank() { return rank; }
		public void setRank(Integer rank) { this.rank = rank; }
		public Long getTotal() { return total; }
		public void setTotal(Long total) { this.total = total; }
		public BigDecimal getPrice() { return price; }
		public void setPrice(BigDecimal price) { this.price = price; }
		public Date getDay() { return day; }
		public void setDay(Date day) { this.day = day; }
		public String getRowStatus() { return rowStatus; }
		public void setRowStatus(String rowStatus) { this.rowStatus = rowStatus; }
	}

	/**
	 * Two instances are registered, so each interceptor appends one "!" and a row named "pen" ends
	 * as "pen!!". Only the first instance's count is checked, so calls equals the number of rows
	 * bound.
	 */
	static class Counter implements AfterValueObjectSetInterceptor {
		int calls;

		public void doIntercept(Object vo, String[] colNames, Map fieldMap) {
			calls++;
			if (vo instanceof Row) {
				((Row) vo).setName(((Row) vo).getName() + "!");
			}
		}
	}

	/**
	 * init hands this response to the provider, so errorText swaps in a new one before its second
	 * init.
	 */
	private MockHttpServletResponse response = new MockHttpServletResponse();
	private Counter counter = new Counter();

	@After
	public void tearDown() {
		ChannelUtil.resetChannelContext();
	}

	private void init(MockHttpServletRequest request) {
		MybuilderChannelProvider provider = new MybuilderChannelProvider();
		provider.setDateFormat("yyyy-MM-dd");
		// The second Counter is unnamed because its count is never read; it exists only to make
		// the interceptor chain run twice per row.
		provider.setAfterValueObjectSetInterceptors(Arrays.asList(new Object[] { counter, new Counter() }));
		request.addHeader("User-Agent", "Mozilla MyBuilder 3");
		// support() is expected to accept the request by its User-Agent header; asserting it stops
		// the test before init if detection fails.
		assertTrue(provider.support(request));
		provider.init(request, response);
	}

	/**
	 * The whole grid goes into the "rows" parameter, which is the dataset name later passed to
	 * InChannel.
	 */
	private MockHttpServletRequest grid(String data) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/grid");
		request.setParameter("rows", data);
		return request;
	}

	@Test
	public void rowsInAndDatasetOut() throws Exception {
		// Three rows with statuses "+", "*" and "-". The "ink" row leaves qty and day empty.
		init(grid("name" + COL + "qty" + COL + "day" + COL + "_status_" + LINE + "pen" + COL + "2" + COL + "2026-01-31" + COL + "+"
				+ LINE + "ink" + COL + "" + COL + "" + COL + "*" + LINE + "cap" + COL + "7" + COL + "2026-02-01" + COL + "-"));
		List rows = InChannel.getDataSetList(Row.class, "rows");
		assertEquals(3, rows.size());
		assertEquals(3, counter.calls);
		Row pen = (Row) rows.get(0);
		assertEquals("pen!!", pen.getName());
		assertEquals("INSERT", pen.getRowStatus());
		assertEquals("UPDATE", ((Row) rows.get(1)).getRowStatus());
		// The empty qty cell lands in an int field, so it reads as 0 rather than null.
		assertEquals(0, ((Row) rows.get(1)).getQty());
		assertEquals("DELETE", ((Row) rows.get(2)).getRowStatus());
		assertEquals("pen!!", ((Row) InChannel.getDataSet(Row.class, "rows")).getName());

		// The expected output lists every property except rowStatus, puts "#" after numeric column
		// names, writes null as an empty cell and formats day with the provider's date pattern.
		OutChannel.setDataSet("rows", rows.subList(0, 1));
		OutChannel.send();
		assertEquals("name" + COL + "qty#" + COL + "rank#" + COL + "total#" + COL + "price#" + COL + "day" + LINE
				+ "pen!!" + COL + "2" + COL + "" + COL + "" + COL + "" + COL + "2026-01-31" + LINE, response.getContentAsString());
	}

	@Test
	public void cellTypesAndMaps() throws Exception {
		String name = new String("김".getBytes("UTF-8"), "ISO-8859-1"); // as the container reads it
		// The header spells the status column "_STATUS_", so the match ignores case. "12.9" into
		// an Integer gives 12, and 9000000000 is beyond int range but fits the Long field.
		init(grid("rank" + COL + "total" + COL + "price" + COL + "_STATUS_" + COL + "name" + LINE + "12.9" + COL + "9000000000" + COL + "1.50" + COL + "+" + COL + name));
		Row row = (Row) InChannel.getDataSet(Row.class, "rows");
		assertEquals(new Integer(12), row.getRank());
		assertEquals(new Long(9000000000L), row.getTotal());
		assertEquals(new BigDecimal("1.50"), row.getPrice());
		// Binding to a Map keeps raw cell strings ("12.9" stays as is) but still maps "+" to
		// INSERT under the key rowStatus and restores the UTF-8 name.
		Map map = (Map) InChannel.getDataSet(Map.class, "rows");
		assertEquals("12.9", map.get("rank"));
		assertEquals("INSERT", map.get("rowStatus"));
		assertEquals("김", map.get("name"));
	}

	@Test
	public void unknownStatusAndBadDateAreRejected() {
		// "?" is none of "+", "*" or "-", so binding fails with MultiChannelException.
		init(grid("name" + COL + "_status_" + LINE + "pen" + COL + "?"));
		try {
			InChannel.getDataSetList(Row.class, "rows");
			fail();
		} catch (MultiChannelException expected) {
		}
		// This date does not match the configured "yyyy-MM-dd", which raises the provider's own
		// integration exception instead.
		init(grid("day" + LINE + "31/01/2026"));
		try {
			InChannel.getDataSetList(Row.class, "rows");
			fail();
		} catch (MybuilderIntegrationException expected) {
		}
	}

	@Test
	public void variablesLeaveOutControlParameters() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/grid");
		request.setParameter("cmd", "save");
		request.setParameter("uid", "u1");
		// "cmd" and "uid" are control parameters, so only "user" remains as a variable, giving a
		// size of 1.
		request.setParameter("user", "kim");
		init(request);
		Map variables = InChannel.getVariables();
		assertEquals(1, variables.size());
		assertEquals("kim", variables.get("user"));
		assertNull(InChannel.getVariable("absent"));
		OutChannel.setVariable("user", "kim");
		OutChannel.send();
		// A variable is written as its name on one line and its value on the next.
		assertEquals("user" + LINE + "kim" + LINE, response.getContentAsString());
	}

	@Test
	public void emptyQueryAnswersNoData() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/grid");
		request.setParameter("cmd", "select");
		init(request);
		// A select with no "rows" parameter binds to an empty list.
		assertEquals(0, InChannel.getDataSetList(Row.class, "rows").size());
		OutChannel.setDataSet("rows", InChannel.getDataSetList(Row.class, "rows"));
		OutChannel.send();
		// Sending that empty dataset for a select yields a fixed success answer instead of a
		// header line.
		assertEquals("result" + LINE + "`success", response.getContentAsString());
	}

	@Test
	public void errorText() throws Exception {
		init(new MockHttpServletRequest());
		OutChannel.error("E1", "bad (row)\r\nagain");
		// The provider prefixes the code with "[Error] " and "|", and neither the parentheses nor
		// the CR LF survive. For example, "bad (row)\r\nagain" becomes "bad  row again".
		assertEquals("[Error] E1|bad  row again", response.getContentAsString());

		MockHttpServletRequest query = new MockHttpServletRequest();
		query.setParameter("cmd", "select");
		response = new MockHttpServletResponse();
		init(query);
		// For cmd=select an exception is reported only by its message, wrapped in "--- [STATUS]
		// ... ---".
		OutChannel.error(new IllegalStateException("no stock"));
		assertEquals("--- [STATUS] no stock ---", response.getContentAsString());
	}
}
