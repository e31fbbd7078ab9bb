/*
 * Part of the stand-in for the XPlatform server library (com.tobesoft.xplatform), which no package
 * registry serves: the stand-in's own XML wire format, read and written with dom4j.
 *
 * <xplatform>
 *   <var name="user">kim</var>
 *   <table name="items">
 *     <field name="name" type="2" size="20"/>
 *     <record type="updated"><value field="name">ink</value>
 *       <original><value field="name">pen</value></original></record>   type inserted|updated|normal
 *     <removed><value field="name">cap</value></removed>
 *   </table>
 * </xplatform>
 */
package com.tobesoft.xplatform.data;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XPlatformXml {

	private static final String DATE_FORMAT = "yyyyMMddHHmmss";

	public static PlatformData read(Document document) {
		PlatformData data = new PlatformData();
		Element root = document.getRootElement();
		for (Iterator i = root.elementIterator("var"); i.hasNext();) {
			Element variable = (Element) i.next();
			data.getVariableList().add(variable.attributeValue("name"), variable.getText());
		}
		for (Iterator i = root.elementIterator("table"); i.hasNext();) {
			Element table = (Element) i.next();
			DataSet dataSet = new DataSet(table.attributeValue("name"), null);
			for (Iterator fields = table.elementIterator("field"); fields.hasNext();) {
				Element field = (Element) fields.next();
				dataSet.addColumn(field.attributeValue("name"), Integer.parseInt(field.attributeValue("type")),
						Integer.parseInt(field.attributeValue("size", "255")));
			}
			for (Iterator records = table.elementIterator("record"); records.hasNext();) {
				Element record = (Element) records.next();
				String type = record.attributeValue("type", "normal");
				int row = dataSet.newRow(type);
				for (Iterator values = record.elementIterator("value"); values.hasNext();) {
					Element value = (Element) values.next();
					String field = value.attributeValue("field");
					Object cell = parse(dataSet.getColumn(field).getType(), value.getText().trim());
					dataSet.set(row, field, cell);
					if ("normal".equals(type)) {
						dataSet.setSaved(row, field, cell);
					}
				}
				Element original = record.element("original");
				for (Iterator values = original == null ? null : original.elementIterator("value"); values != null && values.hasNext();) {
					Element value = (Element) values.next();
					String field = value.attributeValue("field");
					dataSet.setSaved(row, field, parse(dataSet.getColumn(field).getType(), value.getText().trim()));
				}
			}
			for (Iterator removed = table.elementIterator("removed"); removed.hasNext();) {
				int row = dataSet.newRemovedRow();
				for (Iterator values = ((Element) removed.next()).elementIterator("value"); values.hasNext();) {
					Element value = (Element) values.next();
					String field = value.attributeValue("field");
					dataSet.setRemoved(row, field, parse(dataSet.getColumn(field).getType(), value.getText().trim()));
				}
			}
			data.getDataSetList().add(dataSet);
		}
		return data;
	}

	/** A cell's text as a value of its column's type; an empty cell is null. */
	private static Object parse(int type, String text) {
		if (text.length() == 0) {
			return null;
		}
		switch (type) {
		case 3:
		case 5:
			// whole numbers: Integer, Long or BigDecimal, the smallest that holds the value
			BigDecimal whole = new BigDecimal(text);
			int bits = whole.toBigInteger().bitLength();
			return bits < 32 ? Integer.valueOf(whole.intValue()) : bits < 64 ? (Object) Long.valueOf(whole.longValue()) : whole;
		case 7:
			return new BigDecimal(text);
		case 9:
			try {
				return new SimpleDateFormat(DATE_FORMAT.substring(0, text.length())).parse(text);
			} catch (ParseException e) {
				throw new IllegalArgumentException("not a date: " + text);
			}
		case 12:
			return Base64.decodeBase64(text);
		default:
			return text;
		}
	}

	public static Document write(PlatformData data) {
		Element root = DocumentHelper.createElement("xplatform");
		VariableList variables = data.getVariableList();
		for (Iterator names = variables.keyList().iterator(); names.hasNext();) {
			String name = (String) names.next();
			String value = variables.getString(name);
			root.addElement("var").addAttribute("name", name).setText(value == null ? "" : value);
		}
		for (int t = 0; t < data.getDataSetList().size(); t++) {
			DataSet dataSet = data.getDataSetList().get(t);
			Element table = root.addElement("table").addAttribute("name", dataSet.getName());
			for (int c = 0; c < dataSet.getColumnCount(); c++) {
				ColumnHeader column = dataSet.getColumn(c);
				table.addElement("field").addAttribute("name", column.getName()).addAttribute("type", String.valueOf(column.getType()))
						.addAttribute("size", String.valueOf(column.getSize()));
			}
			for (int r = 0; r < dataSet.getRowCount(); r++) {
				Element record = table.addElement("record").addAttribute("type", dataSet.getRowTypeName(r));
				for (int c = 0; c < dataSet.getColumnCount(); c++) {
					String field = dataSet.getColumn(c).getName();
					record.addElement("value").addAttribute("field", field).setText(format(dataSet.getObject(r, field)));
				}
			}
		}
		return DocumentHelper.createDocument(root);
	}

	private static String format(Object value) {
		if (value == null) {
			return "";
		} else if (value instanceof Date) {
			return new SimpleDateFormat(DATE_FORMAT).format((Date) value);
		} else if (value instanceof byte[]) {
			return new String(Base64.encodeBase64((byte[]) value));
		} else if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		return String.valueOf(value);
	}
}
