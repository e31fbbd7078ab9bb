package example;

/**
 * TrustForm: its answer writes String properties only.
 */
public class Code {

	private String code;

	private String label;

	public Code(String code, String label) {
		this.code = code;
		this.label = label;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}
}
