package jcf.xml;

import jcf.xml.marshaller.model.VOBean;

/** Test value class, found by name in the registered value package. */
public class Code extends VOBean {
	private String code;
	private String label;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
}
