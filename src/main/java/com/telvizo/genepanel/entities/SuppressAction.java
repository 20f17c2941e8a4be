/*
 * A triage action whose name is always ActionName.SUPPRESS, holding new and old values; toString
 * emits the action, new value, old value and timestamp separated by tabs.
 */
package com.telvizo.genepanel.entities;

import java.sql.Timestamp;

/**
 * This class represents SuppressAction, a triage action which suppresses a variant.
 * 
 */
public class SuppressAction extends AbstractTriageAction {

    // Constructors
    public SuppressAction(final String newActionValue, final String oldActionValue) {
        this.actionName = ActionName.SUPPRESS;
        this.newValue = newActionValue;
        this.oldValue = oldActionValue;
    }

    @Override
    public String toString() {
        return actionName + "\t" + newValue + "\t" + oldValue + "\t" + timestamp;
    }

    @Override
    public Timestamp getTimeStamp() {
        return timestamp;
    }

}
