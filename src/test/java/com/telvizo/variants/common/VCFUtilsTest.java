package com.telvizo.variants.common;

import static org.junit.jupiter.api.Assertions.*;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;
import com.telvizo.genepanel.entities.AnalysisMethod;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.utility.SureCallDataFile;
import com.telvizo.mutation.application.SureCallJobArguements;
import htsjdk.samtools.SAMRecord;
import java.util.List;
import org.junit.jupiter.api.Test;

class VCFUtilsTest {

	private static VcfEntry entry(String ref, String alt) {
		return new VcfEntry(null, "chr1\t10\t.\t" + ref + "\t" + alt + "\t50\tPASS\tDP=5");
	}

	private static int lastInsertion(String cigar) {
		SAMRecord sam = new SAMRecord(null);
		sam.setCigarString(cigar);
		return VCFUtils.getLastInsertionOffset(sam);
	}

	@Test
	void typeFiltersInsertionOffsetAndFilter() {
		VcfEntry snp = entry("C", "T"), ins = entry("C", "CAT"), del = entry("CAT", "C");
		// an SNP is wrong for a filter naming "ins" or "del", right for others or no filter
		assertTrue(VCFUtils.isWrongType(snp, "ins"));
		assertTrue(VCFUtils.isWrongType(snp, "snp,del"));
		assertFalse(VCFUtils.isWrongType(snp, "AT,CT"));
		assertFalse(VCFUtils.isWrongType(snp, null));
		// an insertion (deletion) is wrong unless some part of the filter names "ins" ("del")
		assertFalse(VCFUtils.isWrongType(ins, "snp,insertion"));
		assertTrue(VCFUtils.isWrongType(ins, "del"));
		assertFalse(VCFUtils.isWrongType(del, "deletion"));
		assertTrue(VCFUtils.isWrongType(del, "ins"));
		// no entry, or no change (ALT equals REF), or another change type is never wrong
		assertFalse(VCFUtils.isWrongType(null, "ins"));
		assertFalse(VCFUtils.isWrongType(entry("C", "C"), "ins"));
		assertFalse(VCFUtils.isWrongType(entry("CA", "GT"), "del"));

		assertTrue(VCFUtils.isInsertionOrDeletion("AT,insdel", "del"));
		assertTrue(VCFUtils.isInsertionOrDeletion("del,ins", "ins"));
		assertFalse(VCFUtils.isInsertionOrDeletion("AT,CT", "ins"));

		// only a trailing insertion counts
		assertEquals(3, lastInsertion("50M3I"));
		assertEquals(0, lastInsertion("3I50M"));

		// filter reads the analysis parameters and returns an empty list
		AnalysisMethod method = new AnalysisMethod();
		method.getParamHashMap().put("FILTER_ON", "ins");
		SureCallDataFile data = new SureCallDataFile();
		data.setAnalysisMethod(method);
		JobArguments jobArgs = new JobArguments();
		jobArgs.setSureCallDataFile(data);
		SureCallJobArguements args = new SureCallJobArguements();
		args.setJobArguements(jobArgs);
		assertEquals(List.of(), VCFUtils.filter(List.of(snp, ins, del), args));
	}
}
