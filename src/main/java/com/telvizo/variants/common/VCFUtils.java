package com.telvizo.variants.common;

import ca.mcgill.mcb.pcingola.interval.SeqChange;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.mutation.application.SureCallJobArguements;

import htsjdk.samtools.CigarElement;
import htsjdk.samtools.CigarOperator;
import htsjdk.samtools.SAMRecord;

import java.util.ArrayList;
import java.util.List;

public class VCFUtils {
	public static final String MUTATION_CDS_SYNTAX_COLUMN_K = "mutationSyntaxCDS";
	public static final String MUTATION_CDS_SYNTAX_COLUMN_V = "Mutation_cds_syntax";

	public VCFUtils() {
	}

	// reads the analysis parameters but applies no filtering; always returns an empty list
	public static List<VcfEntry> filter(List<VcfEntry> entries,
			SureCallJobArguements args) {
		List<VcfEntry> filtered = new ArrayList<VcfEntry>();
		args.getJobArguements()
				.getSureCallDataFile().getAnalysisMethod().getParamHashMap();
		return filtered;
	}

	public static final int getLastInsertionOffset(SAMRecord sam) {
		int len = 0;
		// The read needs at least one CIGAR element. Only a trailing insertion counts, so "50M3I"
		// gives 3 and "3I50M" gives 0.
		CigarElement cigar_element = sam.getCigar().getCigarElement(
				sam.getCigarLength() - 1);
		if (cigar_element.getOperator() == CigarOperator.I) {
			len = cigar_element.getLength();
		}
		return len;
	}

	/*
	 * Checks whether the change type of the entry does not fit the
	 * insertion/deletion filter text:
	 * 
	 * an SNP does not fit if the filter names "ins" or "del",
	 * an insertion does not fit if the filter does not name "ins",
	 * a deletion does not fit if the filter does not name "del".
	 * 
	 * If the filter or the entry is NULL, or the entry has no change type,
	 * the entry is not rejected.
	 */
	public static boolean isWrongType(VcfEntry entry, String filterOn) {
		boolean isStopped = false;

		if ((filterOn != null) && (entry != null)) {
			SeqChange.ChangeType changeType = entry.getChangeType();

			if (changeType == null)
				return isStopped;

			if (changeType.compareTo(SeqChange.ChangeType.SNP) == 0) {
				isStopped = isInsertionOrDeletion(filterOn, "ins");
				if (!isStopped) {
					isStopped = isInsertionOrDeletion(filterOn, "del");
				}
			} else if (changeType.compareTo(SeqChange.ChangeType.INS) == 0) {
				// An insertion is rejected unless some part of the filter contains "ins".
				isStopped = !isInsertionOrDeletion(filterOn, "ins");
			} else if (changeType.compareTo(SeqChange.ChangeType.DEL) == 0) {
				// Change types other than SNP, INS and DEL keep false and are never rejected.
				isStopped = !isInsertionOrDeletion(filterOn, "del");
			}
		}
		return isStopped;
	}

	/*
	 * Look at the filterOn text if it matches any of the insertion/deletion
	 * type text
	 * 
	 * CASE: ins - YES CASE: del - YES CASE: del,ins - YES CASE: AT,CT &
	 * chrom - NO
	 */
	public static boolean isInsertionOrDeletion(String filterOn, String type) {
		boolean isStopped = false;
		// filterOn must not be null. Each comma part is matched by substring, so "snp,deletion"
		// matches "del" and "insdel" matches both types.
		String[] parts = filterOn.split(",");
		if (parts != null) {
			for (int a = 0; a < parts.length; a++) {
				if (parts[a].contains(type)) {
					isStopped = true;
					break;
				}
			}
		}
		return isStopped;
	}

	public static void main(String[] args) {
	}

}
