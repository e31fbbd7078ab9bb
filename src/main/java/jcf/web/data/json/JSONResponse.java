/*
 * Collects named data sets and string variables for one response and serializes them with json-lib
 * into a single JSON object sent as application/json. Entries are added through the setters or the
 * send overloads, and send() renders data sets first, then variables, writing either text or gzip
 * bytes. The success and error methods instead write a two-field errorCode/errorMessage object.
 * The charset and gzip settings are static and apply to every instance.
 */
package jcf.web.data.json;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletResponse;

import jcf.model.PaginatedList;
import jcf.util.metadata.JavaTypes;
import jcf.util.metadata.ResultSetMetadataHolder;
import jcf.web.ResponseTranslator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;

/**
 * 
 * This JSONResponse translates java Objects to JSON String.
 * Then sends the data to the client browser.
 * This is a response translator which makes the data to be displayed on client browser.
 * 
 *
 */
public class JSONResponse implements ResponseTranslator {
	private static Log log = LogFactory.getLog(JSONResponse.class);

	private static final int HTTP_INTERNAL_SERVER_ERROR_CODE = 500;

	/**
	 * These are hand-built fragments: RIGHT_BRACE holds the opening brace and LEFT_BRACE the
	 * closing one, and each builder appends them in that order.
	 */
	private static final String RIGHT_BRACE = "{";
	private static final String LEFT_BRACE = "}";
	private static final String DOUBLE_QUOTES = "\"";
	private static final String COLON = ":";
	private static final String COMMA = ",";

	/**
	 * These are static and shared by all instances. RESPONSE_CHARSET goes into the Content-Type
	 * header, and JSON_DATA_CHARSET picks the byte encoding in the gzip path, where null means the
	 * platform default.
	 */
	private static String RESPONSE_CHARSET = "UTF-8";
	private static String JSON_DATA_CHARSET = null;
	private static boolean USE_GZIP_RESPONSE = false;

	private HttpServletResponse response = null;
	/**
	 * These are per-instance accumulators; putting a name again replaces its earlier value.
	 * HashMap keeps no order, so keys are emitted in no fixed order.
	 */
	private HashMap dataSetMap = new HashMap();
	private HashMap variableMap = new HashMap();

	/**
	 * Make this JSONResponse with HttpServletResponse.
	 * 
	 * @param response
	 *            HttpServletResponse which is instanciated when this web
	 *            application receives the HTTP request which has content-type
	 *            of "application/json" or "application/json-rpc".
	 */
	public JSONResponse(HttpServletResponse response) {
		Assert.notNull(response, "Request should not be null.");
		this.response = response;
	}

	public void setDataSet(String dataSetName, Object dataSet) {
		dataSetMap.put(dataSetName, dataSet);
	}

	public void setDataSets(Map dataSetMap) {
		if (dataSetMap != null) {
			this.dataSetMap.putAll(dataSetMap);
		}
	}

	public void setVariable(String variableName, String variableValue) {
		variableMap.put(variableName, variableValue);
	}

	public void setVariables(Map variableMap) {
		if (variableMap != null) {
			this.variableMap.putAll(variableMap);
		}
	}

	/**
	 * Merges both maps into what the setters already stored, so values given here override
	 * same-named earlier ones, then renders everything.
	 */
	public void send(Map dataSetMap, Map variableMap) {
		if (dataSetMap != null) {
			this.dataSetMap.putAll(dataSetMap);
		}
		if (variableMap != null) {
			this.variableMap.putAll(variableMap);
		}
		this.send();

	}

	public void send(Map dataSetMap) {
		if (dataSetMap != null) {
			this.dataSetMap.putAll(dataSetMap);
		}
		this.send();

	}

	/**
	 * For example, a data set rows=[1,2] with no variables gives {"rows":[1,2]}. With a variable
	 * as well, one comma joins the parts, as in {"rows":[1,2],"x":...}.
	 */
	public void send() {
		StringBuffer dataSetSb = new StringBuffer();
		Iterator dataSetIter = dataSetMap.keySet().iterator();
		String dataSetKey = null;
		Object dataSetValue = null;
		while (dataSetIter.hasNext()) {
			dataSetKey = (String) dataSetIter.next();
			dataSetValue = dataSetMap.get(dataSetKey);
			this.appendJSONData(dataSetSb, dataSetKey, dataSetValue);
			if (dataSetIter.hasNext()) {
				dataSetSb.append(COMMA);
			}
		}

		StringBuffer variableSb = new StringBuffer();
		Iterator variableIter = variableMap.keySet().iterator();
		String variableKey = null;
		Object variableValue = null;
		while (variableIter.hasNext()) {
			variableKey = (String) variableIter.next();
			variableValue = variableMap.get(variableKey);
			this.appendJSONData(variableSb, variableKey, variableValue);
			if (variableIter.hasNext()) {
				variableSb.append(COMMA);
			}
		}

		StringBuffer jsonSb = new StringBuffer();
		String dataSetString = dataSetSb.toString();
		String variableString = variableSb.toString();
		jsonSb.append(RIGHT_BRACE);
		jsonSb.append(dataSetString);
		// The joining comma is added only when both halves are non-blank, so an empty side never
		// leaves a stray comma, and two empty maps give {}.
		if (StringUtils.isNotBlank(dataSetString)
				&& StringUtils.isNotBlank(variableString)) {
			jsonSb.append(COMMA);
		}
		jsonSb.append(variableString);
		jsonSb.append(LEFT_BRACE);

		// Any failure while writing, checked or unchecked, is rethrown as the unchecked
		// JSONChannelException with the original as its cause.
		try {
			this.writeJSONToResponse(jsonSb.toString());
		} catch (IOException ioe) {
			throw new JSONChannelException(ioe);
		} catch (Exception e) {
			throw new JSONChannelException(e);
		}

	}

	/**
	 * write the final result of the data and other information(RESPONSE_CHARSET, JSON_DATA_CHARSET) to response stream.
	 * @param jsonData : jsonData which will be displayed at client side.
	 * @throws IOException : Exception occures while writing response stream.
	 */
	private void writeJSONToResponse(String jsonData) throws IOException {
		// If we use GZIP Compression, write a output stream(Byte) to the response stream.
		// Else, write a output stream(Strings) to the response stream.
		// respectively.
		if (log.isDebugEnabled()) {
			log.debug("Response Charaterset : " + RESPONSE_CHARSET);
			log.debug("JSON data Charaterset : " + JSON_DATA_CHARSET);
			log.debug("Response jsonData : " + jsonData);
		}

		// Set before getWriter or getOutputStream is called, because the writer's encoding is
		// fixed from the content type when it is obtained.
		response.setContentType("application/json;charset=" + RESPONSE_CHARSET);

		if (USE_GZIP_RESPONSE) {
			response.addHeader("Content-Encoding", "gzip");

			GZIPOutputStream out = null;
			InputStream in = null;
			try {
				out = new GZIPOutputStream(response.getOutputStream());
				// getBytes with a named charset may throw UnsupportedEncodingException, an
				// IOException, which send() wraps.
				if (JSON_DATA_CHARSET != null) {
					in = new ByteArrayInputStream(jsonData.getBytes(JSON_DATA_CHARSET));
				} else {
					in = new ByteArrayInputStream(jsonData.getBytes());
				}

				int len = 0;
				byte[] buf = new byte[1024];

				// Copies the encoded bytes through the gzip stream in 1024-byte chunks until read
				// reports the end of the stream.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.flush();
			} finally {
				if (in != null)
					in.close();
				if (out != null) {
					// finish() writes the gzip trailer; without it the client would get a
					// truncated stream.
					out.finish();
					out.close();
				}
			}

		} else {
			PrintWriter out = response.getWriter();
			out.print(jsonData);
			out.flush();
			// Closing the writer ends the response body, so nothing can be appended after send().
			out.close();
		}
	}

	/**
	 * Append JSON data strings.
	 * 
	 * @param sb
	 *            StringBuffer of JSON data
	 * @param key
	 *            The name of the data
	 * @param value
	 *            The data from server end.
	 */
	private void appendJSONData(StringBuffer sb, String key, Object value) {
		// Calls with a String argument resolve to the String overload below at compile time, so no
		// branch here recurses into this method. A null value is written as the bare literal null,
		// giving "key":null.
		if (value == null) {
			appendJSONData(sb, key, "null");
		} else if (value instanceof PaginatedList) {
			// A PaginatedList is sent as one object holding the paging
			// information and the list itself.
			Map pageMap = new HashMap();
			// This branch is tested ahead of List, so a value matching both gets the paging
			// wrapper, e.g. {"totalSize":120,"pageSize":10,"pageIndex":3,"list":[...]}.
			pageMap.put("totalSize", new Integer(((PaginatedList) value)
					.getTotalSize()));
			pageMap.put("pageSize", new Integer(((PaginatedList) value)
					.getPageSize()));
			pageMap.put("pageIndex", new Integer(((PaginatedList) value)
					.getPageIndex()));
			pageMap.put("list", value);

			String jsonPaginatedArrayValue = JSONObject.fromObject(pageMap)
					.toString();
			appendJSONData(sb, key, jsonPaginatedArrayValue);
		} else if (value instanceof List) {
			String jsonArrayValue = JSONArray.fromObject(value).toString();
			appendJSONData(sb, key, jsonArrayValue);
		} else if (JavaTypes.isNormalType(value.getClass())) {
			// Numeric values are written unquoted and other simple types as quoted, escaped
			// strings: a value printing as 12 becomes 12 if numeric, "12" otherwise.
			if (JavaTypes.isNumeric(value.getClass())) {
				appendJSONData(sb, key, String.valueOf(value));
			} else {
				appendJSONData(sb, key, JSONUtils.quote(String.valueOf(value)));
			}
		} else {
			String jsonObjectValue = JSONObject.fromObject(value).toString();
			appendJSONData(sb, key, jsonObjectValue);
		}
	}

	/**
	 * Writes only the quoted key, a colon and the value as given. The value must already be JSON
	 * text, which is why callers quote strings themselves.
	 */
	private void appendJSONData(StringBuffer sb, String key, String value) {
		sb.append(JSONUtils.quote(String.valueOf(key)));
		sb.append(COLON);
		sb.append(value);
	}

	public void success()
	{
		this.success( "0" , "success" );
	}

	public void success( String message )
	{
		this.success( "0" , message );
	}

	/**
	 * Unlike error(), this leaves the HTTP status unchanged and sets no content type, and it
	 * prints to the writer without flushing or closing it.
	 */
	public void success( String code , String message )
	{
		StringBuffer jsonDataSb = new StringBuffer();
		jsonDataSb.append(RIGHT_BRACE);
		// Code and message are both quoted, so the no-argument call produces
		// {"errorCode":"0","errorMessage":"success"}.
		this.appendJSONData( jsonDataSb , "errorCode" , JSONUtils.quote(String.valueOf(code)));
		jsonDataSb.append(COMMA);
		this.appendJSONData( jsonDataSb , "errorMessage" , JSONUtils.quote(String.valueOf(message)) );
		jsonDataSb.append(LEFT_BRACE);

		PrintWriter out;
		try
		{
			out = this.response.getWriter();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			String msg = "Exception occures again when making the error message. Check the stack traces for details.";
			throw new JSONChannelException(msg,e);
		}

		String jsonData = jsonDataSb.toString();
		if(log.isDebugEnabled())
		{
			log.debug("error json message : "+jsonData);
		}
		out.print( jsonData );
	}

	public void error()
	{
		this.error("-1","error");
	}

    public void error(String errorMessage)
	{
		this.error( "-1" , errorMessage );
	}

	/**
	 * A null exception message reaches String.valueOf as null and is sent as the string "null".
	 */
	public void error(Exception exception)
	{
		this.error( "-1" , exception.getMessage() );
	}

	public void error(String errorCode, String errorMessage) {
		// Set before the writer is obtained and anything is printed, because the status cannot
		// change once the response is committed.
		this.response.setStatus(HTTP_INTERNAL_SERVER_ERROR_CODE);

		StringBuffer jsonDataSb = new StringBuffer();
		jsonDataSb.append(RIGHT_BRACE);
		this.appendJSONData(jsonDataSb, "errorCode",
				JSONUtils.quote(String.valueOf(errorCode)));
		jsonDataSb.append(COMMA);
		this.appendJSONData(jsonDataSb, "errorMessage",
				JSONUtils.quote(String.valueOf(errorMessage)));
		jsonDataSb.append(LEFT_BRACE);

		PrintWriter out;
		try {
			out = this.response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
			String msg = "Exception occures again when making the error message. Check the stack traces for details.";
			throw new JSONChannelException(msg, e);
		}

		String jsonData = jsonDataSb.toString();
		if (log.isDebugEnabled()) {
			log.debug("error json message : " + jsonData);
		}
		out.print(jsonData);
	}

	/**
	 * These row-by-row hooks do nothing; this translator emits only what send() builds from its
	 * maps.
	 */
	public void initFirstRow( ResultSetMetadataHolder firstRowMetadataHolder )
	{
		// do nothing.
	}

	public void putFirstRow(Object valueObject) {
		// do nothing.
	}

	public void closeFirstRow() {
		// do nothing.
	}

}
