/*
 * Serializable holder for one rule set: its id, name, display name, genome build, rule entries and
 * audit trail. The entry list and the audit trail are never null, because they start out empty and
 * their setters swap a null for a new empty one.
 */
package com.telvizo.genepanel.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named rule set of one genome build: its rule entries and its audit trail.
 */
public class RuleSet implements Serializable {
	private static final long serialVersionUID = 7380142207634918406L;

	/** The sections a rule set holds. */
	public enum RuleSetVariantType {
		VARIANT_AUTOSUPPRESS, CNV_AUTOSUPPRESS, RECATEGORIZATION
	}

	/**
	 * The id may stay null until the set is saved, when RuleSetDao.saveEntity assigns it a random
	 * UUID.
	 */
	private String ruleSetID;
	private String ruleSetName;
	private String displayName;
	private String genomeBuild;
	private List<RuleEntry> ruleEntries = new ArrayList<RuleEntry>();
	private RuleSetAudit ruleSetAudit = new RuleSetAudit();

	public String getRuleSetID() {
		return ruleSetID;
	}

	public void setRuleSetID(String ruleSetID) {
		this.ruleSetID = ruleSetID;
	}

	public String getRuleSetName() {
		return ruleSetName;
	}

	public void setRuleSetName(String ruleSetName) {
		this.ruleSetName = ruleSetName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getGenomeBuild() {
		return genomeBuild;
	}

	public void setGenomeBuild(String genomeBuild) {
		this.genomeBuild = genomeBuild;
	}

	/**
	 * Returns the live list itself, so anything added to it changes this rule set directly.
	 */
	public List<RuleEntry> getRuleEntries() {
		return ruleEntries;
	}

	public void setRuleEntries(List<RuleEntry> ruleEntries) {
		// A null list is turned into a new empty list, so callers can loop over the entries
		// without a null check.
		this.ruleEntries = ruleEntries == null ? new ArrayList<RuleEntry>() : ruleEntries;
	}

	public RuleSetAudit getRuleSetAudit() {
		return ruleSetAudit;
	}

	public void setRuleSetAudit(RuleSetAudit ruleSetAudit) {
		this.ruleSetAudit = ruleSetAudit == null ? new RuleSetAudit() : ruleSetAudit;
	}
}
