/*
 * Checks that TrustResponse turns a result map into XML under root/resData, sent as "text/xml;
 * charset=UTF-8". Nested maps become nested elements, a list becomes repeated item elements, and a
 * bean becomes one element per field, with text escaped. A null inside a nested map or bean
 * becomes an empty element, but a null at the top level is rejected.
 */
package jcf.web.ux.trustform;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class TrustResponseTest {

	/**
	 * Code has no getter for note, yet the expected XML still has an empty note element, so the
	 * elements follow the declared fields.
	 */
	public static class Code {
		private String code;
		private String label;
		private String note;

		Code(String code, String label) {
			this.code = code;
			this.label = label;
		}

		public String getCode() { return code; }
		public String getLabel() { return label; }
	}

	@Test
	public void mapsListsAndBeansBecomeResData() throws Exception {
		Map header = new LinkedHashMap();
		// The title contains <, & and ", which must come out as &lt;, &amp; and &quot;.
		header.put("title", "a<b & \"c\"");
		header.put("sub", null);
		Map result = new LinkedHashMap();
		result.put("header", header);
		result.put("codes", Arrays.asList(new Code[] { new Code("A", "first"), new Code("B", null) }));
		result.put("selected", new Code("B", "second"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		new TrustResponse(response).send(result);
		assertEquals("text/xml; charset=UTF-8", response.getContentType());
		assertEquals("<root><resData><header><title>a&lt;b &amp; &quot;c&quot;</title><sub></sub></header>"
				+ "<codes><item><code>A</code><label>first</label><note></note></item><item><code>B</code><label></label><note></note></item></codes>"
				+ "<selected><code>B</code><label>second</label><note></note></selected></resData></root>", response.getContentAsString());
	}

	/**
	 * A null directly in the top-level map throws TrustIntegrationException, unlike the nested
	 * null "sub" above, which renders empty.
	 */
	@Test(expected = TrustIntegrationException.class)
	public void nullValueIsRejected() {
		Map result = new LinkedHashMap();
		result.put("missing", null);
		new TrustResponse(new MockHttpServletResponse()).send(result);
	}
}
