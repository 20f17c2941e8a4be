/*
 * Tests the database-free helpers of RuleSetUtil. These fold recorded action histories into net
 * rule entries and give the per-action entry classes their action text, equality and string form.
 * They also build the rule table's header, rows and selection checks, import rule entries from VCF
 * files with validation errors, and render the audit trail. importVcf writes its input into a
 * JUnit temporary directory, and keyOf flattens an entry so a whole entry is checked in one
 * assertion.
 */
package com.telvizo.genepanel.util;

import static org.junit.jupiter.api.Assertions.*;

import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.AuditTrailEntry;
import com.telvizo.genepanel.entities.AutoSuppressVariantEntry;
import com.telvizo.genepanel.entities.IAction;
import com.telvizo.genepanel.entities.ReCategorizationAction;
import com.telvizo.genepanel.entities.ReCategorizationRuleVariantEntry;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.entities.RuleSet.RuleSetVariantType;
import com.telvizo.genepanel.entities.SuppressAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RuleSetUtilTest {
	/**
	 * Holds the action name string of the RECATEGORIZATON constant as spelled, used as the
	 * expected action name.
	 */
	private static final String RECAT = ActionName.RECATEGORIZATON.getActionName();

	/**
	 * JUnit supplies a fresh directory for each test, so the rules.vcf written there never leaks
	 * between tests.
	 */
	@TempDir
	Path dir;

	/**
	 * Generic so callers keep the subclass type and can use its own setters, as the
	 * AutoSuppressVariantEntry and ReCategorizationRuleVariantEntry cases do.
	 */
	private static <E extends RuleEntry> E entry(E e, String chr, int start, int stop, String ref, String alt, String type) {
		e.setChr(chr);
		e.setStart(start);
		e.setStop(stop);
		e.setRef(ref);
		e.setAllele(alt);
		e.setType(type);
		return e;
	}

	private static RuleEntry entry(String action, String chr, int start, int stop, String ref, String alt, String type) {
		return entry(new RuleEntry(action), chr, start, stop, ref, alt, type);
	}

	/**
	 * The new value comes first, so recat("Benign", "VUS") records a change from VUS to Benign.
	 */
	private static IAction recat(String newValue, String oldValue) {
		return new ReCategorizationAction(newValue, oldValue, ActionName.RECATEGORIZATON);
	}

	/** Imports a rule VCF whose data lines are given with spaces for tabs (nine columns). */
	private List<RuleEntry> importVcf(boolean isRecategorization, String... lines) throws Exception {
		// The header names nine columns; each data line gets "\tGT" appended as its FORMAT column,
		// and the import checks chromosomes against hg19.
		StringBuilder text = new StringBuilder("##fileformat=VCFv4.1\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\n");
		for (String line : lines)
			text.append(line.replace(' ', '\t')).append("\tGT\n");
		Path file = Files.writeString(dir.resolve("rules.vcf"), text);
		return RuleSetUtil.getRuleEntryListFromVCF(file.toString(), isRecategorization, "hg19");
	}

	/**
	 * Field order: action, chromosome, start, stop, ref, alt, type, suppressed, old value, new
	 * value, filtered.
	 */
	private static List<Object> keyOf(RuleEntry e) {
		return Arrays.asList(e.getActionName(), e.getChr(), e.getStart(), e.getStop(), e.getRef(), e.getAllele(), e.getType(), e.isSuppressd(),
				e.getOldValue(), e.getNewValue(), e.isFiltered());
	}

	@Test
	void actionMapGivesNetSuppressAndRecategorizationsWithoutUndoingPairs() {
		Map<RuleEntry, List<IAction>> map = new LinkedHashMap<>();
		// Three toggles: the second undoes the first, and the net suppress from the third becomes
		// the first output entry.
		map.put(entry("x", "chr1", 99, 0, "A", "G", "SNP"), Arrays.asList(new SuppressAction("true", "false"),
				new SuppressAction("false", "true"), new SuppressAction("true", "false")));
		// An action followed by its exact undo cancels, so neither this entry nor the next one
		// yields output.
		map.put(entry("x", "chr1", 199, 0, "C", "T", "SNP"), Arrays.asList(new SuppressAction("true", "false"), new SuppressAction("false", "true")));
		map.put(entry("x", "chr1", 299, 0, "G", "A", "SNP"), Arrays.asList(recat("Benign", "VUS"), recat("VUS", "Benign")));
		// The null action is skipped, leaving the VUS to Pathogenic change.
		map.put(entry("x", "chr1", 399, 0, "T", "C", "SNP"), Arrays.asList(recat("Pathogenic", "VUS"), null));
		// A blank new category yields no entry.
		map.put(entry("x", "chr1", 499, 0, "T", "C", "SNP"), Arrays.asList(recat(" ", "VUS")));
		// the third undoes the first only, though the second follows it in the list
		map.put(entry("x", "chr1", 599, 0, "T", "C", "SNP"), Arrays.asList(recat("Benign", "VUS"), recat("Likely Benign", "Pathogenic"), recat("VUS", "Benign")));
		// A lone un-suppress is not emitted, while a lone suppress on the next entry is. An empty
		// action list yields nothing.
		map.put(entry("x", "chr2", 1000, 2000, null, null, "LOSS"), Arrays.asList(new SuppressAction("false", "true")));
		map.put(entry("x", "chr3", 1000, 2000, null, null, "GAIN"), Arrays.asList(new SuppressAction("true", "false")));
		map.put(entry("x", "chr4", 1, 2, null, null, "GAIN"), Collections.emptyList());
		List<RuleEntry> out = RuleSetUtil.getRuleSetEntryListFromActionMap(map);
		// Four of nine entries survive. Each takes its action's name in place of "x", and each is
		// marked filtered.
		assertEquals(4, out.size());
		assertEquals(Arrays.asList("Suppress", "chr1", 99, 0, "A", "G", "SNP", true, null, null, true), keyOf(out.get(0)));
		assertEquals(Arrays.asList(RECAT, "chr1", 399, 0, "T", "C", "SNP", false, "VUS", "Pathogenic", true), keyOf(out.get(1)));
		assertEquals(Arrays.asList(RECAT, "chr1", 599, 0, "T", "C", "SNP", false, "Pathogenic", "Likely Benign", true), keyOf(out.get(2)));
		assertEquals(Arrays.asList("Suppress", "chr3", 1000, 2000, null, null, "GAIN", true, null, null, true), keyOf(out.get(3)));
	}

	@Test
	void deprecatedEntryClassesActionEqualsAndText() {
		AutoSuppressVariantEntry s = entry(new AutoSuppressVariantEntry("Suppress"), "chr1", 99, 0, "A", "G", "SNP");
		// "TRUE" reads as Suppressed and "no" as Un Suppressed.
		s.setAction("TRUE");
		assertEquals("Suppressed", s.getAction());
		s.setAction("no");
		assertEquals("Un Suppressed", s.getAction());
		// For a small variant, equality ignores stop (5 against 0) and type (MNP against SNP) but
		// not the alt allele.
		assertEquals(s, entry("Suppress", "chr1", 99, 5, "A", "G", "MNP"));
		assertNotEquals(s, entry("Suppress", "chr1", 99, 0, "A", "T", "SNP"));
		AutoSuppressVariantEntry c = entry(new AutoSuppressVariantEntry("Suppress"), "chr2", 10, 20, null, null, "LOSS");
		// For a copy-number entry without alleles, the type decides equality: LOSS against GAIN
		// differs.
		assertEquals(c, entry("Suppress", "chr2", 10, 20, null, null, "LOSS"));
		assertNotEquals(c, entry("Suppress", "chr2", 10, 20, null, null, "GAIN"));
		// The printed position is start plus one for a small variant (99 shows as 100). A
		// copy-number entry prints its start unchanged, with Stop.
		assertEquals("[Chrom=chr1, Position=100, Ref=A, ALT=G, Type=SNP, Action=Suppress]", s.toString());
		assertEquals("[Chrom=chr2, Position=10, Stop=20, Type=LOSS, Action=Suppress]", c.toString());

		ReCategorizationRuleVariantEntry r = entry(new ReCategorizationRuleVariantEntry(RECAT), "chr1", 99, 0, "A", "G", "SNP");
		// The action text splits at " to " into old and new category; an emptied old value then
		// reads as "Any".
		r.setAction("VUS to Benign");
		assertEquals(Arrays.asList("VUS", "Benign", "VUS to Benign"), Arrays.asList(r.getOldValue(), r.getNewValue(), r.getAction()));
		assertEquals("[Chrom=chr1, Position=100, Ref=A, ALT=G, Old Category=VUS to New Category=Benign]", r.toString());
		r.setOldValue("");
		assertEquals("Any to Benign", r.getAction());
		// Equality here ignores the type but not the action name, so the HGVS_Coding entry
		// differs.
		assertEquals(r, entry(new ReCategorizationRuleVariantEntry(RECAT), "chr1", 99, 0, "A", "G", null));
		ReCategorizationRuleVariantEntry h = entry(new ReCategorizationRuleVariantEntry("HGVS_Coding"), "chr1", 99, 0, "A", "G", null);
		assertNotEquals(r, h);
		h.setNewValue("NM_2:c.35G>A");
		h.setComments("Gene=KRAS;Transcript=NM_2");
		// The HGVS text shows the new coding and only the Transcript part of the comments; the
		// Gene part is left out.
		assertEquals("[Chrom=chr1, Position=100, Ref=A, ALT=G,  HGVS(Coding)=NM_2:c.35G>A Transcript=NM_2]", h.toString());
	}

	@Test
	void ruleTableHeadersRowsAndSelection() {
		// The header has seven columns, the first being the selection checkbox.
		assertEquals(Arrays.asList("Select", "Chromosome", "Position", "Ref", "Alt", "Type", "Action"), RuleSetUtil.getRuleSetTableModelColumnVector());
		RuleEntry s = entry("Suppress", "chr1", 99, 0, "A", "G", "SNP");
		s.setSuppressd(true);
		s.setFiltered(true);
		s.setSelected(true);
		RuleEntry c = entry("Suppress", "chr2", 1000, 2000, null, null, "LOSS");
		c.setFiltered(true);
		RuleEntry r = entry(RECAT, "chr1", 199, 0, "C", "T", "SNP");
		r.setOldValue("VUS");
		r.setNewValue("Benign");
		r.setFiltered(true);
		RuleEntry hidden = entry(RECAT, "chr1", 299, 0, "C", "T", "SNP");
		List<RuleEntry> all = Arrays.asList(s, c, hidden, r);
		// Rows cover filtered entries only, so the unfiltered "hidden" entry gets none. Small
		// variants show the unshifted start; copy-number rows show "start-stop"; the action text
		// follows the suppressed flag.
		assertEquals(Arrays.asList(Arrays.asList(true, "chr1", "99", "A", "G", "SNP", "Suppressed"),
				Arrays.asList(false, "chr2", "1000-2000", null, null, "LOSS", "Un-Suppressed"),
				// the cell opens with its quote
				Arrays.asList(false, "chr1", "199", "C", "T", "SNP", "'VUS' to 'Benign'")), RuleSetUtil.getRuleSetTableModelDataVector(all));
		// One selected entry is enough; the recategorization pair has none selected, and an empty
		// list yields false.
		assertTrue(RuleSetUtil.isRuleEntriesSelected(all));
		assertTrue(RuleSetUtil.isAutoSuppressEntriesSelected(Arrays.asList(c, s)));
		assertFalse(RuleSetUtil.isReCategorizationEntriesSelected(Arrays.asList(r, hidden)));
		assertFalse(RuleSetUtil.isRuleEntriesSelected(Collections.emptyList()));
	}

	@Test
	void importRulesFromVcf() throws Exception {
		List<RuleEntry> sup = importVcf(false, "chr1 100 . A G . . .", "chr1 200 . AC A . . .", "chr2 300 . G GTT . . .", "chrZ 5 . A G . . .",
				"chr3 7 . A");
		// Five lines give four entries: the line with only four columns yields none, while the
		// chrZ line is kept but carries an error.
		assertEquals(4, sup.size());
		// Start is POS minus one and stop is POS plus the REF length, e.g. AC at 200 gives 199 and
		// 202. The type follows allele lengths: equal is SNP, shorter alt is Deletion, longer alt
		// is Insertion.
		assertEquals(Arrays.asList("Suppress", "chr1", 99, 101, "A", "G", "SNP", false, null, null, false), keyOf(sup.get(0)));
		assertEquals(Arrays.asList(199, 202, "Deletion"), Arrays.asList(sup.get(1).getStart(), sup.get(1).getStop(), sup.get(1).getType()));
		assertEquals(Arrays.asList(299, 301, "Insertion"), Arrays.asList(sup.get(2).getStart(), sup.get(2).getStop(), sup.get(2).getType()));
		assertNull(sup.get(0).getErrorIfAny());
		// Line numbers count data lines from one, stored as a Long annotation; the chrZ line is
		// the fourth.
		assertEquals(4L, sup.get(3).getAnnotations().get("lineNo"));
		assertEquals("Error at line (4) : The chromosome does not belong to the selected genome build.\n", sup.get(3).getErrorIfAny());
		// The Category and oldCategory INFO keys give the new and old values; DP is ignored.
		List<RuleEntry> rc = importVcf(true, "chr1 100 . A G . . Category=Benign;oldCategory=VUS", "chr1 200 . C T . . DP=3;Category=Likely//@Benign");
		assertEquals(Arrays.asList(RECAT, "chr1", 99, 101, "A", "G", "SNP", false, "VUS", "Benign", false), keyOf(rc.get(0)));
		// Without oldCategory, the old value becomes "*".
		assertEquals(Arrays.asList("*", "Likely Benign", null), Arrays.asList(rc.get(1).getOldValue(), rc.get(1).getNewValue(), rc.get(1).getErrorIfAny()));
	}

	@Test
	void invalidEntriesCarryTheirErrorTexts() throws Exception {
		// Each data line carries one fault, in the same order as the texts below.
		List<RuleEntry> rc = importVcf(true, "chr30 100 . A G . . Category=Benign", "chr1 100 . A1 G . . Category=Benign",
				"chr1 100 . A X . . Category=Benign", "chr1 100 . A G . . Category=VUS;oldCategory=VUS", "chr1 100 . A G . . Category=Foo",
				"chr1 100 . A G . . Category=Benign;oldCategory=Bar", "chr1 100 . A% G . . Category=Benign");
		// Allele and chromosome texts end with a newline; the two category texts do not.
		String[] texts = { "The chromosome does not belong to the selected genome build.\n", "The Ref allele contains digits.\n",
				"The Alt allele is not valid: only A, C, G, T and N are allowed.\n", "The old and new category are the same.",
				"The old or new category is not a known category name.", "The old or new category is not a known category name.",
				"The Ref allele contains special characters.\n" };
		for (int i = 0; i < texts.length; i++)
			assertEquals("Error at line (" + (i + 1) + ") : " + texts[i], rc.get(i).getErrorIfAny());
		// Alt and category faults also set flag annotations on their entries.
		assertEquals(true, rc.get(2).getAnnotations().get("IS_ALT_ERROR_ENTRY"));
		assertEquals(true, rc.get(4).getAnnotations().get("IS_CAT_ERROR_ENTRY"));
		RuleEntry cnv = entry("Suppress", "chr2", 0, 0, null, null, "LOSS");
		// Positions are checked from their strings. Start -3 above stop -5 and a negative value
		// give two messages; line number zero adds no "Error at line" prefix.
		assertFalse(RuleSetUtil.isValidEntry(cnv, "-3", "-5", RuleSetVariantType.CNV_AUTOSUPPRESS, 0L, "hg19"));
		assertEquals("The start position is greater than the stop position.\nThe position must be a positive number.\n", cnv.getErrorIfAny());
		RuleEntry miss = entry("Suppress", "chr1", 0, 0, " ", null, "SNP");
		// A blank ref, an empty start and a null alt are all reported as missing, listed as
		// Position, Alt, Ref with no trailing newline.
		assertFalse(RuleSetUtil.isValidEntry(miss, "", "1", RuleSetVariantType.VARIANT_AUTOSUPPRESS, 2L, "hg19"));
		assertEquals("Error at line (2) : Required fields are missing:\nPosition\nAlt\nRef", miss.getErrorIfAny());
		assertTrue(RuleSetUtil.isValidEntry(entry("Suppress", "chr1", 9, 0, "A", "T", "SNP"), "10", "11", RuleSetVariantType.VARIANT_AUTOSUPPRESS, 1L, "hg19"));
	}

	@Test
	void auditTrailOneLinePerEntry() {
		RuleSet set = new RuleSet();
		Timestamp t = Timestamp.valueOf("2024-01-02 03:04:05");
		set.getRuleSetAudit().addAuditEntry(new AuditTrailEntry(t, "me", "ADDED_NEW_RULESET", null, "R1"));
		set.getRuleSetAudit().addAuditEntry(new AuditTrailEntry(t, "me", "CHANGED_TRACK_FOR_VARIANT_AUTO_SUPPRESS", " ", "hits"));
		set.getRuleSetAudit().addAuditEntry(new AuditTrailEntry(t, "you", "CHANGED_TRACK_FOR_CNV_AUTO_SUPPRESS", "a", "b"));
		set.getRuleSetAudit().addAuditEntry(new AuditTrailEntry(t, "you", "CHANGED_MIN_PERCENT_OVERLAP", "50", "60"));
		set.getRuleSetAudit().addAuditEntry(new AuditTrailEntry(t, "you", "SOMETHING_ELSE", "a", "b"));
		// Each line begins with the timestamp's toString form, including its ".0" fraction, then
		// the owner.
		String ts = "2024-01-02 03:04:05.0 ";
		// The text depends on the action: a new set names it, and a track change with a blank old
		// value reads "Set ... to". An unknown action still yields a line, with empty text after
		// the owner.
		assertEquals(ts + "me Added new rule set R1\n" + ts + "me Set the variant auto-suppress track to hits\n" + ts
				+ "you Changed the CNV auto-suppress track from a to b\n" + ts + "you Changed the minimum overlap percentage from 50 to 60\n"
				+ ts + "you \n", RuleSetUtil.getAuditTrailAsString(set));
	}
}
