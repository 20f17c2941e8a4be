package com.telvizo.framework.component;

/**
 * The rule book page (Spring bean "RuleBook"): holds its page-dirty flag.
 */
public class RuleBookContainer implements IRightPaneLeftPaneContainer {
	private boolean bPageDirty;

	@Override
	public boolean isbPageDirty() {
		return bPageDirty;
	}

	@Override
	public void setbPageDirty(boolean bPageDirty) {
		this.bPageDirty = bPageDirty;
	}
}
