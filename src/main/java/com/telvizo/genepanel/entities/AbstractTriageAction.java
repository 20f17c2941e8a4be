package com.telvizo.genepanel.entities;

import java.sql.Timestamp;

/**
 * Base of the triage actions: the action kind, the new and old value, and the time it was made.
 */
public abstract class AbstractTriageAction implements IAction {

	protected ActionName actionName;
	protected String newValue;
	protected String oldValue;
	protected Timestamp timestamp = new Timestamp(System.currentTimeMillis());

	public ActionName getActionName() {
		return actionName;
	}

	public String getNewValue() {
		return newValue;
	}

	public String getOldValue() {
		return oldValue;
	}
}
