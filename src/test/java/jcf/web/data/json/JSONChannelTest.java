/*
 * Sends JSON request bodies through a MultiChannelHandlingFilter set up with a
 * JSONChannelProvider, with the business code passed in as the FilterChain. Inside the chain,
 * InChannel reads datasets and variables from the body and OutChannel writes the answer. Each test
 * then parses the response body as JSON and checks it.
 */
package jcf.web.data.json;

import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import jcf.model.PaginatedList;
import jcf.web.InChannel;
import jcf.web.OutChannel;
import jcf.web.filter.MultiChannelHandlingFilter;
import jcf.web.filter.MultiChannelHandlingFilterTest;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

public class JSONChannelTest {

	/**
	 * A plain bean for the channel to fill. GenericModelTest reuses it.
	 */
	public static class Item {
		private String name;
		private int qty;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
	}

	private MockHttpServletResponse post(String body, FilterChain businessCode) throws Exception {
		// Each call starts a new filter, so tests share no channel state.
		MultiChannelHandlingFilter filter = MultiChannelHandlingFilterTest.startFilter(new MockServletContext(),
				new Object[] { new JSONChannelProvider() });

		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/items");
		request.setContentType("application/json");
		request.addHeader("content-type", "application/json");
		request.setContent(body.getBytes("UTF-8"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The business code runs inside doFilter, with the channel already bound to this request.
		filter.doFilter(request, response, businessCode);
		return response;
	}

	@Test
	public void roundTripThroughFilter() throws Exception {
		// Top-level arrays and objects become datasets, and top-level scalars become variables.
		// Here that gives two variables, user and n.
		MockHttpServletResponse response = post("{\"items\":[{\"name\":\"pen\",\"qty\":2},{\"name\":\"ink\",\"qty\":5}],"
				+ "\"one\":{\"name\":\"cap\",\"qty\":1},\"user\":\"kim\",\"n\":7}", new FilterChain() {
			public void doFilter(ServletRequest req, ServletResponse res) {
				List items = InChannel.getDataSetList(Item.class, "items");
				Item one = (Item) InChannel.getDataSet(Item.class, "one");
				assertEquals(5, ((Item) items.get(1)).getQty());
				assertEquals("cap", one.getName());
				assertEquals("kim", InChannel.getVariable("user"));
				// The number 7 is read back as the string 7.
				assertEquals("7", InChannel.getVariable("n"));
				assertEquals(2, InChannel.getVariables().size());
				OutChannel.setDataSet("items", items);
				// A one-row PaginatedList with totalSize 2, pageSize 1 and pageIndex 0 goes out as
				// an object whose rows sit under list.
				OutChannel.setDataSet("page", new PaginatedList(items.subList(0, 1), 2, 1, 0));
				OutChannel.setVariable("count", "2");
				OutChannel.send();
			}
		});
		// The response is JSON with a UTF-8 charset.
		assertEquals("application/json;charset=UTF-8", response.getContentType());
		JSONObject json = JSONObject.fromObject(response.getContentAsString());
		assertEquals("ink", json.getJSONArray("items").getJSONObject(1).getString("name"));
		assertEquals(2, json.getJSONObject("page").getInt("totalSize"));
		assertEquals(1, json.getJSONObject("page").getInt("pageSize"));
		assertEquals("pen", json.getJSONObject("page").getJSONArray("list").getJSONObject(0).getString("name"));
		// Variables go out as top-level string fields next to the datasets.
		assertEquals("2", json.getString("count"));
	}

	@Test
	public void errorAnswersStatus500() throws Exception {
		// An empty JSON object is enough for the request side.
		MockHttpServletResponse response = post("{}", new FilterChain() {
			public void doFilter(ServletRequest req, ServletResponse res) {
				// OutChannel.error answers with status 500, errorCode -1, and the exception
				// message as errorMessage.
				OutChannel.error(new IllegalStateException("stock is empty"));
			}
		});
		assertEquals(500, response.getStatus());
		JSONObject json = JSONObject.fromObject(response.getContentAsString());
		assertEquals("-1", json.getString("errorCode"));
		assertEquals("stock is empty", json.getString("errorMessage"));
	}
}
