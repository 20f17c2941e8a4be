package com.telvizo.genepanel.entities;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One line of a rule set's audit trail: when, who, which action, and the old and new entry text.
 */
public class AuditTrailEntry implements Serializable {
	private static final long serialVersionUID = 4127730157722514018L;

	private final Timestamp timestamp;
	private final String ownerID;
	private final String action;
	private final String oldEntry;
	private final String newEntry;

	public AuditTrailEntry(Timestamp timestamp, String ownerID, String action, String oldEntry, String newEntry) {
		this.timestamp = timestamp;
		this.ownerID = ownerID;
		this.action = action;
		this.oldEntry = oldEntry;
		this.newEntry = newEntry;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public String getOwnerID() {
		return ownerID;
	}

	public String getAction() {
		return action;
	}

	public String getOldEntry() {
		return oldEntry;
	}

	public String getNewEntry() {
		return newEntry;
	}
}
