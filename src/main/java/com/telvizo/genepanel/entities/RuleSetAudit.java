package com.telvizo.genepanel.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The audit trail of a rule set, in the order the entries were added.
 */
public class RuleSetAudit implements Serializable {
	private static final long serialVersionUID = -6650198836342918741L;

	private final List<AuditTrailEntry> auditEntries = new ArrayList<AuditTrailEntry>();

	public List<AuditTrailEntry> getAllAuditEntries() {
		return auditEntries;
	}

	public void addAuditEntry(AuditTrailEntry entry) {
		auditEntries.add(entry);
	}
}
