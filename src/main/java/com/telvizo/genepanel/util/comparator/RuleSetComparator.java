package com.telvizo.genepanel.util.comparator;

import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.utility.GenomeBuild;

import java.util.Comparator;

/**
 * Orders rule entries for sorting and binary search: chromosome rank, start, then ref and allele
 * when both entries have them, else stop and CNV type (GAIN above LOH above LOSS, as the CNV
 * search ranks them). A search key with a stop thus finds a variant rule read without one.
 */
public class RuleSetComparator implements Comparator<RuleEntry> {

	@Override
	public int compare(RuleEntry entry1, RuleEntry entry2) {
		int diff = GenomeBuild.compareChromosomes(entry1.getChr(), entry2.getChr());
		if (diff == 0)
			diff = Integer.compare(entry1.getStart(), entry2.getStart());
		if (diff != 0)
			return diff;
		if (hasRefAndAllele(entry1) && hasRefAndAllele(entry2)) {
			diff = entry1.getRef().compareTo(entry2.getRef());
			return diff != 0 ? diff : entry1.getAllele().compareTo(entry2.getAllele());
		}
		diff = Integer.compare(entry1.getStop(), entry2.getStop());
		if (diff == 0)
			diff = Integer.compare(getTypeRank(entry1.getType()), getTypeRank(entry2.getType()));
		return diff != 0 ? diff : compareText(entry1.getType(), entry2.getType());
	}

	private static boolean hasRefAndAllele(RuleEntry entry) {
		return entry.getRef() != null && entry.getAllele() != null;
	}

	private static int getTypeRank(String type) {
		if ("GAIN".equals(type))
			return 1;
		if ("LOSS".equals(type))
			return -1;
		return 0;
	}

	private static int compareText(String text1, String text2) {
		if (text1 == null || text2 == null)
			return text1 == text2 ? 0 : (text1 == null ? -1 : 1);
		return text1.compareTo(text2);
	}
}
