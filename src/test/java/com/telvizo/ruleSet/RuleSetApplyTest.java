/*
 * Tests reading an analysis rule-set file and applying its sections to VCF records and copy-number
 * segments. write turns space-separated lines into tab-separated files in a temporary directory
 * but leaves "RuleSet" header lines as they are. rules parses such a file with
 * ImportRuleSetForAnalysis, and vcf loads records through VcfFileIterator. The parsed sections and
 * settings then feed SNPVariantSupresser, CNVSupresser, VariantRecategorizor and TransriptSetter,
 * whose result maps are checked for exactly which records they hold.
 */
package com.telvizo.ruleSet;

import static org.junit.jupiter.api.Assertions.*;

import ca.mcgill.mcb.pcingola.fileIterator.VcfFileIterator;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.copynumber.entities.StreamBed;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.util.comparator.RuleSetComparator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RuleSetApplyTest {
	/**
	 * Two effects with the same change, first on NM_1 and then on NM_2, so a rule can pick a
	 * coding by transcript.
	 */
	private static final String EFF = "EFF=NON_SYNONYMOUS_CODING(MODERATE|MISSENSE|gGt/gAt|p.Gly12Asp/c.35G>A|KRAS|protein_coding|CODING|NM_1|2),"
			+ "NON_SYNONYMOUS_CODING(MODERATE|MISSENSE|gGt/gAt|p.Gly12Asp/c.35G>A|KRAS|protein_coding|CODING|NM_2|2)";

	@TempDir
	Path dir;

	/** Writes the lines; spaces become tabs except in RuleSet header lines. */
	private File write(String name, String... lines) throws Exception {
		StringBuilder text = new StringBuilder();
		for (String line : lines)
			text.append(line.startsWith("RuleSet") ? line : line.replace(' ', '\t')).append('\n');
		return Files.writeString(dir.resolve(name), text).toFile();
	}

	private ImportRuleSetForAnalysis rules(String... lines) throws Exception {
		ImportRuleSetForAnalysis rules = new ImportRuleSetForAnalysis();
		rules.readRuleSetFile(write("rules.txt", lines));
		return rules;
	}

	private List<VcfEntry> vcf(String... lines) throws Exception {
		String[] all = new String[lines.length + 1];
		// Eight columns with no FORMAT column, so the records carry no sample data.
		all[0] = "#CHROM POS ID REF ALT QUAL FILTER INFO";
		System.arraycopy(lines, 0, all, 1, lines.length);
		return new VcfFileIterator(write("in.vcf", all).getPath()).load();
	}

	/**
	 * Builds a Suppress rule with an explicit stop, since the comparator cases below turn on stop
	 * and chromosome spelling.
	 */
	private static RuleEntry rule(String chr, int start, int stop, String ref, String alt, String type) {
		RuleEntry e = new RuleEntry("Suppress");
		e.setChr(chr);
		e.setStart(start);
		e.setStop(stop);
		e.setRef(ref);
		e.setAllele(alt);
		e.setType(type);
		return e;
	}

	@Test
	void readRuleSetFileFillsSectionsAndStopsAtBareName() throws Exception {
		ImportRuleSetForAnalysis r = rules("RuleSet_Name=MyRules",
				"RuleSet=Variant_Auto_Suppress Overlap_Percentage=50 Selected_Track=hits Selected_Track_Path=/x/hits.bed",
				"chr1 99 A G SNP",
				"RuleSet=CNV_Auto_Suppress Overlap_Percentage=60 Selected_Track=cnv Selected_Track_Path=/x/cnv.bed Consider_Type_Column=true",
				"chr2 1000 2000 LOSS LOSS",
				"RuleSet=ReCategorization Consider_Old_Category_Flag=true",
				"chr1 99 A G VUS Benign",
				"RuleSet=HGVS_Coding",
				"chr1 99 A G x NM_2:c.35G>A",
				"RuleSet_Name=",
				"RuleSet=Variant_Auto_Suppress",
				"chr3 5 C T SNP");
		// The name comes from the first RuleSet_Name line. The bare "RuleSet_Name=" ends reading,
		// so the later chr3 rule is not added.
		assertEquals("MyRules", r.getAppliedRuleSetName());
		// The file's position 99 is stored as the start, printed as 100.
		assertEquals("[[Chrom=chr1, Position=100, Ref=A, ALT=G, Type=SNP, Action=Suppress]]", r.getVariantAutoSuppress().toString());
		RuleEntry cnv = r.getCnvAutoSuppress().iterator().next();
		// Copy-number rule lines read as chromosome, start, stop and type.
		assertEquals(Arrays.asList(1, "chr2", 1000, 2000, "LOSS"), Arrays.asList(r.getCnvAutoSuppress().size(), cnv.getChr(), cnv.getStart(), cnv.getStop(), cnv.getType()));
		RuleEntry recat = r.getReCategorizationRuleVariants().iterator().next();
		assertEquals(Arrays.asList(1, "VUS", "Benign", true), Arrays.asList(r.getReCategorizationRuleVariants().size(), recat.getOldValue(), recat.getNewValue(), recat.isReCategorizationRule()));
		assertEquals("NM_2:c.35G>A", r.getChangeTranscriptRuleVariants().iterator().next().getNewValue());
		// The CNV header gave 60, the last Overlap_Percentage read before reading stopped.
		assertEquals(60, r.getOverlapPercentage());
		assertEquals(Arrays.asList("hits", "/x/hits.bed", "cnv", "/x/cnv.bed"),
				Arrays.asList(r.getSnpSelectedTrackName(), r.getSnpSelectedTrackFile(), r.getCnvSelectedTrackName(), r.getCnvSelectedTrackFile()));
		assertTrue(r.isConsiderTypeColumn());
		assertTrue(r.isConsiderOldCategory());
	}

	@Test
	void ruleSetFileAttributeEdgeCases() throws Exception {
		ImportRuleSetForAnalysis r = rules("chr9 1 A G SNP",
				"RuleSet=Variant_Auto_Suppress Overlap_Percentage=50 Selected_Track=hits Selected_Track_Path=/x/hits.bed",
				"RuleSet=ReCategorization Consider_Old_Category_Flag=TRUE",
				"RuleSet=CNV_Auto_Suppress Overlap_Percentage=1 Consider_Type_Column=true",
				"RuleSet=Unknown_Section",
				"chr2 10 20 GAIN GAIN",
				"RuleSet=Variant_Auto_Suppress Overlap_Percentage=70 Selected_Track=null Selected_Track_Path=null",
				"RuleSet=ReCategorization",
				"RuleSet=CNV_Auto_Suppress");
		// a line before any header is skipped; an unknown header keeps the earlier section
		assertTrue(r.getVariantAutoSuppress().isEmpty());
		// The chr2 GAIN line after the unknown header lands in the CNV section.
		assertEquals(1, r.getCnvAutoSuppress().size());
		// the last header has no Overlap_Percentage: 100; "null" keeps the earlier track
		assertEquals(100, r.getOverlapPercentage());
		assertEquals("hits", r.getSnpSelectedTrackName());
		assertEquals("/x/hits.bed", r.getSnpSelectedTrackFile());
		assertFalse(r.isConsiderOldCategory());
		// The bare CNV header at the end turns off the type-column flag that the earlier CNV
		// header set.
		assertFalse(r.isConsiderTypeColumn());
	}

	@Test
	void snpSupressionByRuleAndByTrackNamedOnlyByPath() throws Exception {
		write("hits.bed", "#chr start end TYPE", "chr2 40 60 x");
		// no Selected_Track: the suppresser falls back to the file name
		ImportRuleSetForAnalysis r = rules("RuleSet=Variant_Auto_Suppress Overlap_Percentage=50 Selected_Track_Path=" + dir.resolve("hits.bed"),
				"chr1 99 A G SNP");
		assertNull(r.getSnpSelectedTrackName());
		// The chr1 A>G record at POS 100 matches the rule at 99, and chr2 50 falls inside the
		// track's 40 to 60. The A>T record at the same position and chr1 500 match nothing, so the
		// map holds two entries.
		List<VcfEntry> e = vcf("chr1 100 . A G . PASS .", "chr1 500 . C T . PASS .", "chr2 50 . G A . PASS .", "chr1 100 . A T . PASS .");
		Map<VcfEntry, String> out = new SNPVariantSupresser<VcfEntry>(e, r.getVariantAutoSuppress(), r.getSnpSelectedTrackName(),
				r.getSnpSelectedTrackFile(), r.getOverlapPercentage()).applySupression(false);
		assertEquals("true", out.get(e.get(0)));
		assertEquals("true", out.get(e.get(2)));
		assertEquals(2, out.size());
	}

	@Test
	void comparatorOrdersChromosomesAndSortedRulesAreFoundBySearch() throws Exception {
		RuleSetComparator c = new RuleSetComparator();
		// a VCF search key carries a stop, a rule read from a file has none
		assertEquals(0, c.compare(rule("chr1", 99, 0, "A", "G", "SNP"), rule("chr1", 99, 99, "A", "G", null)));
		assertEquals(0, c.compare(rule("chr1", 99, 0, "A", "G", null), rule("1", 99, 99, "A", "G", null)));
		// Chromosomes order numerically (2 before 10) with X after 22, and alt alleles compare
		// alphabetically.
		assertTrue(c.compare(rule("chr2", 5, 0, "A", "G", null), rule("chr10", 1, 0, "A", "G", null)) < 0);
		assertTrue(c.compare(rule("chrX", 1, 0, "A", "G", null), rule("chr22", 9, 0, "A", "G", null)) > 0);
		assertTrue(c.compare(rule("chr1", 9, 0, "A", "C", null), rule("chr1", 9, 0, "A", "G", null)) < 0);
		// Rules are listed out of chromosome order, yet the first three records are found; the A>T
		// record has no rule.
		ImportRuleSetForAnalysis r = rules("RuleSet=Variant_Auto_Suppress", "chr10 99 A G SNP", "chrX 99 A G SNP", "chr2 99 A C SNP",
				"chr2 99 A G SNP", "chr1 199 C T SNP", "chr22 5 G A SNP",
				"RuleSet=CNV_Auto_Suppress Overlap_Percentage=50", "chr10 500 900 GAIN GAIN", "chrX 100 200 LOH LOH",
				"chr2 1000 2000 LOSS LOSS", "chr2 1000 2000 GAIN GAIN", "chr1 10 20 LOH LOH");
		List<VcfEntry> e = vcf("chr10 100 . A G . . .", "chrX 100 . A G . . .", "chr2 100 . A G . . .", "chr2 100 . A T . . .");
		Map<VcfEntry, String> out = new SNPVariantSupresser<VcfEntry>(e, r.getVariantAutoSuppress(), null, null, 50).applySupression(false);
		assertEquals(Arrays.asList("true", "true", "true", null), Arrays.asList(out.get(e.get(0)), out.get(e.get(1)), out.get(e.get(2)), out.get(e.get(3))));
		List<StreamBed> s = Arrays.asList(new StreamBed("chr10", 500, 900, 1), new StreamBed("chrX", 120, 200, 0),
				new StreamBed("chr2", 1000, 2000, -1), new StreamBed("chr2", 1000, 2000, 1), new StreamBed("chr10", 500, 900, -1));
		// The parsed copy-number rules suppress four segments, but not the chr10 segment marked -1
		// against the chr10 GAIN rule.
		Map<StreamBed, String> cnv = new CNVSupresser<StreamBed>(s, r.getCnvAutoSuppress(), null, null, 50, false).applySupression(true);
		assertEquals(4, cnv.size());
		assertFalse(cnv.containsKey(s.get(4)));
	}

	@Test
	void cnvSupressionByTypedRuleAndTrack() throws Exception {
		write("cnv.bed", "#chr start end TYPE", "chr3 100 300 GAIN");
		ImportRuleSetForAnalysis r = rules("RuleSet=CNV_Auto_Suppress Overlap_Percentage=50 Consider_Type_Column=true Selected_Track_Path="
				+ dir.resolve("cnv.bed"), "chr2 1000 2000 LOSS LOSS");
		List<StreamBed> s = Arrays.asList(new StreamBed("chr2", 1000, 2000, -1), new StreamBed("chr2", 1000, 2000, 1),
				new StreamBed("chr3", 100, 300, 1), new StreamBed("chr3", 100, 300, -1));
		Map<StreamBed, String> typed = new CNVSupresser<StreamBed>(s, r.getCnvAutoSuppress(), r.getCnvSelectedTrackName(),
				r.getCnvSelectedTrackFile(), r.getOverlapPercentage(), r.isConsiderTypeColumn()).applySupression(true);
		// With types considered, the LOSS rule takes only the -1 chr2 segment and the GAIN track
		// only the +1 chr3 segment.
		assertEquals(Arrays.asList(s.get(0), s.get(2)), Arrays.asList(typed.keySet().toArray()));
		// Without types, the track takes both chr3 segments, but the chr2 +1 segment is still not
		// taken; the asserted order fixes the map's iteration order.
		Map<StreamBed, String> untyped = new CNVSupresser<StreamBed>(s, r.getCnvAutoSuppress(), null, r.getCnvSelectedTrackFile(),
				50, false).applySupression(true);
		assertEquals(Arrays.asList(s.get(0), s.get(3), s.get(2)), Arrays.asList(untyped.keySet().toArray()));
	}

	@Test
	void cnvOverlapThresholdAndTrackTypeCheck() throws Exception {
		write("cnv.bed", "#chr start end NAME TYPE", "chr3 100 300 a GAIN", "chr4 100 300 b other", "chr5 100 300 c loss", "chr6 100 300 d ");
		List<RuleEntry> rl = Arrays.asList(rule("chr2", 1000, 2000, null, null, "LOSS"));
		// Against the rule at 1000 to 2000, 1500 to 2500 overlaps 500 of 1000 (50 percent) and
		// counts, while 1800 to 2800 overlaps 200 (20 percent). On chr3, 150 to 350 overlaps the
		// track by 150 of 200, while 250 to 650 overlaps 50 of 400.
		List<StreamBed> s = Arrays.asList(new StreamBed("chr2", 1500, 2500, -1), new StreamBed("chr2", 1800, 2800, -1),
				new StreamBed("chr3", 150, 350, 1), new StreamBed("chr3", 250, 650, 1), new StreamBed("chr4", 100, 300, -1),
				new StreamBed("chr5", 100, 300, -1), new StreamBed("chr5", 100, 300, 1), new StreamBed("chr6", 100, 300, -1));
		Map<StreamBed, String> out = new CNVSupresser<StreamBed>(s, new HashSet<>(rl), null,
				dir.resolve("cnv.bed").toString(), 50, true).applySupression(true);
		// 50% of the segment and more suppresses; an unknown track type suppresses any segment, an empty one none
		assertEquals(Arrays.asList(s.get(0), s.get(2), s.get(4), s.get(5)), Arrays.asList(out.keySet().toArray()));
	}

	@Test
	void recategorizeHonouringOldCategoryAndStar() throws Exception {
		ImportRuleSetForAnalysis r = rules("RuleSet=ReCategorization Consider_Old_Category_Flag=true", "chr1 99 A G VUS Benign",
				"chr1 199 C T VUS Pathogenic", "chr1 299 G A * Benign", "chr1 399 T C * Benign", "chr1 499 T C VUS Benign");
		List<VcfEntry> e = vcf("chr1 100 . A G . . Category=VUS", "chr1 200 . C T . . Category=Benign", "chr1 300 . G A . . Category=VUS",
				"chr1 400 . T C . . Category=Benign", "chr1 500 . T C . . .", "chr1 600 . T C . . Category=VUS");
		// chr1 200 already has Benign while its rule expects VUS, so it gets nothing. chr1 400's
		// star rule gives its current Benign, so it is not reported either. chr1 600 has no rule.
		Map<VcfEntry, String> kept = new VariantRecategorizor(e, r.getReCategorizationRuleVariants(), r.isConsiderOldCategory()).apply("Set");
		// a rule giving the current category is not reported; no Category skips the old-category check
		assertEquals(Arrays.asList("Benign", null, "Benign", null, "Benign", null), Arrays.asList(kept.get(e.get(0)), kept.get(e.get(1)),
				kept.get(e.get(2)), kept.get(e.get(3)), kept.get(e.get(4)), kept.get(e.get(5))));
		// Ignoring the old category lets the VUS to Pathogenic rule reach the Benign record,
		// giving four changes.
		Map<VcfEntry, String> any = new VariantRecategorizor(e, r.getReCategorizationRuleVariants(), false).apply("Set");
		assertEquals("Pathogenic", any.get(e.get(1)));
		assertEquals(4, any.size());
		// Numeric codes map to a named category with the suffix added; "-1" maps to an empty
		// string.
		assertEquals("Category III-Set", VariantRecategorizor.getCategoryString("2", "Set"));
		assertEquals("", VariantRecategorizor.getCategoryString("-1", "Set"));
		assertEquals("Likely Benign", VariantRecategorizor.getCategoryString("Likely//@Benign", "Set"));
	}

	@Test
	void transcriptSetterMapsToNamedCoding() throws Exception {
		ImportRuleSetForAnalysis r = rules("RuleSet=HGVS_Coding", "chr12 99 G A x NM_2:c.35G>A", "chr12 199 G A x NM_1:c.35G>A");
		List<VcfEntry> e = vcf("chr12 100 . G A . . " + EFF, "chr12 200 . G A . . " + EFF, "chr12 300 . G A . . " + EFF);
		// a rule without a new coding changes nothing
		RuleEntry none = new RuleEntry(ActionName.HGVS_CODING.getActionName(), null);
		none.setChr("chr12");
		none.setStart(299);
		none.setRef("G");
		none.setAllele("A");
		r.getChangeTranscriptRuleVariants().add(none);
		Map<VcfEntry, Integer> out = new TransriptSetter(e, r.getChangeTranscriptRuleVariants()).apply();
		// The NM_2 rule maps its record to 1, where NM_2 is the second effect in EFF. The NM_1
		// rule and the rule with no new coding leave no entry.
		assertEquals(Integer.valueOf(1), out.get(e.get(0)));
		assertEquals(1, out.size());
	}
}
