/*
 * Tests the database-backed rule set store against an in-memory H2 database, whose URL reaches the
 * code under test through the DATABASE_URL system property. The tests run in a fixed order and
 * share that database. The first saves three rule sets, checks listing, lookup, triage updates,
 * reloading and the used-set query, then points the property at an unusable URL and restores it.
 * The second sets and clears the edit lock for the current user, then checks the refusal when
 * another owner holds the lock.
 */
package com.telvizo.genepanel.util;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AuditTrailEntry;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.*;
import org.junit.jupiter.api.*;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RuleSetStoreTest {
	/**
	 * The nanoTime suffix gives each run its own database name; DB_CLOSE_DELAY=-1 keeps the
	 * in-memory database alive between connections, so rows saved through one connection are still
	 * there for the next.
	 */
	private static final String URL = "jdbc:h2:mem:ruleSetStore" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";

	@BeforeAll
	static void database() {
		// Set once before any test; both tests, and the direct inserts below, depend on this
		// value.
		System.setProperty("DATABASE_URL", URL);
	}

	/**
	 * Builds an SNP entry with start equal to stop and fixed A>G alleles; the suppressed flag is
	 * true only for the "Suppress" action, which the loaded rows checked below rely on.
	 */
	private static RuleEntry entry(String action, String chr, int start, String oldValue, String newValue) {
		RuleEntry e = new RuleEntry(action, newValue);
		e.setChr(chr);
		e.setStart(start);
		e.setStop(start);
		e.setRef("A");
		e.setAllele("G");
		e.setType("SNP");
		e.setOldValue(oldValue);
		e.setSuppressd("Suppress".equals(action));
		e.setComments("Transcript=NM_1");
		return e;
	}

	/**
	 * The display name joins name and build, e.g. "Lab" and "hg19" give "Lab (hg19)", as the
	 * display-name list expects.
	 */
	private static RuleSet ruleSet(String name, String build, RuleEntry... entries) {
		RuleSet r = new RuleSet();
		r.setRuleSetName(name);
		r.setDisplayName(name + " (" + build + ")");
		r.setGenomeBuild(build);
		r.getRuleEntries().addAll(Arrays.asList(entries));
		return r;
	}

	/**
	 * Flattens each set to "name/build", e.g. "Lab/hg19", so order and contents compare as one
	 * list of strings.
	 */
	private static List<String> names(List<RuleSet> ruleSets) {
		List<String> l = new ArrayList<>();
		for (RuleSet r : ruleSets)
			l.add(r.getRuleSetName() + "/" + r.getGenomeBuild());
		return l;
	}

	/**
	 * Opens its own connection per statement and binds the values as strings in parameter order,
	 * writing straight into tables the store only reads.
	 */
	private static void insert(String sql, String... values) throws Exception {
		try (Connection c = DriverManager.getConnection(URL); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setString(i + 1, values[i]);
			ps.executeUpdate();
		}
	}

	@Test
	@Order(1)
	void storeSavesListsFindsUpdatesAndLoadsRuleSets() throws Exception {
		assertTrue(RuleSetUtil.checkRulesetConnection());
		RuleSet a = ruleSet("Lab", "hg19", entry("Suppress", "chr1", 99, null, null), entry("ReCategorization", "chr2", 199, "VUS", "Benign"));
		a.getRuleSetAudit().addAuditEntry(new AuditTrailEntry(Timestamp.valueOf("2024-01-02 03:04:05"), "LAB\\ann", "ADDED_NEW_RULESET", "", "Lab"));
		assertTrue(RuleSetUtil.saveRuleSet(a));
		assertTrue(RuleSetUtil.saveRuleSet(ruleSet("Lab", "hg38", entry("Suppress", "chr5", 9, null, null))));
		assertTrue(RuleSetUtil.saveRuleSet(ruleSet("Empty", "hg38")));

		// The lists come back sorted by name, then build, whatever the save order.
		assertEquals(List.of("Empty/hg38", "Lab/hg19", "Lab/hg38"), names(RuleSetUtil.getAllRuleSets()));
		assertEquals(List.of("Lab/hg19"), names(RuleSetUtil.getRuleSetsByGenomeBuild("hg19")));
		assertEquals(List.of("Empty/hg38", "Lab/hg38"), names(RuleSetUtil.getRuleSetsByGenomeBuild("hg38")));
		assertEquals(List.of("Empty (hg38)", "Lab (hg19)", "Lab (hg38)"), RuleSetUtil.getAllRuleSetDisplayNames());
		// Names appear once across builds: "Lab" exists for hg19 and hg38 but is listed once, and
		// "Empty" drops out of the list without empty sets.
		assertEquals(List.of("Empty", "Lab"), RuleSetUtil.getAllRuleSetNames());
		assertEquals(List.of("Lab"), RuleSetUtil.getAllRuleSetNamesWithoutEmptyRuleSets());

		RuleSet found = RuleSetUtil.getRuleSetByName("Lab", "hg19");
		assertEquals(a.getRuleSetID(), found.getRuleSetID());
		// A null build falls back to hg19, so this finds the same ID as the explicit lookup.
		assertEquals(a.getRuleSetID(), RuleSetUtil.getRuleSetByName("Lab", null).getRuleSetID(), "default build hg19");
		// "Empty" was saved only under hg38, so the hg19 lookup finds nothing.
		assertNull(RuleSetUtil.getRuleSetByName("Empty", "hg19"));

		// triage replaces the entry of the same variant and action only, and adds new ones
		ArrayList<RuleEntry> triage = new ArrayList<>(List.of(entry("ReCategorization", "chr1", 99, "VUS", "Pathogenic"),
				entry("Suppress", "chr3", 299, null, null), entry("ReCategorization", "chr2", 199, "VUS", "Pathogenic")));
		assertTrue(RuleSetUtil.updateRuleSet(found.getRuleSetID(), triage));
		RuleSet loaded = RuleSetUtil.loadRuleSet(found);
		List<String> got = new ArrayList<>();
		for (RuleEntry e : loaded.getRuleEntries())
			got.add(e.getChr() + ":" + e.getStart() + " " + e.getRef() + ">" + e.getAllele() + " " + e.getType() + " " + e.getActionName()
					+ " " + e.getOldValue() + "->" + e.getNewValue() + " " + e.isSuppressd() + " " + e.getComments());
		// Expected order: the kept Suppress row stays first and new entries follow. The chr2
		// replacement comes last rather than in the old chr2 position.
		assertEquals(List.of("chr1:99 A>G SNP Suppress null->null true Transcript=NM_1",
				"chr1:99 A>G SNP ReCategorization VUS->Pathogenic false Transcript=NM_1",
				"chr3:299 A>G SNP Suppress null->null true Transcript=NM_1",
				"chr2:199 A>G SNP ReCategorization VUS->Pathogenic false Transcript=NM_1"), got);
		// The one audit entry saved with the set survives the round trip field by field; the
		// triage update added none.
		AuditTrailEntry t = loaded.getRuleSetAudit().getAllAuditEntries().get(0);
		assertEquals(1, loaded.getRuleSetAudit().getAllAuditEntries().size());
		assertEquals(List.of(Timestamp.valueOf("2024-01-02 03:04:05"), "LAB\\ann", "ADDED_NEW_RULESET", "", "Lab"),
				List.of(t.getTimestamp(), t.getOwnerID(), t.getAction(), t.getOldEntry(), t.getNewEntry()));

		// The link tables are empty here, so no set counts as used.
		assertEquals(Set.of(), RuleSetUtil.getUsedRuleSets());
		insert("INSERT INTO ANALYSIS_METHOD_RULE_SET (ANALYSIS_METHOD_NAME, RULE_SET_NAME) VALUES (?, ?)", "Method1", "Lab");
		// A row with a null rule set name adds nothing. "Lab", linked from both tables, appears
		// once in the returned Set.
		insert("INSERT INTO ANALYSIS_METHOD_RULE_SET (ANALYSIS_METHOD_NAME, RULE_SET_NAME) VALUES (?, ?)", "Method2", null);
		insert("INSERT INTO TRIAGE_JOB_RULE_SET (JOB_ID, RULE_SET_NAME) VALUES (?, ?)", "job1", "Empty");
		insert("INSERT INTO TRIAGE_JOB_RULE_SET (JOB_ID, RULE_SET_NAME) VALUES (?, ?)", "job2", "Lab");
		assertEquals(Set.of("Lab", "Empty"), RuleSetUtil.getUsedRuleSets());

		// without a database: no connection, no update, nothing found
		System.setProperty("DATABASE_URL", "jdbc:nodriver:none");
		// The finally block restores the real URL so the second test still reaches the database.
		try {
			assertFalse(RuleSetUtil.checkRulesetConnection());
			assertFalse(RuleSetUtil.updateRuleSet(found.getRuleSetID(), triage));
			assertNull(RuleSetUtil.getRuleSetByName("Lab", "hg19"));
		} finally {
			System.setProperty("DATABASE_URL", URL);
		}
	}

	/**
	 * Depends on the first test leaving DATABASE_URL set to the in-memory database.
	 */
	@Test
	@Order(2)
	void ruleBookLockForTheMachineUser() {
		RuleSet r = ruleSet("Locked", "hg19", entry("Suppress", "chr1", 9, null, null));
		assertTrue(RuleSetUtil.saveRuleSet(r));
		IGPREntityDao dao = RuleSetUtil.getRuleSetDao();
		UserInfo u = MostUsedBeans.getUserInfo();
		// The lock owner is stored as domain and user name joined by a backslash.
		String me = u.getDomain() + "\\" + u.getUserName();

		// Marking the page dirty records the current user in RULESET_LOCKED_BY. A second request
		// by the same owner succeeds, and clearing the flag stores an empty string.
		assertTrue(RuleSetUtil.setRuleBookPageDirty(true, r));
		assertTrue(RuleSetUtil.isRuleBookPageDirty());
		assertEquals(me, dao.getEntityData(r.getRuleSetID(), "RULESET_LOCKED_BY", null));
		assertTrue(RuleSetUtil.setRuleBookPageDirty(true, r), "same user again");
		assertTrue(RuleSetUtil.setRuleBookPageDirty(false, r));
		assertFalse(RuleSetUtil.isRuleBookPageDirty());
		assertEquals("", dao.getEntityData(r.getRuleSetID(), "RULESET_LOCKED_BY", null));

		// another user holds it: the refusal dialog (headless here) and a clean page
		assertTrue(dao.updateEntityData(r.getRuleSetID(), "RULESET_LOCKED_BY", "OTHER\\bob", null));
		// The test is skipped when a display exists, because the refusal would open a real dialog.
		assumeTrue(GraphicsEnvironment.isHeadless(), "the refusal dialog would open");
		// Headless Swing throws when the dialog opens. The page then stays clean and the foreign
		// owner's lock is unchanged.
		assertThrows(HeadlessException.class, () -> RuleSetUtil.setRuleBookPageDirty(true, r));
		assertFalse(RuleSetUtil.isRuleBookPageDirty());
		assertEquals("OTHER\\bob", dao.getEntityData(r.getRuleSetID(), "RULESET_LOCKED_BY", null));
	}
}
