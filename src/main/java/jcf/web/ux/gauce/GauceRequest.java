/*
 * Maps datasets sent by a Gauce client onto plain Java objects and exposes the request's HTTP
 * parameters as variables. The constructor obtains the GauceInputStream once, and every dataset
 * lookup reads from it by name. extractObject, also reached through getDataSet, fills one new
 * instance from the first row, while extractObjectList and getDataSetList build one instance per
 * row. For each non-static declared field the field name is looked up as a column; setObjectField
 * converts the cell by the field's type and calls the public setter, and a rowStatus field with no
 * column gets the row's job type through setRowStatusField.
 */
package jcf.web.ux.gauce;

import com.gauce.GauceDataRow;
import com.gauce.GauceDataSet;
import com.gauce.http.HttpGauceRequest;
import com.gauce.io.GauceInputStream;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jcf.web.RequestTranslator;
import jcf.web.ux.UxConstants;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Gauce Request 용 Request Translation 구현체.
 * 
 */
public class GauceRequest implements RequestTranslator {

	/**
	 * Row 상태값 정보를 사용자 정보 클래스로 기대할때, 상태값을 전달할 속성명의 기본값
	 */
	public static final String ROW_STATUS_FIELD_NAME = "rowStatus";

	private Log log = LogFactory.getLog(GauceRequest.class);

	/**
	 * Set once in the constructor and shared by all the extraction methods of this instance.
	 */
	GauceInputStream gis = null;

	/**
	 * Gauce variables travel as HTTP parameters.
	 */
	private HttpServletRequest request;

	/**
	 * The request must be an HttpGauceRequest; a failed cast or a failure opening the stream is
	 * wrapped in GauceIntegrationException.
	 */
	public GauceRequest(HttpServletRequest request) {
		this.request = request;
		try {
			gis = ((HttpGauceRequest) request).getGauceInputStream();
		} catch (Exception e) {
			if (log.isDebugEnabled())
				e.printStackTrace();

			throw new GauceIntegrationException(e);
		}
	}
	
	/**
	 * Same result as extractObject: only the first row of the dataset is mapped.
	 */
	public Object getDataSet(Class clazz, String dataSetName) {
		return extractObject(clazz, dataSetName);
	}

	/**
	 * Throws when the name is not in the stream and returns null, not an empty list, when the
	 * dataset has no rows. Any failure, including a missing column, ends the whole call, so a
	 * partly filled list is never returned.
	 */
	public List getDataSetList(Class clazz, String dataSetName) {

		List objectList = new ArrayList();
		Object object = null;
		GauceDataSet dSet = null;
		int datasetColumnIndex = -1;
		String fieldName = null;
		String fieldType = null;
		Field[] fields = null;

		dSet = gis.read(dataSetName);
		if (null == dSet)
			throw new GauceIntegrationException(
					"Given dataSetName couldn't be found in GauceInputStream. (Given dataSetName was " + dataSetName
							+ ".");

		GauceDataRow[] rows = dSet.getDataRows();
		if (rows.length < 1) {
			if (log.isDebugEnabled())
				log.warn("Row of given data set has no data. Thus, return null.");
			return null;
		}

		try {
			// row count만큼 반복 수행
			for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
				// clazz needs an accessible no-argument constructor; a new instance is made for
				// each row, while the field array is read once from the first one and reused.
				object = clazz.newInstance();
				if (null == fields)
					fields = object.getClass().getDeclaredFields();
				for (int fieldIndex = 0; fieldIndex < fields.length; fieldIndex++) {
					// static fields, such as serialVersionUID, are no columns
					if (Modifier.isStatic(fields[fieldIndex].getModifiers()))
						continue;
					fieldName = fields[fieldIndex].getName();
					fieldType = fields[fieldIndex].getType().getName();
					// indexOfColumn gives -1 when no column has this field's name; the only field
					// allowed to lack a column is one whose name equals rowStatus ignoring case,
					// e.g. RowStatus, and its setter name is still built from the name as
					// declared.
					datasetColumnIndex = dSet.indexOfColumn(fieldName);

					// Column이 없는 경우에는 rowStatus 속성만 허용
					if (-1 == datasetColumnIndex) {
						if (!ROW_STATUS_FIELD_NAME.equalsIgnoreCase(fieldName)) {
							if (log.isDebugEnabled())
								log.debug(dataSetName + " dataSet doesn't have a column '" + fieldName + "'.");

							throw new GauceIntegrationException(dataSetName + " dataSet doesn't have a column '"
									+ fieldName + "'.");
						} else {
							// rowStatus인 경우에는 레코드의 insert,update,delete값을 object에 setting하기 때문에 특별히 처리함.
							setRowStatusField(object, fieldName, rows[rowIndex]);
							continue;
						}
					}

					// A rowStatus field that does have a column is filled from that column like
					// any other String field, not from the job type.
					setObjectField(object, fieldName, fieldType, rows[rowIndex], datasetColumnIndex);
				}

				// set value to objectList
				objectList.add(object);
			}
		} catch (Exception e) {
			if (log.isDebugEnabled())
				e.printStackTrace();

			throw new GauceIntegrationException(e);
		}

		return objectList;
	}

	/**
	 * Maps rows[0] only and ignores later rows. Returns null for an empty dataset and throws for
	 * an unknown dataset name, a missing column, a missing setter or an unsupported field type.
	 */
	public Object extractObject(Class clazz, String dataSetName) {

		Object object = null;
		GauceDataSet dSet = null;
		int columnIndex = -1;
		String fieldName = null;
		String fieldType = null;
		Field[] fields = null;

		dSet = gis.read(dataSetName);
		if (null == dSet)
			throw new GauceIntegrationException(
					"Given dataSetName couldn't be found in GauceInputStream. (Given dataSetName was " + dataSetName
							+ ".");

		// 0번째 Row만 처리
		GauceDataRow[] rows = dSet.getDataRows();
		if (rows.length < 1) {
			if (log.isDebugEnabled())
				log.warn("Row of given data set has no data. Thus, return null.");
			return null;
		}

		try {
			object = clazz.newInstance();
			fields = object.getClass().getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				if (Modifier.isStatic(fields[i].getModifiers()))
					continue;
				fieldName = fields[i].getName();
				fieldType = fields[i].getType().getName();
				columnIndex = dSet.indexOfColumn(fieldName);

				// Column이 없는 경우에는 rowStatus 속성만 허용
				if (-1 == columnIndex) {
					if (!ROW_STATUS_FIELD_NAME.equalsIgnoreCase(fieldName)) {
						if (log.isDebugEnabled())
							log.debug(dataSetName + " dataSet doesn't have a column '" + fieldName + "'.");

						throw new GauceIntegrationException(dataSetName + " dataSet doesn't have a column '" + fieldName
								+ "'.");
					} else {
						// rowStatus인 경우에는 레코드의 insert,update,delete값을 object에 setting하기 때문에 특별히 처리함.
						setRowStatusField(object, fieldName, rows[0]);
						continue;
					}
				}

				setObjectField(object, fieldName, fieldType, rows[0], columnIndex);
			}
		} catch (Exception e) {
			if (log.isDebugEnabled())
				e.printStackTrace();

			throw new GauceIntegrationException(e);
		}

		return object;
	}

	/**
	 * Same mapping as getDataSetList: one new instance per row, in row order, and null when the
	 * dataset has no rows.
	 */
	public List extractObjectList(Class clazz, String dataSetName) {
		List objectList = new ArrayList();
		Object object = null;
		GauceDataSet dSet = null;
		int datasetColumnIndex = -1;
		String fieldName = null;
		String fieldType = null;
		Field[] fields = null;

		dSet = gis.read(dataSetName);
		if (null == dSet)
			throw new GauceIntegrationException(
					"Given dataSetName couldn't be found in GauceInputStream. (Given dataSetName was " + dataSetName
							+ ".");

		GauceDataRow[] rows = dSet.getDataRows();
		if (rows.length < 1) {
			if (log.isDebugEnabled())
				log.warn("Row of given data set has no data. Thus, return null.");
			return null;
		}

		try {
			// row count만큼 반복 수행
			for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
				object = clazz.newInstance();
				if (null == fields)
					fields = object.getClass().getDeclaredFields();
				for (int fieldIndex = 0; fieldIndex < fields.length; fieldIndex++) {
					// static fields, such as serialVersionUID, are no columns
					if (Modifier.isStatic(fields[fieldIndex].getModifiers()))
						continue;
					fieldName = fields[fieldIndex].getName();
					fieldType = fields[fieldIndex].getType().getName();
					datasetColumnIndex = dSet.indexOfColumn(fieldName);

					// Column이 없는 경우에는 rowStatus 속성만 허용
					if (-1 == datasetColumnIndex) {
						if (!ROW_STATUS_FIELD_NAME.equalsIgnoreCase(fieldName)) {
							if (log.isDebugEnabled())
								log.debug(dataSetName + " dataSet doesn't have a column '" + fieldName + "'.");

							throw new GauceIntegrationException(dataSetName + " dataSet doesn't have a column '"
									+ fieldName + "'.");
						} else {
							// rowStatus인 경우에는 레코드의 insert,update,delete값을 object에 setting하기 때문에 특별히 처리함.
							setRowStatusField(object, fieldName, rows[rowIndex]);
							continue;
						}
					}

					setObjectField(object, fieldName, fieldType, rows[rowIndex], datasetColumnIndex);
				}

				// set value to objectList
				objectList.add(object);
			}
		} catch (Exception e) {
			if (log.isDebugEnabled())
				e.printStackTrace();

			throw new GauceIntegrationException(e);
		}

		return objectList;
	}

	/**
	 * Turns the row's Gauce job type into the INSERT, UPDATE or DELETE string from UxConstants;
	 * any other job type throws before any setter is looked up, so DEFAULT_ROW_STATUS_NORMAL is
	 * never produced here.
	 */
	private void setRowStatusField(Object object, String fieldName, GauceDataRow row) {
		int jobType = row.getJobType();
		String status = null;

		if (jobType == GauceDataRow.TB_JOB_INSERT)
			status = UxConstants.DEFAULT_ROW_STATUS_INSERT;
		else if (jobType == GauceDataRow.TB_JOB_UPDATE)
			status = UxConstants.DEFAULT_ROW_STATUS_UPDATE;
		else if (jobType == GauceDataRow.TB_JOB_DELETE)
			status = UxConstants.DEFAULT_ROW_STATUS_DELETE;
		else
			throw new GauceIntegrationException(
					"Rows' Job Type value should be GauceDataRow.TB_JOB_INSERT, GauceDataRow.TB_JOB_UPDATE or GauceDataRow.TB_JOB_DELETE");

		try {
			if (log.isDebugEnabled())
				log.debug("row's jot type : " + status);

			// The setter name is set plus the field name with its first letter upper-cased, e.g.
			// rowStatus gives setRowStatus; getMethod finds only public methods, and this one must
			// take a String.
			Method method = object.getClass().getMethod("set" + this.changeFirstAlphabetToUpperCase(fieldName),
					new Class[] { String.class });
			method.invoke(object, new Object[] { status });

		} catch (Exception e) {
			if (log.isDebugEnabled())
				e.printStackTrace();

			throw new GauceIntegrationException(e);
		}
	}

	/**
	 * Picks the conversion by the field's type name and calls a public setter whose parameter is
	 * exactly that type. Primitive int, long and double fall back to 0 for a blank or unparsable
	 * cell, wrapper types get null for a blank cell but throw on unparsable text, and byte[]
	 * fields are left unset.
	 */
	private void setObjectField(Object object, String fieldName, String fieldType, GauceDataRow row, int columnIndex) {
		String value;
		try {

			if ("java.lang.String".equals(fieldType)) {
				value = row.getString(columnIndex);
				if (log.isDebugEnabled())
					log.debug("row's value for " + fieldName + ": " + value);

				Method method = object.getClass().getMethod("set" + this.changeFirstAlphabetToUpperCase(fieldName),
						new Class[] { String.class });
				method.invoke(object, new Object[] { value });

			} else if ("int".equals(fieldType)) {
				value = row.getString(columnIndex);
				if (log.isDebugEnabled())
					log.debug("row's value for " + fieldName + ": " + value);

				// NumberUtils.toInt returns the default for null, empty or non-numeric text, so
				// "12" sets 12 while "" and "abc" set 0.
				int param = NumberUtils.toInt(value, 0);
				Method method = object.getClass().getMethod("set" + this.changeFirstAlphabetToUpperCase(fieldName),
						new Class[] { int.class });
				method.invoke(object, new Object[] { new Integer(param) });

			} else if ("java.lang.Integer".equals(fieldType)) {
				value = row.getString(columnIndex);
				if (log.isDebugEnabled())
					log.debug("row's value for " + fieldName + ": " + value);

				Integer param = null;
				// Blank covers null, empty and whitespace-only text; " 7" is not blank, and
				// Integer.valueOf(" 7") throws NumberFormatException, which ends the whole
				// extraction.
				if (!StringUtils.isBlank(value))
					param = Integer.valueOf(value);

				Method method = object.getClass().getMethod("set" + this.changeFirstAlphabetToUpperCase(fieldName),
						new Class[] { Integer.class });
				method.invoke(object, new Object[] { param });

			} else if ("double".equals(fieldType)) {
				value = row.getString(columnIndex);
				if (log.isDebugEnabled())
					log.debug("row's value for " + fieldName + ": " + value);

				double param = NumberUtils.toDouble(value, 0d);
				Method method = object.getClass().getMethod("set" + this.changeFirstAlphabetToUpperCase(fieldName),
						new Class[] { double.class });
				method.invoke(object, new Object[] { new Double(param) });

			} else if ("java.lang.Double".equals(fieldType)) {
				value = row.getString(columnIndex);
				if (log.isDebugEnabled())
					log.debug("row's value for " + fieldName + ": " + value);

				Double param = null;
				if (!StringUtils.isBlank(value))
					param = Double.valueOf(value);

				Method method = object.getClass().getMethod("set" + this.changeFirstAlphabetToUpperCase(fieldName),
						new Class[] { Double.class });
				method.invoke(object, new Object[] { param });

			} else if ("long".equals(fieldType)) {
				value = row.getString(columnIndex);
				if (log.isDebugEnabled())
					log.debug("row's value for " + fieldName + ": " + value);

				long param = NumberUtils.toLong(value, 0L);
				Method method = object.getClass().getMethod("set" + this.changeFirstAlphabetToUpperCase(fieldName),
						new Class[] { long.class });
				method.invoke(object, new Object[] { new Long(param) });

			} else if ("java.lang.Long".equals(fieldType)) {
				value = row.getString(columnIndex);
				if (log.isDebugEnabled())
					log.debug("row's value for " + fieldName + ": " + value);

				Long param = null;
				if (!StringUtils.isBlank(value))
					param = Long.valueOf(value);

				Method method = object.getClass().getMethod("set" + this.changeFirstAlphabetToUpperCase(fieldName),
						new Class[] { Long.class });
				method.invoke(object, new Object[] { param });

			} else if ("java.util.Date".equals(fieldType)) {

				Date value1 = null;

				// Reading the cell as a string first lets a blank cell leave the date null instead
				// of calling getDate on it.
				if (!StringUtils.isBlank(row.getString(columnIndex))) {
					value1 = row.getDate(columnIndex);
				}

				if (log.isDebugEnabled())
					log.debug("row's value for " + fieldName + ": " + value1);

				Method method = object.getClass().getMethod("set" + this.changeFirstAlphabetToUpperCase(fieldName),
						new Class[] { Date.class });
				method.invoke(object, new Object[] { value1 });

			} else if ("[B".equals(fieldType)) {
				// byte[] 필드는 값을 설정하지 않음

			} else {
				// Fields such as boolean or BigDecimal end up here; this exception is caught just
				// below and replaced, so callers see the general setting error carrying the same
				// object, field and type names.
				throw new GauceIntegrationException("Specified target object has a unhandled java field type. "
						+ "please check the mapping type."
						+ "(Target Object Name : " + object.getClass().getName() + ", field Name : " + fieldName
						+ ", field Type : " + fieldType + ")");
			}

		} catch (Exception e) {
			if (log.isDebugEnabled())
				e.printStackTrace();

			throw new GauceIntegrationException("Error occured when setting value to the object field. "
					+ "(Target Object Name : " + object.getClass().getName() + ", field Name : " + fieldName
					+ ", field Type : " + fieldType + ")");
		}
	}

	/**
	 * Upper-cases only the first character and keeps the rest as is; it relies on the name having
	 * at least one character, which every Java field name has.
	 */
	private String changeFirstAlphabetToUpperCase(String str) {
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

	/**
	 * The request's parameters, the first value of each.
	 */
	public Map getVariables() {
		// Built afresh on each call, so changing the returned map does not touch the request; a
		// parameter with several values keeps only its first value.
		Map variables = new HashMap();
		for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			variables.put(name, request.getParameter(name));
		}
		return variables;
	}

	/**
	 * Returns null when the parameter is absent.
	 */
	public String getVariable(String variableName) {
		return request.getParameter(variableName);
	}
}
