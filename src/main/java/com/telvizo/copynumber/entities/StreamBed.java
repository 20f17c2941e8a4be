/*
 * Immutable copy-number segment with a natural sort order. compareTo compares chromosome, then
 * start, then stop, then type, moving to the next field only on a tie. toString prints the four
 * fields separated by tabs.
 */
package com.telvizo.copynumber.entities;

import com.telvizo.genepanel.utility.GenomeBuild;

/**
 * A copy-number segment: chromosome, start, stop and type (1 gain, -1 loss, 0 LOH). Ordered by
 * chromosome rank, start, stop, then type.
 */
public class StreamBed implements Comparable<StreamBed> {

	private final String chr;
	private final long start;
	private final long stop;
	private final int type;

	public StreamBed(String chr, long start, long stop, int type) {
		this.chr = chr;
		this.start = start;
		this.stop = stop;
		this.type = type;
	}

	public String getChr() {
		return chr;
	}

	public long getStart() {
		return start;
	}

	public long getStop() {
		return stop;
	}

	public int getType() {
		return type;
	}

	@Override
	public int compareTo(StreamBed other) {
		// Chromosomes are ranked by GenomeBuild.compareChromosomes rather than by plain string
		// order.
		int diff = GenomeBuild.compareChromosomes(chr, other.getChr());
		if (diff == 0)
			diff = Long.compare(start, other.getStart());
		if (diff == 0)
			diff = Long.compare(stop, other.getStop());
		// Type breaks the last tie, so only segments equal in all four fields compare as 0. For
		// example, over the same span a loss (-1) sorts before a gain (1).
		if (diff == 0)
			diff = Integer.compare(type, other.getType());
		return diff;
	}

	@Override
	public String toString() {
		return chr + "\t" + start + "\t" + stop + "\t" + type;
	}
}
