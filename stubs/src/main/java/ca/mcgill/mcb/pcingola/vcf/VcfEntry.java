// Stand-in written for this project: replaces the variant library's VCF data line (VcfEntry).
package ca.mcgill.mcb.pcingola.vcf;

import ca.mcgill.mcb.pcingola.fileIterator.VcfFileIterator;
import ca.mcgill.mcb.pcingola.interval.Marker;
import ca.mcgill.mcb.pcingola.interval.SeqChange.ChangeType;
import ca.mcgill.mcb.pcingola.util.GPRException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One VCF data line: CHROM, POS, ID, REF, ALT, QUAL, FILTER, INFO and, when present, FORMAT and
 * the samples. As a Marker it spans start = POS - 1 to end = start + REF length - 1 (0-based).
 * INFO keeps the file order; a flag is held with the value "". Missing columns read as ".".
 */
public class VcfEntry extends Marker implements Comparable<VcfEntry> {

	private final VcfFileIterator vcfFileIterator;
	private final String ref;
	private final String altsStr;
	private final String qual;
	private final String filter;
	private final LinkedHashMap<String, String> info = new LinkedHashMap<String, String>();
	private final String format;
	private final String[] samples;

	/**
	 * @param line one tab-separated data line of the file the iterator reads
	 */
	public VcfEntry(VcfFileIterator vcfFileIterator, String line) {
		super(null, 0, 0, 1, null);
		this.vcfFileIterator = vcfFileIterator;
		String[] columns = line.split("\t");
		chromosome = column(columns, 0);
		start = Integer.parseInt(column(columns, 1).trim()) - 1;
		id = column(columns, 2);
		ref = column(columns, 3);
		end = start + ref.length() - 1;
		altsStr = column(columns, 4);
		qual = column(columns, 5);
		filter = column(columns, 6);
		String infoStr = column(columns, 7);
		if (!infoStr.equals(".")) {
			for (String field : infoStr.split(";")) {
				int eq = field.indexOf('=');
				if (!field.isEmpty())
					info.put(eq < 0 ? field : field.substring(0, eq), eq < 0 ? "" : field.substring(eq + 1));
			}
		}
		format = columns.length > 8 ? columns[8] : null;
		samples = columns.length > 9 ? Arrays.copyOfRange(columns, 9, columns.length) : new String[0];
	}

	private static String column(String[] columns, int index) {
		return index < columns.length && !columns[index].isEmpty() ? columns[index] : ".";
	}

	public VcfFileIterator getVcfFileIterator() {
		return vcfFileIterator;
	}

	/**
	 * @return the chromosome name as written, e.g. "chr1"
	 */
	public String getChromosomeNameOri() {
		return chromosome;
	}

	/**
	 * @return the ID column, "" when missing (".")
	 */
	@Override
	public String getId() {
		return ".".equals(id) ? "" : id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRef() {
		return ref;
	}

	/**
	 * @return the ALT alleles, e.g. {"A", "G"} for "A,G"
	 */
	public String[] getAlts() {
		return altsStr.split(",");
	}

	/**
	 * @return the ALT column as written
	 */
	public String getAltsStr() {
		return altsStr;
	}

	/**
	 * @return QUAL as a number, NaN when missing (".") or not a number
	 */
	public double getQuality() {
		try {
			return Double.parseDouble(qual);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/**
	 * @return the FILTER column as written
	 */
	public String getFilter() {
		return filter;
	}

	/**
	 * @return the INFO fields, in file order; changes made to the map show in toString
	 */
	public HashMap<String, String> getInfo() {
		return info;
	}

	/**
	 * @return the value of the INFO key, "" for a flag, null when absent
	 */
	public String getInfo(String key) {
		return info.get(key);
	}

	/**
	 * @return the INFO column as now held: "key=value" or "key" (flag) joined by ';', "." when empty
	 */
	public String getInfoStr() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> field : info.entrySet()) {
			if (sb.length() > 0)
				sb.append(';');
			sb.append(field.getKey());
			if (field.getValue() != null && !field.getValue().isEmpty())
				sb.append('=').append(field.getValue());
		}
		return sb.length() == 0 ? "." : sb.toString();
	}

	/**
	 * Adds or replaces an INFO value, written so that it fits the INFO column: each whitespace
	 * character becomes "//@", ';' becomes "%3B" and '=' becomes "%3D". A null or empty value
	 * makes a flag.
	 */
	public void addInfo(String key, String value) {
		info.put(key, value == null ? "" : value.replaceAll("\\s", "//@").replace(";", "%3B").replace("=", "%3D"));
	}

	/**
	 * Same as addInfo, for a key that can be written as it is.
	 * @throws GPRException when the key is null, empty or holds whitespace, ';' or '=', or the value is null
	 */
	public void updateInfo(String key, String value) throws GPRException {
		if (key == null || key.isEmpty() || key.matches(".*[\\s;=].*"))
			throw new GPRException("Cannot write INFO key '" + key + "'");
		if (value == null)
			throw new GPRException("Cannot write a null value for INFO key '" + key + "'");
		addInfo(key, value);
	}

	/**
	 * @return the kind of change from REF to the first ALT; null when ALT is missing or equals REF
	 */
	public ChangeType getChangeType() {
		String r = ref.toUpperCase();
		String alt = getAlts()[0].toUpperCase();
		if (alt.equals(".") || alt.equals(r))
			return null;
		if (alt.length() == r.length())
			return r.length() == 1 ? ChangeType.SNP : ChangeType.MNP;
		if (alt.length() > r.length())
			return alt.startsWith(r) || alt.endsWith(r) ? ChangeType.INS : ChangeType.MIXED;
		return r.startsWith(alt) || r.endsWith(alt) ? ChangeType.DEL : ChangeType.MIXED;
	}

	/**
	 * @return getChangeType as text: "SNP", "MNP", "Insertion", "Deletion", "Mixed"; "" for none
	 */
	public String getMutationType() {
		ChangeType type = getChangeType();
		if (type == null)
			return "";
		switch (type) {
		case INS:
			return "Insertion";
		case DEL:
			return "Deletion";
		case MIXED:
			return "Mixed";
		default:
			return type.name();
		}
	}

	/**
	 * @return from the first sample's GT: true when its alleles differ, false when they are all the
	 *         same; null without FORMAT, GT or sample, or when an allele is missing (".")
	 */
	public Boolean calcHeteroMultiAllele() {
		if (format == null || samples.length == 0)
			return null;
		int gt = Arrays.asList(format.split(":")).indexOf("GT");
		String[] values = samples[0].split(":");
		if (gt < 0 || gt >= values.length)
			return null;
		String[] alleles = values[gt].split("[/|]");
		if (Arrays.asList(alleles).contains("."))
			return null;
		for (String allele : alleles) {
			if (!allele.equals(alleles[0]))
				return true;
		}
		return false;
	}

	/**
	 * @return "TRID:c.…" for each EFF item whose AA field holds a "c." part, e.g. AA
	 *         "p.Gly12Asp/c.35G>A" with TRID "NM_1" gives "NM_1:c.35G>A" (just "c.35G>A" without TRID)
	 */
	public String[] getHGVSCodings() {
		List<String> codings = new ArrayList<String>();
		String eff = info.get("EFF");
		if (eff != null && !eff.isEmpty()) {
			for (String item : eff.split(",")) {
				String[] fields = VcfEffect.parse(item);
				String trid = fields[VcfEffect.FIELD_NAMES.indexOf("TRID")];
				for (String part : fields[VcfEffect.FIELD_NAMES.indexOf("AA")].split("/")) {
					if (part.startsWith("c.")) {
						codings.add(trid.isEmpty() ? part : trid + ":" + part);
						break;
					}
				}
			}
		}
		return codings.toArray(new String[0]);
	}

	/**
	 * @return the first of the given entry's getHGVSCodings, null when it has none
	 */
	public String getHGVSCodingSelected(VcfEntry entry) {
		String[] codings = entry.getHGVSCodings();
		return codings.length == 0 ? null : codings[0];
	}

	/**
	 * Orders by chromosome name (without "chr"), start, end, REF, then ALT as written.
	 */
	@Override
	public int compareTo(VcfEntry other) {
		int c = getChromosomeName().compareTo(other.getChromosomeName());
		if (c == 0)
			c = Integer.compare(start, other.start);
		if (c == 0)
			c = Integer.compare(end, other.end);
		if (c == 0)
			c = ref.compareTo(other.ref);
		return c != 0 ? c : altsStr.compareTo(other.altsStr);
	}

	/**
	 * @return the VCF line with the INFO as now held, tab-separated, with FORMAT and samples
	 */
	@Override
	public String toString() {
		return toString(true, "\t");
	}

	/**
	 * @param withSamples whether the FORMAT and sample columns follow INFO (when the line has them)
	 * @param separator put between the columns
	 * @return CHROM, POS, ID, REF, ALT, QUAL, FILTER, INFO (as now held) [, FORMAT, samples]
	 */
	public String toString(boolean withSamples, String separator) {
		List<String> columns = new ArrayList<String>(Arrays.asList(chromosome, String.valueOf(start + 1),
				id == null || id.isEmpty() ? "." : id, ref, altsStr, qual, filter, getInfoStr()));
		if (withSamples && format != null) {
			columns.add(format);
			columns.addAll(Arrays.asList(samples));
		}
		return String.join(separator, columns);
	}
}
