package com.telvizo.framework.component;

/**
 * A page of the program that knows whether it holds unsaved changes.
 */
public interface IRightPaneLeftPaneContainer {

	boolean isbPageDirty();

	void setbPageDirty(boolean bPageDirty);
}
