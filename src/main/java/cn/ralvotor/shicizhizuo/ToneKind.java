/*
 * Tone kinds, each with a display label and numeric code; toString gives, for example, "0_平".
 */
package cn.ralvotor.shicizhizuo;

public enum ToneKind {
	
	WEI("未", -1),
	PING("平", 0),
	ZE("仄", 1),
	DUO("多", 2),
	ZHAO("找", -2);
	
	private String label;
	private int code;
	
	private ToneKind(String l, int c) {
		label = l;
		code = c;
	}
	
	public String getLabel() {
		return label;
	}	
	
	public String toString() {
		return String.valueOf(code) + "_" + label;
	}
	
}
