/*
 * Turns collected datasets or variables into separator-delimited text and writes it as the body of
 * a servlet response. Callers fill two maps through the setDataSet, setVariable and send
 * overloads, then send builds the text in getData and writes it once. Only one dataset, the first
 * key the map iterator yields, is written: a header row of column names, then one row per object.
 * Variables are written only when no dataset is present. Errors skip the maps and go out through
 * sendError as one status line, and isQuery picks the wording of both the empty answer and the
 * error line.
 */
package jcf.web.ux.mybuilder;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jcf.util.DateUtil;
import jcf.util.FieldUtils;
import jcf.util.metadata.JavaTypes;
import jcf.util.metadata.MetadataAware;
import jcf.util.metadata.MetadataAwareList;
import jcf.util.metadata.ResultSetMetadataHolder;
import jcf.util.metadata.SQLMetaMapper;
import jcf.web.ResponseTranslator;
import jcf.web.ux.SqlTypeUtil;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;

public class MybuilderSvResponse implements ResponseTranslator {

	private static Log LOG = LogFactory.getLog(MybuilderSvResponse.class);

	private HttpServletResponse response;
	/**
	 * Chooses query-mode wording in noData and sendError; it must be set before send or error is
	 * called to have any effect.
	 */
	private boolean isQuery;

	/**
	 * Both maps gather entries across calls; the send overloads only add with putAll, and only
	 * success() clears them.
	 */
	private Map dataSetMap = new HashMap();
	private Map variableMap = new HashMap();

	private String charset = "UTF-8";

	/**
	 * Pattern handed to DateUtil for every Date value in a dataset row or variable.
	 */
	private String dateFormat = "yyyy/MM/dd";

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public MybuilderSvResponse(HttpServletResponse response) {
		this.response = response;
	}

	/**
	 * Merges into the entries already collected, so a repeated key replaces the earlier value
	 * rather than adding a second dataset.
	 */
	public void send(Map dataSetMap, Map variableMap) {
		this.dataSetMap.putAll(dataSetMap);
		this.variableMap.putAll(variableMap);

		send();
	}

	public void send(Map dataSetMap) {
		this.dataSetMap.putAll(dataSetMap);

		send();
	}

	/**
	 * The whole text is built before any header is set, so a reflection failure in getData leaves
	 * the response untouched. The encoding is set before getWriter because a servlet writer keeps
	 * the encoding in force when it is obtained.
	 */
	public void send() {
		Writer writer = null;
		try {
			String data = getData();
			if (LOG.isDebugEnabled()) {
				LOG.debug("Response data :");
				LOG.debug(data);
			}
			response.setCharacterEncoding(charset);
			response.setContentType("text/html; charset="+charset);

			writer = response.getWriter();
			writer.write(data);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			LOG.error("Error when seperate value send.", e);
			// The checked IOException is rethrown unchecked so callers of send need no throws
			// clause.
			throw new MybuilderIntegrationException(e);
		}
	}

	/**
	 * A dataset takes precedence: when any dataset is present, variables are not written. An empty
	 * result, such as a plain list with no elements for which createMetadataAwareList returns
	 * null, falls back to noData().
	 */
	private String getData() {
		StringBuffer sb = new StringBuffer();
		if (0 != dataSetMap.size()) {
			String datasetName = (String) dataSetMap.keySet().iterator().next();
			Object dataset = dataSetMap.get(datasetName);
			appendDatasetToStringBuffer(sb, dataset);
		} else if (0 != variableMap.size()) {
			appendVariableToStringBuffer(sb);
		}

		if (sb.length() == 0) {
			sb.append(noData());
		}

		return sb.toString();
	}

	/**
	 * Queryvalue send mode. doesn't have variable and dataset.(On Query, nodata
	 * notice is needed.)
	 * 
	 * @return Query No Data Notice or Blank.
	 */
	private String noData() {
		// Query mode answers with "result", a line separator and "`success"; otherwise a single
		// space keeps the body from being empty.
		return (isQuery) ? "result" + MybuilderConstants.MSV_LINE_SEP + "`success" : " ";
	}

	/**
	 * Keys are copied into an array so the name line and the value line use one order. For
	 * variables a and b the text is a, column separator, b, line separator, then the two values
	 * laid out the same way.
	 */
	private void appendVariableToStringBuffer(StringBuffer sb) {

		Iterator keyIter = variableMap.keySet().iterator();

		String[] keys = new String[variableMap.size()];
		int index = 0;
		while (keyIter.hasNext()) {
			keys[index] = (String) keyIter.next();
			index++;
		}

		for (int i = 0; i < keys.length; i++) {
			sb.append(keys[i]);
			addSeperator(sb, i, keys.length);
		}

		for (int i = 0; i < keys.length; i++) {
			appendPropertyToStringBuffer(sb, variableMap.get(keys[i]));
			addSeperator(sb, i, keys.length);
		}

	}

	/**
	 * Spring's Assert.notNull throws IllegalArgumentException for a null dataset. Metadata columns
	 * are numbered from 1, hence i + 1 throughout.
	 */
	private void appendDatasetToStringBuffer(StringBuffer sb, Object dataset) {
		Assert.notNull(dataset, "dataset should not be null.");
		List list = createMetadataAwareList(dataset);
		if (list == null) { // nothing to write: getData answers noData()
			return;
		}
		ResultSetMetadataHolder rsmd = (ResultSetMetadataHolder) ((MetadataAware) list).getMetadata();

		for (int i = 0; i < rsmd.getColumnCount(); i++) { // header row: column names, numeric columns marked with #
			sb.append(rsmd.getColumnName(i + 1));

			// Numeric columns get a trailing # in the header row.
			if (SqlTypeUtil.isNumeralType(rsmd.getColumnType(i + 1))) {
				sb.append("#");
			}

			addSeperator(sb, i, rsmd.getColumnCount());
		}

		Object vo = null;
		for (int i = 0; i < list.size(); i++) {
			vo = list.get(i);
			appendVoToStringBuffer(sb, vo, rsmd);
		}
	}

	/**
	 * Three cases: a list that already carries metadata is used as is; a plain list gets metadata
	 * from the class of its first element; any other object becomes a one-row list. A plain list
	 * that is empty, starts with null or holds maps yields null after a warning, and the caller
	 * writes nothing for it.
	 */
	private List createMetadataAwareList(Object dataset) {
		List returnList = null;
		if (dataset instanceof MetadataAware && dataset instanceof List) { //already MetadataAware.
			returnList = (List) dataset;
		} else {
			// not a MetadataAware.
			if (isNotSupportableForMetadataAutoCreation(dataset)) { // null dataset.
				// Reached only when isNotSupportableForMetadataAutoCreation returns true, which it
				// does only for null.
				throw new MybuilderIntegrationException("Given dataset " + dataset
						+ " is not a MetadataAware and can't be changable to MetadataAware.");
			} else {
				if (dataset instanceof List) { // List
					List list = (List) dataset;
					if (list.size() < 1 || null == list.get(0)
							|| Map.class.isAssignableFrom(list.get(0).getClass())) {
						LOG.warn("Given Dataset " + dataset
								+ " is not only non-MetadataAwareList but also not expected condition(size 0, or first index object is null or map type");
					} else {
						Object datasetObject = list.get(0);
						// All rows are later read by the column names taken from this first
						// element's class, so every element must expose those properties or
						// appendVoToStringBuffer throws.
						ResultSetMetadataHolder holder = getResultSetMetadata(datasetObject.getClass());
						MetadataAwareList mwList = new MetadataAwareList(list);
						mwList.setMetadata(holder);
						returnList = mwList;
					}
				} else { // not list - only one vo
					ResultSetMetadataHolder holder = getResultSetMetadata(dataset.getClass());
					List list = new ArrayList();
					list.add(dataset);
					MetadataAwareList mwList = new MetadataAwareList(list);
					mwList.setMetadata(holder);
					returnList = mwList;
				}
			}
		}

		return returnList;
	}

	/**
	 * Each selected field becomes one column, numbered from 1 in the order FieldUtils returns
	 * them; its type name is mapped through SQLMetaMapper to SQL type, display size, precision and
	 * scale.
	 */
	private ResultSetMetadataHolder getResultSetMetadata(Class clazz) {
		Field[] fields = FieldUtils.getReadableFieldsIncludingSuper(clazz);

		List fieldList = selectMetaDataCreatableField(fields);

		int columnCount = fieldList.size();
		ResultSetMetadataHolder holder = new ResultSetMetadataHolder(columnCount);
		for (int i = 1; i <= columnCount; i++) {
			String fieldName = ((Field) fieldList.get(i - 1)).getName();
			String fieldTypeName = ((Field) fieldList.get(i - 1)).getType().getName();
			holder.setColumnName(fieldName, i);
			holder.setColumnType(SQLMetaMapper.toDBType(fieldTypeName), i);
			holder.setColumnDisplaySize(SQLMetaMapper.toDisplaySize(fieldTypeName), i);
			holder.setPrecision(SQLMetaMapper.toPrecision(fieldTypeName), i);
			holder.setScale(SQLMetaMapper.toScale(fieldTypeName), i);
		}

		return holder;
	}

	private List selectMetaDataCreatableField(Field[] fields) {
		List fieldList = new ArrayList();
		// only normal type fields, except rowStatus
		for (int i = 0; i < fields.length; i++) {
			// rowStatus is dropped whatever its case, and only fields whose type
			// JavaTypes.isNormalType accepts become columns.
			if(!"rowStatus".equalsIgnoreCase(fields[i].getName()) && JavaTypes.isNormalType(fields[i].getType())) {
				fieldList.add(fields[i]);
			}
		}

		return fieldList;
	}

	private boolean isNotSupportableForMetadataAutoCreation(Object dataset) {

		if (dataset == null) {
			return true;
		} else if (dataset instanceof List) {
			// Both branches return false, so lists are always treated as convertible here; their
			// contents are checked in createMetadataAwareList.
			if (((List) dataset).isEmpty() || null == ((List) dataset).get(0)) {
				return false;
			} else {
				return false; 
			}
		}
		return false;
	}

	/**
	 * Each cell is read through PropertyUtils by column name, so a field without a matching getter
	 * ends the whole response with MybuilderIntegrationException.
	 */
	private void appendVoToStringBuffer(StringBuffer sb, Object vo, ResultSetMetadataHolder rsmd) {

		Object value = null;
		for (int i = 0; i < rsmd.getColumnCount(); i++) {
			try {
				value = PropertyUtils.getProperty(vo, rsmd.getColumnName(i + 1));
				appendPropertyToStringBuffer(sb, value);

				addSeperator(sb, i, rsmd.getColumnCount());

			} catch (IllegalAccessException e) {
				throw new MybuilderIntegrationException(e);
			} catch (InvocationTargetException e) {
				throw new MybuilderIntegrationException(e);
			} catch (NoSuchMethodException e) {
				throw new MybuilderIntegrationException(e);
			}
		}
	}

	/**
	 * A null value matches no instanceof test and reaches the last branch, where it is written as
	 * an empty string. Dates use dateFormat, byte arrays are Base64-encoded, everything else goes
	 * through String.valueOf.
	 */
	private void appendPropertyToStringBuffer(StringBuffer sb, Object value) {
		if (value instanceof String) {
			if (null == value) {
				value = "";
			}
			sb.append(value);
		} else if (value instanceof Date) {
			sb.append(DateUtil.convertDateToString(dateFormat, (Date) value));
		} else if (value instanceof byte[]) {
			if (null == value) {
				sb.append("");
			} else {
				sb.append(new String(Base64.encodeBase64((byte[]) value)));
			}
		} else {
			if (null == value) {
				value = "";
			}
			sb.append(String.valueOf(value));
		}
	}

	/**
	 * Puts a column separator after each value except the last and a line separator after the
	 * last. With length 3, positions 0 and 1 get column separators and position 2 ends the row.
	 */
	private void addSeperator(StringBuffer sb, int current, int length) {
		if (current + 1 < length) {
			addColSeperator(sb);
		} else {
			addLineSeperator(sb);
		}
	}

	private void addColSeperator(StringBuffer sb) {
		sb.append(MybuilderConstants.MSV_COL_SEP);
	}

	private void addLineSeperator(StringBuffer sb) {
		sb.append(MybuilderConstants.MSV_LINE_SEP);
	}

	/**
	 * Wraps a single object in a one-element list; a list is returned as is.
	 */
	private List toList(Object dataset) {
		if (dataset instanceof List) {
			return (List) dataset;
		} else {
			List list = new ArrayList();
			list.add(dataset);
			return list;
		}
	}

	/**
	 * getDeclaredField finds only fields declared on this class itself, so an inherited rowStatus
	 * throws and all fields are returned. When it is found, fields id, name and rowStatus shrink
	 * to id and name.
	 */
	private Field[] getFields(List voList) {
		Class clazz = voList.get(0).getClass();
		Field[] fields = FieldUtils.getReadableFieldsIncludingSuper(clazz);
		// drop the rowStatus field if the class declares one; on any failure keep all fields
		try {
			clazz.getDeclaredField("rowStatus");

			Field[] newFields = new Field[fields.length - 1];
			int index = 0;
			for (int i = 0; i < fields.length; i++) {
				if (!"rowStatus".equalsIgnoreCase(fields[i].getName())) {
					newFields[index++] = fields[i];
				}
			}

			return newFields;
		} catch (Exception e) {
			return fields;
		}
	}

	/**
	 * @see jcf.web.ResponseTranslator#setDataSet(java.lang.String,
	 *	 java.lang.Object)
	 */
	public void setDataSet(String dataSetName, Object dataSet) {
		// A second call with the same name replaces the earlier dataset.
		dataSetMap.put(dataSetName, dataSet);
	}

	/**
	 * @see jcf.web.ResponseTranslator#setDataSets(java.util.Map)
	 */
	public void setDataSets(Map dataSetMap) {

		if (dataSetMap != null) {
			this.dataSetMap.putAll(dataSetMap);
		}
	}

	/**
	 * @see jcf.web.ResponseTranslator#setVariable(java.lang.String,
	 *	 java.lang.String)
	 */
	public void setVariable(String variableName, String variableValue) {
		variableMap.put(variableName, variableValue);
	}

	/**
	 * @see jcf.web.ResponseTranslator#setVariables(java.util.Map)
	 */
	public void setVariables(Map variableMap) {
		if (variableMap != null) {
			this.variableMap.putAll(variableMap);
		}

	}

	/**
	 * @see jcf.web.ResponseTranslator#success(java.lang.String,
	 *	 java.lang.String)
	 */
	public void success(String code, String message) {
		// Both message-bearing success variants always throw; only the no-argument success() is
		// usable.
		throw new MybuilderIntegrationException("Not supported method for MyBuilder.");
	}

	/**
	 * @see jcf.web.ResponseTranslator#success(java.lang.String)
	 */
	public void success(String message) {
		throw new MybuilderIntegrationException("Not supported method for MyBuilder.");
	}

	/**
	 * @see jcf.web.ResponseTranslator#success()
	 */
	public void success() {
		// Clearing both maps makes send write only the noData() text.
		dataSetMap.clear();
		variableMap.clear();

		send();
	}

	/**
	 * @see jcf.web.ResponseTranslator#error(java.lang.String,
	 *	 java.lang.String)
	 */
	public void error(String errorCode, String errorMessage) {
		// Code and message are joined with a vertical bar into one error text.
		sendError(errorCode + "|" + errorMessage);
	}

	/**
	 * @see jcf.web.ResponseTranslator#error(java.lang.String)
	 */
	public void error(String errorMessage) {
		sendError(errorMessage);
	}

	/**
	 * @see jcf.web.ResponseTranslator#error()
	 */
	public void error() {
		sendError("Exception happened in the server.");
	}

	/**
	 * @see jcf.web.ResponseTranslator#error(java.lang.Exception)
	 */
	public void error(Exception exception) {
		// A null exception message is passed on as null and then written as the text null.
		sendError(exception.getMessage());
	}

	private void sendError(String errorMessage) {
		Writer writer = null;
		try {
			// The character class matches runs of parentheses as well as carriage returns and line
			// feeds. For a\r\nb(c) the result is a b c followed by a space, keeping the error on
			// one line.
			String message = (null == errorMessage) ? errorMessage : errorMessage.replaceAll("[(\r\n)]+", " ");
			// Query mode frames the message as a status line; otherwise it carries an [Error]
			// prefix.
			String data = isQuery ? "--- [STATUS] " + message + " ---" : "[Error] " + message;
			if (LOG.isDebugEnabled()) {
				LOG.debug("Response data :");
				// Only the cleaned message is logged, not the framed data line.
				LOG.debug(message);
			}
			response.setCharacterEncoding(charset);
			response.setContentType("text/html; charset="+charset);

			writer = response.getWriter();
			writer.write(data);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			LOG.error("Error when seperated value send.", e);
			throw new MybuilderIntegrationException(e);
		}
	}

	/**
	 * @see jcf.web.ResponseTranslator#closeFirstRow()
	 */
	public void closeFirstRow() {
	}

	/**
	 * @see jcf.web.ResponseTranslator#initFirstRow(jcf.util.metadata.ResultSetMetadataHolder)
	 */
	public void initFirstRow(ResultSetMetadataHolder rsmd) {
	}

	/**
	 * @see jcf.web.ResponseTranslator#putFirstRow(java.lang.Object)
	 */
	public void putFirstRow(Object valueObject) {
	}

	public boolean isQuery() {
		return isQuery;
	}

	/**
	 * Set before sending to switch both the empty answer and the error framing to query mode.
	 */
	public void setQuery(boolean isQuery) {
		this.isQuery = isQuery;
	}

}
