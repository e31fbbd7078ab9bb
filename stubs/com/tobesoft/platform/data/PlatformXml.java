/*
 * Part of the stand-in for the MiPlatform server library (com.tobesoft.platform), which no package
 * registry serves: the stand-in's own XML wire format, read and written with dom4j.
 *
 * <platform>
 *   <variable id="user">kim</variable>
 *   <dataset id="items">
 *     <column id="name" type="1" size="255"/>
 *     <row status="insert"><cell id="name">pen</cell></row>    current rows: insert or update
 *     <deleted><cell id="name">cap</cell></deleted>             deleted rows, kept apart
 *   </dataset>
 * </platform>
 */
package com.tobesoft.platform.data;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.util.FileCopyUtils;

public class PlatformXml {

	/** Reads a message; an empty body gives empty data. */
	public static PlatformData read(Reader body) throws IOException {
		VariableList variables = new VariableList();
		DatasetList datasets = new DatasetList();
		String text = FileCopyUtils.copyToString(body);
		if (text.trim().length() > 0) {
			Element root;
			try {
				root = new SAXReader().read(new java.io.StringReader(text)).getRootElement();
			} catch (DocumentException e) {
				throw new IOException("not a platform message: " + e.getMessage());
			}
			for (Iterator i = root.elementIterator("variable"); i.hasNext();) {
				Element variable = (Element) i.next();
				variables.addVariable(variable.attributeValue("id"), variable.getText());
			}
			for (Iterator i = root.elementIterator("dataset"); i.hasNext();) {
				datasets.addDataset(readDataset((Element) i.next()));
			}
		}
		return new PlatformData(variables, datasets);
	}

	private static Dataset readDataset(Element element) {
		Dataset dataset = new Dataset(element.attributeValue("id"), null);
		for (Iterator i = element.elementIterator("column"); i.hasNext();) {
			Element column = (Element) i.next();
			dataset.addColumn(column.attributeValue("id"), Short.parseShort(column.attributeValue("type")),
					Integer.parseInt(column.attributeValue("size", "255")));
		}
		for (Iterator i = element.elementIterator(); i.hasNext();) {
			Element row = (Element) i.next();
			boolean deleted = "deleted".equals(row.getName());
			if (!deleted && !"row".equals(row.getName())) {
				continue;
			}
			int index = deleted ? dataset.appendDeletedRow() : dataset.appendRow(row.attributeValue("status", "insert"));
			for (Iterator cells = row.elementIterator("cell"); cells.hasNext();) {
				Element cell = (Element) cells.next();
				String id = cell.attributeValue("id");
				Variant value = Variant.parse(dataset.getColumnInfo(id).getColumnType(), cell.getText().trim());
				if (deleted) {
					dataset.setDeleteColumn(index, id, value);
				} else {
					dataset.setColumn(index, id, value);
				}
			}
		}
		return dataset;
	}

	/** Writes a message; binary cells are base64, in 76-character lines when chunked. */
	public static Document write(VariableList variables, DatasetList datasets, boolean base64Chunked) {
		Element root = DocumentHelper.createElement("platform");
		for (Iterator i = variables.getVariableMap().entrySet().iterator(); i.hasNext();) {
			Map.Entry variable = (Map.Entry) i.next();
			root.addElement("variable").addAttribute("id", (String) variable.getKey()).setText(variable.getValue().toString());
		}
		for (int d = 0; d < datasets.size(); d++) {
			Dataset dataset = datasets.get(d);
			Element element = root.addElement("dataset").addAttribute("id", dataset.getName());
			for (int c = 0; c < dataset.getColumnCount(); c++) {
				ColumnInfo column = dataset.getColumnInfo(c);
				element.addElement("column").addAttribute("id", column.getColumnID())
						.addAttribute("type", String.valueOf(column.getColumnType())).addAttribute("size", String.valueOf(column.getSize()));
			}
			for (int r = 0; r < dataset.getRowCount(); r++) {
				Element row = element.addElement("row").addAttribute("status", dataset.getRowStatus(r));
				for (int c = 0; c < dataset.getColumnCount(); c++) {
					Variant value = dataset.getColumn(r, dataset.getColumnID(c));
					String text = value.getObject() instanceof byte[]
							? new String(org.apache.commons.codec.binary.Base64.encodeBase64((byte[]) value.getObject(), base64Chunked))
							: value.toString();
					row.addElement("cell").addAttribute("id", dataset.getColumnID(c)).setText(text);
				}
			}
		}
		return DocumentHelper.createDocument(root);
	}
}
