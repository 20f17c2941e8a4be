// Stand-in written for this project: replaces the variant library's genomic interval (Marker).
package ca.mcgill.mcb.pcingola.interval;

/**
 * An interval on a chromosome, 0-based with an inclusive end.
 * The chromosome is taken from the parent (none without one); the strand is not kept.
 */
public class Marker {

	/** Chromosome name as written, e.g. "chr1"; null when unknown. */
	protected String chromosome;
	protected int start;
	protected int end;
	protected String id;

	public Marker(Marker parent, int start, int end, int strand, String id) {
		this.chromosome = parent == null ? null : parent.chromosome;
		this.start = start;
		this.end = end;
		this.id = id;
	}

	/**
	 * @return the name without a leading "chr" (any case): "chr1" and "1" both give "1"
	 */
	public static String dropChr(String chromosome) {
		if (chromosome != null && chromosome.regionMatches(true, 0, "chr", 0, 3))
			return chromosome.substring(3);
		return chromosome;
	}

	/**
	 * @return the chromosome name without a leading "chr"
	 */
	public String getChromosomeName() {
		return dropChr(chromosome);
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public String getId() {
		return id;
	}
}
