package com.telvizo.genepanel.entities;

import java.sql.Timestamp;

/**
 * This class represents ReCategorizationAction, a triage action holding a new and an old value.
 * 
 */
public class ReCategorizationAction extends AbstractTriageAction {

    // Constructors
    public ReCategorizationAction(final String newActionValue, final String oldActionValue, final ActionName actionName) {
        // The timestamp is not set here; it comes from the inherited field.
        this.actionName = actionName;
        this.newValue = newActionValue;
        this.oldValue = oldActionValue;
    }

    @Override
    public String toString() {
        // Tab-separated in the order name, new value, old value, timestamp.
        return actionName + "\t" + newValue + "\t" + oldValue + "\t" + timestamp;
    }

    @Override
    public Timestamp getTimeStamp() {
        return timestamp;
    }

}
