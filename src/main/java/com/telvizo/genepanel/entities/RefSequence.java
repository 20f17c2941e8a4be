package com.telvizo.genepanel.entities;

/**
 * Helpers on reference and alternate allele text.
 */
public class RefSequence {

	/**
	 * "SNP" for one base each, "Insertion" when ALT is longer and starts with REF, "Deletion" when
	 * ALT is shorter and REF starts with it, "MNP" for equal lengths above one, else "Complex".
	 */
	public static String getTypeFromRefAlt(String ref, String alt) {
		String r = ref == null ? "" : ref.trim().toUpperCase();
		String a = alt == null ? "" : alt.trim().toUpperCase();
		if (r.length() == 1 && a.length() == 1)
			return "SNP";
		if (r.length() < a.length() && a.startsWith(r))
			return "Insertion";
		if (a.length() < r.length() && r.startsWith(a))
			return "Deletion";
		if (r.length() == a.length() && r.length() > 1)
			return "MNP";
		return "Complex";
	}

	/**
	 * True when the allele holds only A, C, G and T in either case, plus N when allowN; empty or
	 * null is invalid.
	 */
	public static boolean isValidAllele(String allele, boolean allowN) {
		if (allele == null || allele.isEmpty())
			return false;
		return allele.matches(allowN ? "[ACGTNacgtn]+" : "[ACGTacgt]+");
	}
}
