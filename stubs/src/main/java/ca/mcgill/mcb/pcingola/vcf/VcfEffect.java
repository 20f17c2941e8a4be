// Stand-in written for this project: replaces the variant library's EFF item of a VCF entry;
// holds the format version and reads the fields of one EFF item.
package ca.mcgill.mcb.pcingola.vcf;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One item of the EFF INFO field, laid out EFFECT(IMPACT|FUNCLASS|CODON|AA|GENE|BIOTYPE|CODING|TRID|...).
 */
public class VcfEffect {

	/** Layout version of the EFF items; only the one above is read. */
	public enum FormatVersion {
		FORMAT_3
	}

	/** Names of the fields parse gives, in its order. */
	public static final List<String> FIELD_NAMES = Collections.unmodifiableList(Arrays.asList("EFFECT", "IMPACT",
			"FUNCLASS", "CODON", "AA", "GENE", "BIOTYPE", "CODING", "TRID"));

	/**
	 * @param item one EFF item, e.g. "NON_SYNONYMOUS_CODING(MODERATE|MISSENSE|gGt/gAt|p.Gly12Asp/c.35G>A|KRAS|protein_coding|CODING|NM_1|2)"
	 * @return the FIELD_NAMES values, "" where the item has none
	 */
	public static String[] parse(String item) {
		String[] fields = new String[FIELD_NAMES.size()];
		Arrays.fill(fields, "");
		String text = item.trim();
		if (text.endsWith(")"))
			text = text.substring(0, text.length() - 1);
		int open = text.indexOf('(');
		fields[0] = open < 0 ? text : text.substring(0, open);
		if (open >= 0) {
			String[] rest = text.substring(open + 1).split("\\|", -1);
			for (int i = 0; i < rest.length && i + 1 < fields.length; i++)
				fields[i + 1] = rest[i];
		}
		return fields;
	}
}
