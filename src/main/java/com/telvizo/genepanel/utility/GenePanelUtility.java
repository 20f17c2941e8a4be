package com.telvizo.genepanel.utility;

/**
 * Text conversions for values read from VCF files.
 */
public class GenePanelUtility {
	private static final String ESCAPED = "3A3B3D252C";
	private static final String PLAIN = ":;=%,";

	/**
	 * VCF-escaped text back to plain: "//@" becomes a space, and %3A %3B %3D %25 %2C become
	 * : ; = % , (in one pass, so "%253A" gives "%3A"). Null stays null.
	 */
	public static String convertVCFCharsTONormal1(String text) {
		if (text == null)
			return null;
		text = text.replace("//@", " ");
		StringBuilder plain = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '%' && i + 2 < text.length()) {
				int code = indexOfCode(text.substring(i + 1, i + 3).toUpperCase());
				if (code >= 0) {
					plain.append(PLAIN.charAt(code));
					i += 2;
					continue;
				}
			}
			plain.append(c);
		}
		return plain.toString();
	}

	private static int indexOfCode(String hex) {
		for (int i = 0; i < PLAIN.length(); i++) {
			if (ESCAPED.startsWith(hex, 2 * i))
				return i;
		}
		return -1;
	}
}
