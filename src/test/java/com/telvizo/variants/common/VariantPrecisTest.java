/*
 * Tests how VariantPrecis turns a variant's effects into one English sentence per gene. The
 * effects come either from the EFF INFO field or from a ChangeEffect list. It then writes or maps
 * those sentences under keys built from the chromosome and positions, adding a _GENE line when
 * GeneInfo.txt holds a description for the gene. precis sets the job folder that decides where
 * GeneInfo.txt is found. entry and eff build inputs, and written captures the writer output as a
 * string.
 */
package com.telvizo.variants.common;

import static org.junit.jupiter.api.Assertions.*;

import ca.mcgill.mcb.pcingola.interval.Gene;
import ca.mcgill.mcb.pcingola.interval.Transcript;
import ca.mcgill.mcb.pcingola.snpEffect.ChangeEffect;
import ca.mcgill.mcb.pcingola.snpEffect.ChangeEffect.FunctionalClass;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;
import com.telvizo.mutation.application.SureCallJobArguements;
import java.io.BufferedWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VariantPrecisTest {
	@TempDir
	Path tmp;

	/**
	 * One EFF item: the effect type, then in parentheses the impact, functional class, codon
	 * change, amino-acid change, gene, biotype, coding flag, transcript and exon, separated by
	 * "|".
	 */
	private static final String BRCA1 = "NON_SYNONYMOUS_CODING(MODERATE|MISSENSE|gGt/gAt|p.Gly12Asp|BRCA1|protein_coding|CODING|NM_007294|2)";

	/**
	 * The constructor looks for GeneInfo.txt two folders above this job folder.
	 */
	private VariantPrecis precis(String jobFolder) {
		SureCallJobArguements args = new SureCallJobArguements();
		args.setJobFolderPath(jobFolder);
		return new VariantPrecis(args);
	}

	private static VcfEntry entry(String chr, int pos, String ref, String alts, String info) {
		return new VcfEntry(null, chr + "\t" + pos + "\trs1\t" + ref + "\t" + alts + "\t50\tPASS\t" + info);
	}

	/**
	 * A null gene name builds an effect with no Gene, the case that yields DUMMY_GENE.
	 */
	private static ChangeEffect eff(String gene, String trId, String type, String impact, String codon, String aa) {
		return new ChangeEffect(gene == null ? null : new Gene(gene), new Transcript(trId), type, impact, FunctionalClass.MISSENSE, codon, aa);
	}

	private static String written(VariantPrecis p, VcfEntry e, Object summary) throws Exception {
		StringWriter sw = new StringWriter();
		try (BufferedWriter bw = new BufferedWriter(sw)) {
			// write takes the entries, a parallel array of per-entry summary maps (null when there
			// are none) and a writer. Closing the BufferedWriter flushes it into sw before it is
			// read.
			p.write(new ArrayList<>(Collections.singletonList(e)), summary == null ? null : new Object[] { summary }, bw);
		}
		return sw.toString();
	}

	@Test
	void summariesWithGeneInfoAndMutationLines() throws Exception {
		// GeneInfo.txt lies in the grandparent of the job folder <tmp>/runs/job1; TP53 spans two
		// lines after a one-line entry (reading that order used to loop for ever)
		Files.writeString(tmp.resolve("GeneInfo.txt"), "#BRCA1\tBRCA1 repairs DNA#\n#TP53\tguards the genome\nx\tin all cells#\n");
		// The constructor reads GeneInfo.txt; the preemptive timeout fails the test instead of
		// hanging it if that read does not finish.
		VariantPrecis p = assertTimeoutPreemptively(java.time.Duration.ofSeconds(20), () -> precis(tmp.resolve("runs").resolve("job1").toString()));
		VcfEntry e = entry("chr17", 100, "C", "T", "DP=9;EFF=" + BRCA1
				+ ",SYNONYMOUS_CODING(LOW|SILENT|ggC/ggT|p.Gly13Gly|BRCA1|protein_coding|CODING|NM_007300|2)");

		// Both EFF items name BRCA1, so the single key holds one sentence that lists both
		// transcripts.
		HashMap<String, List<String>> fromEff = p.getEffectsSummary(e);
		assertEquals(Set.of("BRCA1"), fromEff.keySet());
		String s = fromEff.get("BRCA1").get(0);
		assertTrue(s.startsWith("The Variant (chr17:100 C>T)  is detected on gene BRCA1."), s);
		for (String part : new String[] { "dbSNP id is rs1", "Transcript NM_007294 and NM_007300 of gene BRCA1 are affected",
				"having MODERATE impact  and  NON_SYNONYMOUS_CODING for Transcript NM_007294. This results in codon change of gGt/gAt and Amino acid change of p.Gly12Asp.",
				"having LOW impact  and  SYNONYMOUS_CODING for Transcript NM_007300." })
			assertTrue(s.contains(part), part + " in " + s);

		// From a ChangeEffect list, the entry still supplies position and alleles; TP53's sentence
		// counts the 2 genes across the list.
		HashMap<String, List<String>> fromList = p.getEffectsSummary(List.of(eff("BRCA1", "NM_007294", "NON_SYNONYMOUS_CODING", "MODERATE", "gGt/gAt", "p.Gly12Asp"),
				eff("BRCA1", "NM_007300", "SYNONYMOUS_CODING", "LOW", "", ""), eff("TP53", "NM_000546", "STOP_GAINED", "HIGH", "Cga/Tga", "p.Arg213*")), e);
		assertEquals(Set.of("BRCA1", "TP53"), fromList.keySet());
		assertTrue(fromList.get("BRCA1").get(0).contains("Transcript NM_007294 and NM_007300 of gene BRCA1."), fromList.toString());
		String tp53 = fromList.get("TP53").get(0);
		assertTrue(tp53.startsWith("The Variant (chr17:100 C>T)  is detected on 2 genes."), tp53);
		assertTrue(tp53.contains("Transcript NM_000546 of gene TP53. The Variant  is  HIGH in impact  and  is  STOP_GAINED for NM_000546. This results in Cga/Tga and p.Arg213*"), tp53);

		// write to a writer: a _GENE line from GeneInfo.txt and a _MUTATION line per gene
		String out = written(p, e, fromList);
		// The 17_99_99 prefix is the chromosome without "chr", then POS-1 as the start and start +
		// REF length - 1 as the end: 99 + 1 - 1 = 99.
		assertTrue(out.contains("17_99_99_GENE=BRCA1 repairs DNA\n17_99_99_MUTATION=" + fromList.get("BRCA1").get(0) + "\n"), out);
		// A multi-line GeneInfo entry keeps the text after each line's tab, joined by a newline,
		// so the x column is dropped.
		assertTrue(out.contains("17_99_99_GENE=guards the genome\nin all cells\n17_99_99_MUTATION=" + tp53 + "\n"), out);

		// write to a file and createSummaries from helpers (a null helper is skipped)
		VcfEntry e2 = entry("chr2", 11, "A", "G", "EFF=" + BRCA1);
		HashMap<String, List<String>> sum2 = p.getEffectsSummary(e2);
		// The null helper in the middle is skipped by both the file write and createSummaries.
		List<SummaryFileHelper> helpers = Arrays.asList(new SummaryFileHelper("x", fromEff, e), null, new SummaryFileHelper("x", sum2, e2));
		Path file = tmp.resolve("summary.txt");
		p.write(helpers, file.toString());
		assertEquals(List.of("17_99_99_GENE=BRCA1 repairs DNA", "17_99_99_MUTATION=" + s, "2_10_10_GENE=BRCA1 repairs DNA",
				"2_10_10_MUTATION=" + sum2.get("BRCA1").get(0)), Files.readAllLines(file));
		assertEquals(Map.of("17_99_99_GENE", "BRCA1 repairs DNA", "17_99_99_MUTATION", s, "2_10_10_GENE", "BRCA1 repairs DNA",
				"2_10_10_MUTATION", sum2.get("BRCA1").get(0)), p.createSummaries(helpers));
		// The single-helper overload gives only that helper's keys.
		assertEquals(Map.of("2_10_10_GENE", "BRCA1 repairs DNA", "2_10_10_MUTATION", sum2.get("BRCA1").get(0)), p.createSummaries(helpers.get(2)));
	}

	@Test
	void effectsAndSummariesEdgeCases() throws Exception {
		// no GeneInfo.txt in the grandparent: only _MUTATION lines
		VariantPrecis p = precis(tmp.resolve("runs").resolve("job1").toString());
		// a deletion is placed one base after POS; the ALT alleles are joined
		VcfEntry del = entry("chr1", 200, "CAG", "C,CA", "EFF=" + BRCA1.replace("BRCA1", "TP53"));
		// For REF CAG at POS 200, the key is 1_199_201: start 199 and end 199 + 3 - 1 = 201. The
		// sentence shows POS + 1 = 201 and the ALTs C and CA joined as CCA.
		String s = p.getEffectsSummary(del).get("TP53").get(0);
		assertTrue(s.startsWith("The Variant (chr1:201 CAG>CCA)"), s);
		assertEquals(Map.of("1_199_201_MUTATION", s), p.createSummaries(new SummaryFileHelper("x", p.getEffectsSummary(del), del)));
		assertEquals("1_199_201_MUTATION=" + s + "\n", written(p, del, p.getEffectsSummary(del)));
		// A null summary array writes nothing.
		assertEquals("", written(p, del, null));
		// an intergenic item without transcript, or an effect without gene, gives DUMMY_GENE only
		assertEquals(Map.of("DUMMY_GENE", List.of("This mutation is INTERGENIC")),
				p.getEffectsSummary(entry("chr1", 5, "A", "G", "EFF=INTERGENIC(MODIFIER||||||||)")));
		assertEquals(Map.of("DUMMY_GENE", List.of("This mutation is STOP_LOST")),
				p.getEffectsSummary(List.of(eff(null, "NM_1", "STOP_LOST", "HIGH", "", "")), del));
		// a missing ID (".") gives no dbSNP id
		assertFalse(p.getEffectsSummary(new VcfEntry(null, "chr1\t5\t.\tA\tG\t50\tPASS\tEFF=" + BRCA1)).get("BRCA1").get(0).contains("dbSNP"));
		// no EFF, a malformed item, an empty or null effect list: empty summaries
		assertTrue(p.getEffectsSummary(entry("chr1", 5, "A", "G", "DP=3")).isEmpty());
		// An item with too few "|" fields is not summarised.
		assertTrue(p.getEffectsSummary(entry("chr1", 5, "A", "G", "EFF=MISSENSE(HIGH|x)")).isEmpty());
		assertTrue(p.getEffectsSummary(new ArrayList<>(), del).isEmpty());
		assertTrue(p.getEffectsSummary(null, del).isEmpty());
		// a helper or entry that is null gives null
		assertNull(p.createSummaries((SummaryFileHelper) null));
		// A helper without an entry gives null even when it has a map.
		assertNull(p.createSummaries(new SummaryFileHelper("x", new HashMap<>(), null)));
	}
}
