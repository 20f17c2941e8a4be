package com.telvizo.genepanel.entities;

/**
 * Kinds of rule and triage action, each with the action text stored in rule entries.
 */
public enum ActionName {
	SUPPRESS("Suppress"), RECATEGORIZATON("ReCategorization"), HGVS_CODING("HGVS_Coding");

	private final String actionName;

	ActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getActionName() {
		return actionName;
	}
}
