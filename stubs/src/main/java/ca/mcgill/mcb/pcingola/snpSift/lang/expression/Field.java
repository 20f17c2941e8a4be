// Stand-in written for this project: replaces the variant library's filter-language field
// (the value a comparison reads from a VCF entry).
package ca.mcgill.mcb.pcingola.snpSift.lang.expression;

import ca.mcgill.mcb.pcingola.vcf.VcfEffect;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of a filter expression: CHROM (as written), POS, ID, REF, ALT (as written), QUAL,
 * FILTER, an INFO key, or EFF[n].NAME / EFF[*].NAME (n counts EFF items from 0, NAME is one of
 * VcfEffect.FIELD_NAMES). Missing values (absent, "" or ".") are left out.
 */
public class Field {

	/** Index standing for any EFF item ("*"). */
	public static final int ANY = -1;

	private final String name;
	private final int index;
	private final int effField;

	/**
	 * A column or INFO key.
	 */
	public Field(String name) {
		this.name = name;
		this.index = ANY;
		this.effField = -1;
	}

	/**
	 * A field of the EFF items.
	 * @param index the item (from 0), or ANY
	 * @throws IllegalArgumentException when name is not EFF or subName is unknown
	 */
	public Field(String name, int index, String subName) {
		if (!name.equals("EFF") || !VcfEffect.FIELD_NAMES.contains(subName))
			throw new IllegalArgumentException("No such field: " + name + "[" + (index == ANY ? "*" : index) + "]." + subName);
		this.name = name;
		this.index = index;
		this.effField = VcfEffect.FIELD_NAMES.indexOf(subName);
	}

	/**
	 * @return the values of the field in the entry: one at most, or one per EFF item taken
	 */
	public List<String> values(VcfEntry entry) {
		List<String> values = new ArrayList<String>();
		if (effField < 0) {
			add(values, value(entry));
			return values;
		}
		String eff = entry.getInfo(name);
		if (eff != null) {
			String[] items = eff.split(",");
			for (int i = 0; i < items.length; i++) {
				if (index == ANY || index == i)
					add(values, VcfEffect.parse(items[i])[effField]);
			}
		}
		return values;
	}

	private String value(VcfEntry entry) {
		switch (name) {
		case "CHROM":
			return entry.getChromosomeNameOri();
		case "POS":
			return String.valueOf(entry.getStart() + 1);
		case "ID":
			return entry.getId();
		case "REF":
			return entry.getRef();
		case "ALT":
			return entry.getAltsStr();
		case "QUAL":
			double quality = entry.getQuality();
			return Double.isNaN(quality) ? null : String.valueOf(quality);
		case "FILTER":
			return entry.getFilter();
		default:
			return entry.getInfo(name);
		}
	}

	private static void add(List<String> values, String value) {
		if (value != null && !value.isEmpty() && !value.equals("."))
			values.add(value);
	}
}
