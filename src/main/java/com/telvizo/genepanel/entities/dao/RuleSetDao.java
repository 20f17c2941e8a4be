package com.telvizo.genepanel.entities.dao;

import com.telvizo.genepanel.entities.AuditTrailEntry;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.entities.RuleSetAudit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Rule sets with their entries and audit trails. The lists of rule sets (getAllEntities,
 * getEntityByColumn) hold the rule-set rows only; loadRuleSet reads the entries and audit trail.
 * A failing database is logged and answered with null or false.
 */
public class RuleSetDao extends AbstractGPREntityDao {
	private static final Logger objLogger = Logger.getLogger(RuleSetDao.class.getName());

	private static final String LOCKED_BY = "RULESET_LOCKED_BY";
	private static final String SELECT_RULE_SET = "SELECT ID, NAME, DISPLAY_NAME, GENOME_BUILD FROM RULE_SET";
	private static final String ENTRY_COLUMNS = "ACTION_NAME, ACTION_COLUMN, CHR, START_POS, STOP_POS, REF, ALLELE, VARIANT_TYPE, "
			+ "OLD_VALUE, NEW_VALUE, SUPPRESSED, COMMENTS, VARIANT_SITE_ID";

	/**
	 * Stores the rule set, its entries and audit entries, replacing what was stored under its id.
	 * A rule set without id gets a new one. The holder of the lock is kept.
	 */
	@Override
	public boolean saveEntity(Object entity) {
		RuleSet ruleSet = (RuleSet) entity;
		if (ruleSet.getRuleSetID() == null || ruleSet.getRuleSetID().isEmpty())
			ruleSet.setRuleSetID(UUID.randomUUID().toString());
		String id = ruleSet.getRuleSetID();
		// Work not committed is rolled back by H2 when the connection closes.
		try (Connection conn = getConnection()) {
			conn.setAutoCommit(false);
			Object[] row = { ruleSet.getRuleSetName(), ruleSet.getDisplayName(), ruleSet.getGenomeBuild(), id };
			if (update(conn, "UPDATE RULE_SET SET NAME = ?, DISPLAY_NAME = ?, GENOME_BUILD = ? WHERE ID = ?", row) == 0)
				update(conn, "INSERT INTO RULE_SET (NAME, DISPLAY_NAME, GENOME_BUILD, ID) VALUES (?, ?, ?, ?)", row);
			writeEntries(conn, id, ruleSet.getRuleEntries());
			update(conn, "DELETE FROM RULE_SET_AUDIT WHERE RULE_SET_ID = ?", id);
			try (PreparedStatement ps = conn.prepareStatement("INSERT INTO RULE_SET_AUDIT "
					+ "(RULE_SET_ID, ENTRY_TIME, OWNER_ID, AUDIT_ACTION, OLD_ENTRY, NEW_ENTRY) VALUES (?, ?, ?, ?, ?, ?)")) {
				for (AuditTrailEntry a : ruleSet.getRuleSetAudit().getAllAuditEntries()) {
					setParams(ps, id, a.getTimestamp(), a.getOwnerID(), a.getAction(), a.getOldEntry(), a.getNewEntry());
					ps.addBatch();
				}
				ps.executeBatch();
			}
			conn.commit();
			return true;
		} catch (SQLException e) {
			objLogger.error("Rule set " + ruleSet.getRuleSetName() + " not saved", e);
			return false;
		}
	}

	/**
	 * All rule sets (ArrayList of RuleSet, without entries and audit trail).
	 */
	@Override
	public Object getAllEntities() {
		return queryRuleSets(SELECT_RULE_SET + " ORDER BY NAME, GENOME_BUILD");
	}

	/**
	 * The rule sets of the name "ruleset_name" and the build "GENOME_BUILD"; null when none.
	 */
	@Override
	public Object getEntityByColumn(Map<String, String> conditions) {
		ArrayList<RuleSet> ruleSets = queryRuleSets(SELECT_RULE_SET + " WHERE NAME = ? AND GENOME_BUILD = ?",
				conditions.get("ruleset_name"), conditions.get("GENOME_BUILD"));
		return ruleSets == null || ruleSets.isEmpty() ? null : ruleSets;
	}

	/**
	 * "ALL_RULESET_NAMES": the distinct names of all rule sets; "ALL_RULESET_NAMES_WITHOUT_EMPTY":
	 * those of rule sets that hold entries.
	 */
	@Override
	public Object getAllEntitiesColumnData(String key, Object extra) {
		if ("ALL_RULESET_NAMES".equals(key))
			return queryStrings("SELECT DISTINCT NAME FROM RULE_SET ORDER BY NAME");
		if ("ALL_RULESET_NAMES_WITHOUT_EMPTY".equals(key))
			return queryStrings("SELECT DISTINCT NAME FROM RULE_SET S WHERE EXISTS "
					+ "(SELECT 1 FROM RULE_ENTRY E WHERE E.RULE_SET_ID = S.ID) ORDER BY NAME");
		return null;
	}

	/**
	 * "RULESET_LOCKED_BY": the user holding the rule set, "" when it is free.
	 */
	@Override
	public Object getEntityData(String id, String key, Object extra) {
		if (!LOCKED_BY.equals(key))
			return null;
		List<String> lockedBy = queryStrings("SELECT LOCKED_BY FROM RULE_SET WHERE ID = ?", id);
		if (lockedBy == null)
			return null;
		return lockedBy.isEmpty() || lockedBy.get(0) == null ? "" : lockedBy.get(0);
	}

	/**
	 * "RULESET_LOCKED_BY": data is the user who takes the lock, null frees it.
	 * "UPDATE_FROM_TRIAGE": data is a List of RuleEntry added to the rule set; stored entries
	 * equal to one of them (RuleEntry.equals) with the same action are replaced.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean updateEntityData(String id, String key, Object data, Object extra) {
		try (Connection conn = getConnection()) {
			if (LOCKED_BY.equals(key))
				return update(conn, "UPDATE RULE_SET SET LOCKED_BY = ? WHERE ID = ?", data, id) > 0;
			if (!"UPDATE_FROM_TRIAGE".equals(key))
				return false;
			List<RuleEntry> fromTriage = (List<RuleEntry>) data;
			conn.setAutoCommit(false);
			List<RuleEntry> entries = readEntries(conn, id);
			entries.removeIf(e -> fromTriage.stream().anyMatch(t -> t.equals(e) && Objects.equals(t.getActionName(), e.getActionName())));
			entries.addAll(fromTriage);
			writeEntries(conn, id, entries);
			conn.commit();
			return true;
		} catch (SQLException e) {
			objLogger.error("Rule set " + id + " not updated (" + key + ")", e);
			return false;
		}
	}

	/**
	 * Sets the stored entries and audit trail into the rule set and returns it.
	 */
	public RuleSet loadRuleSet(RuleSet ruleSet) {
		try (Connection conn = getConnection()) {
			ruleSet.setRuleEntries(readEntries(conn, ruleSet.getRuleSetID()));
			RuleSetAudit audit = new RuleSetAudit();
			try (PreparedStatement ps = conn.prepareStatement("SELECT ENTRY_TIME, OWNER_ID, AUDIT_ACTION, OLD_ENTRY, NEW_ENTRY "
					+ "FROM RULE_SET_AUDIT WHERE RULE_SET_ID = ? ORDER BY ID")) {
				setParams(ps, ruleSet.getRuleSetID());
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next())
						audit.addAuditEntry(new AuditTrailEntry(rs.getTimestamp(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)));
				}
			}
			ruleSet.setRuleSetAudit(audit);
		} catch (SQLException e) {
			objLogger.error("Rule set " + ruleSet.getRuleSetName() + " not loaded", e);
		}
		return ruleSet;
	}

	private ArrayList<RuleSet> queryRuleSets(String sql, Object... params) {
		try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			setParams(ps, params);
			ArrayList<RuleSet> ruleSets = new ArrayList<RuleSet>();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					RuleSet ruleSet = new RuleSet();
					ruleSet.setRuleSetID(rs.getString(1));
					ruleSet.setRuleSetName(rs.getString(2));
					ruleSet.setDisplayName(rs.getString(3));
					ruleSet.setGenomeBuild(rs.getString(4));
					ruleSets.add(ruleSet);
				}
			}
			return ruleSets;
		} catch (SQLException e) {
			objLogger.error("Rule sets not read", e);
			return null;
		}
	}

	private static List<RuleEntry> readEntries(Connection conn, String id) throws SQLException {
		List<RuleEntry> entries = new ArrayList<RuleEntry>();
		try (PreparedStatement ps = conn.prepareStatement("SELECT " + ENTRY_COLUMNS + " FROM RULE_ENTRY WHERE RULE_SET_ID = ? ORDER BY ID")) {
			setParams(ps, id);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					RuleEntry entry = new RuleEntry(rs.getString("ACTION_NAME"));
					entry.setActionColumn(rs.getString("ACTION_COLUMN"));
					entry.setChr(rs.getString("CHR"));
					entry.setStart(rs.getInt("START_POS"));
					entry.setStop(rs.getInt("STOP_POS"));
					entry.setRef(rs.getString("REF"));
					entry.setAllele(rs.getString("ALLELE"));
					entry.setType(rs.getString("VARIANT_TYPE"));
					entry.setOldValue(rs.getString("OLD_VALUE"));
					entry.setNewValue(rs.getString("NEW_VALUE"));
					entry.setSuppressd(rs.getBoolean("SUPPRESSED"));
					entry.setComments(rs.getString("COMMENTS"));
					entry.setVariantSiteID(rs.getString("VARIANT_SITE_ID"));
					entries.add(entry);
				}
			}
		}
		return entries;
	}

	private static void writeEntries(Connection conn, String id, List<RuleEntry> entries) throws SQLException {
		update(conn, "DELETE FROM RULE_ENTRY WHERE RULE_SET_ID = ?", id);
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO RULE_ENTRY (RULE_SET_ID, " + ENTRY_COLUMNS
				+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			for (RuleEntry e : entries) {
				setParams(ps, id, e.getActionName(), e.getActionColumn(), e.getChr(), e.getStart(), e.getStop(), e.getRef(),
						e.getAllele(), e.getType(), e.getOldValue(), e.getNewValue(), e.isSuppressd(), e.getComments(),
						e.getVariantSiteID());
				ps.addBatch();
			}
			ps.executeBatch();
		}
	}
}
