/*
 * Tests the categorisation helpers: rules built from category map strings and scored per VCF
 * entry, category assignment through a job's analysis method, and annotation version lookups from
 * settings. VCF input is written to a temporary folder and read back with VcfFileIterator.
 */
package com.telvizo.annotation.util;

import static org.junit.jupiter.api.Assertions.*;

import ca.mcgill.mcb.pcingola.fileIterator.VcfFileIterator;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.entities.AnalysisMethod;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.SureCallDataFile;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.variants.Algorithms.SureCallDecisionRule;
import com.telvizo.variants.Algorithms.SureCallRulesFactory;
import com.telvizo.variants.Algorithms.params.Categories;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SurecallAnnotationUtilTest {
	@TempDir
	Path dir;

	/** Entries of a VCF made of the given data lines (CHROM POS REF ALT QUAL FILTER INFO, space-separated). */
	List<VcfEntry> vcf(String... lines) throws Exception {
		List<String> text = new ArrayList<>(List.of("##fileformat=VCFv4.1", "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO"));
		for (String l : lines) {
			String[] c = l.split(" ");
			// ID is filled with '.', so each line needs exactly seven space-separated fields;
			// fewer throw ArrayIndexOutOfBoundsException and extra ones are ignored.
			text.add(String.join("\t", c[0], c[1], ".", c[2], c[3], c[4], c[5], c[6]));
		}
		// Every call overwrites in.vcf, so a test reads one call's entries before making the next.
		return new VcfFileIterator(Files.write(dir.resolve("in.vcf"), text).toString()).load();
	}

	static LinkedHashMap<String, List<String>> categories(String mapString) {
		LinkedHashMap<String, List<String>> m = new LinkedHashMap<>();
		// Values keep their escapes until convertStringToList splits them, so "a,b,QUAL >= 30"
		// gives the items a, b and "QUAL >= 30".
		for (Map.Entry<String, String> c : PipelineUtil.convertStringToMap(mapString).entrySet())
			m.put(c.getKey(), PipelineUtil.convertStringToList(c.getValue()));
		return m;
	}

	@Test
	void assignCategoryGivesTheBestScoringRule() throws Exception {
		AnalysisMethod am = new AnalysisMethod();
		am.getParamMap().setProperty(IParameters.CATAGORY_NAME_AND_ATTRIBUTE_LIST_MAP_STRING,
				"Pathogenic=a,b,QUAL >= 30;VUS=a,b;Benign=a,b");
		SureCallDataFile df = new SureCallDataFile();
		df.setAnalysisMethod(am);
		JobArguments job = new JobArguments();
		job.setSureCallDataFile(df);
		job.setAnalysisType(AnalysisType.AIO);
		SureCallJobArguements args = new SureCallJobArguements();
		args.setJobArguements(job);
		args.setOutputVCFList(List.of("out.vcf"));
		// Builds the rules from the category map set above, before any entry is categorised.
		SurecallAnnotationUtil.createCategorizationRules(args);
		// The impact fills the first field of the effect; only the first two entries carry an EFF
		// field.
		String eff = "EFF=MISSENSE(%s|MISSENSE|gGt/gAt|p.G12D/c.35G>A|KRAS|protein_coding|CODING|NM_1|2)";
		List<VcfEntry> entries = vcf("chr1 10 G A 10 PASS " + String.format(eff, "HIGH"),
				"chr1 20 G A 10 PASS " + String.format(eff, "MODERATE"), "chr1 30 G A 40 PASS DP=5", "chr1 40 G A 10 PASS DP=5");
		String got = "";
		for (VcfEntry x : entries) {
			SurecallAnnotationUtil.assignCategory(x, 0);
			// Category holds the index of the chosen category in map order, one digit per entry.
			got += x.getInfo("Category");
		}
		// HIGH impact or QUAL >= 30: Pathogenic (0); MODERATE: VUS (1); nothing holds: the last category
		assertEquals("0102", got);
	}

	@Test
	void annotationVersionsComeFromPropertiesAndSettings() {
		assertEquals(List.of("V1", "V2"), SurecallAnnotationUtil.getAnnotationVersionFolderList("hg19"));
		assertEquals(List.of(), SurecallAnnotationUtil.getAnnotationVersionFolderList("hg00"));
		assertEquals(List.of("Hs_hg19_Gene_20151027_cds", "gwasV1_ucsc_260912"),
				SurecallAnnotationUtil.getAnnotationVersionFileNamesList("V2", "hg19"));
		assertEquals("dbNSFP_v2.9", SurecallAnnotationUtil.getdbNSFPAnnoatationVersion("hg19"));
		// A system property wins over the settings file, so the folder resolves under the
		// temporary folder; finally removes it for other tests.
		System.setProperty("ANNOTATION_FOLDER_hg19", dir.toString());
		try {
			assertEquals(dir.resolve("dbNSFP_v2.9").toString(), SurecallAnnotationUtil.getdbNSFPAnnotationFolder("hg19"));
		} finally {
			System.clearProperty("ANNOTATION_FOLDER_hg19");
		}
	}

	@Test
	void categoryExpressionsAndABrokenOneDropped() throws Exception {
		// Rules 0-2 test HIGH, MODERATE and LOW impact first, later ones MODIFIER (held by no entry here).
		// Rule 5 holds an expression with an escaped ',' and rule 6 a broken expression before a valid one.
		Categories c = new Categories(categories("H=a,b;M=a,b;L=a,b;Eff=a,b,EFF[*].IMPACT = 'HIGH';"
				+ "Logic=a,b,CHROM = 'chrX' | DP > 10 & !(FILTER = 'q10');Regex=a,b,GENE =~ '^[A-Z]{4\\,5}1$';"
				+ "Broken=a,b,DP >,QUAL >= 30"));
		SureCallDecisionRule[] rules = new SureCallRulesFactory(c).createRules();
		// Seven rules: the broken expression does not remove its category.
		assertEquals(7, rules.length);
		// For rule 4, "&" binds tighter than "|". chrX scores with DP 20 and filter q10. The last
		// entry also has DP 20 and q10 but is on chr1, so it fails. Rule 5 matches BRCA1 and
		// ABCDE1 but not TP531, whose letters stop at "TP".
		List<VcfEntry> entries = vcf("chr1 10 G A 40 PASS DP=11;GENE=BRCA1;EFF=A(LOW|||||||NM_1|),B(HIGH|||||||NM_2|)",
				"chrX 20 G A 20 q10 DP=20;GENE=BRCA2;EFF=A(LOW|||||||NM_1|)", "chr1 30 G A 10 PASS DP=9;GENE=ABCDE1",
				"chr1 40 G A 35 q10 DP=20;GENE=TP531");
		// one row per rule 3-6, one character per entry: '1' when the rule scores
		String[] expected = {"1000", "1100", "1010", "1001"};
		for (int r = 3; r < 7; r++) {
			String got = "";
			for (VcfEntry x : entries)
				got += rules[r].evaluate(x) > 0 ? "1" : "0";
			// The failure message names the category, taken by index from the map's key order.
			assertEquals(expected[r - 3], got, c.getCategories().keySet().toArray()[r].toString());
		}
		// a condition failing for one entry does not clear its slot for the next
		rules[0].evaluate(entries.get(1));
		// Entry 2 holds only a LOW effect, so rule 0 fails for it; entry 1 holds a HIGH effect and
		// then gives index 0.
		rules[0].evaluate(entries.get(0));
		assertEquals(0, rules[0].getConsequentIndex());
		// a factory given a larger template builds a rule for each of its categories
		SureCallRulesFactory f = new SureCallRulesFactory(new Categories(categories("H=a,b")));
		f.setTemplate(c);
		// The template's seven categories decide the count, not the factory's one.
		assertEquals(7, f.createRules().length);
	}

	@Test
	void getCategoryGivesTheNthCategoryInInsertionOrderWithItsExpression() throws Exception {
		Categories c = new Categories(categories("B=x,y;A=p,q,QUAL > 1"));
		// Index 1 is "A", the second category inserted, even though it sorts first by name.
		assertEquals(List.of("p", "q", "QUAL > 1"), c.getCategory(1));
		assertEquals("\"p|q|QUAL > 1\"", c.getExpressionForCategory("A"));
	}
}
