package com.telvizo.genepanel.utility;

import java.util.Arrays;

/**
 * Chromosomes of the genome builds named by the GENOME_BUILDS setting, and their order.
 */
public class GenomeBuild {

	/** chr1..chr22, chrX, chrY, chrM for a known build; an empty array otherwise. */
	public static String[] getAllChromosomes(String build) {
		String builds = Settings.get("GENOME_BUILDS");
		if (build == null || builds == null || !Arrays.asList(builds.split("\\s*,\\s*")).contains(build.trim()))
			return new String[0];
		String[] chromosomes = new String[25];
		for (int i = 1; i <= 22; i++)
			chromosomes[i - 1] = "chr" + i;
		chromosomes[22] = "chrX";
		chromosomes[23] = "chrY";
		chromosomes[24] = "chrM";
		return chromosomes;
	}

	/**
	 * Rank of a chromosome name, with or without "chr": its number, X 23, Y 24, M (or MT) 25; -1
	 * for any other name or null.
	 */
	public static int getChromosomeRank(String chr) {
		if (chr == null)
			return -1;
		String name = chr.trim().toUpperCase();
		if (name.startsWith("CHR"))
			name = name.substring(3);
		switch (name) {
		case "X":
			return 23;
		case "Y":
			return 24;
		case "M":
		case "MT":
			return 25;
		}
		try {
			return Integer.parseInt(name);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Orders chromosomes by rank; names without a rank come after them, ordered by name, and null
	 * comes last.
	 */
	public static int compareChromosomes(String chr1, String chr2) {
		int rank1 = getChromosomeRank(chr1);
		int rank2 = getChromosomeRank(chr2);
		if (rank1 >= 0 && rank2 >= 0)
			return Integer.compare(rank1, rank2);
		if (rank1 >= 0 || rank2 >= 0)
			return rank1 >= 0 ? -1 : 1;
		if (chr1 == null || chr2 == null)
			return chr1 == chr2 ? 0 : (chr1 == null ? 1 : -1);
		return chr1.compareTo(chr2);
	}
}
