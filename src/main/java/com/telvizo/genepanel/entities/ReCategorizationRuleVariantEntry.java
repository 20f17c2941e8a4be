/*
 * A deprecated rule entry that records a category change as "old to new" text. setAction splits
 * that text into old and new values, and getAction rebuilds it. Equality uses chromosome, start,
 * ref, allele and action column, and toString renders either an HGVS coding value with its
 * transcript or the category change.
 */
package com.telvizo.genepanel.entities;

import com.telvizo.genepanel.utility.Messages;

/**
 * This class represents ReCategorizationRuleVariantEntry, a rule entry which re-categorizes a variant.
 * 
 */
@Deprecated
public class ReCategorizationRuleVariantEntry extends RuleEntry {
    // Static Fields
    private static final long serialVersionUID = 2503804949343570553L;

    // Constructors
    public ReCategorizationRuleVariantEntry() {
        // The no-argument form uses the RECATEGORIZATON action name.
        super(ActionName.RECATEGORIZATON.getActionName(), null);

    }

    public ReCategorizationRuleVariantEntry(final String action) {
        super(action, null);
        this.setActionColumn(action);
    }

    @Override
    public void setAction(final String action) {
        try {
            // Example: "A to B" sets old A and new B. Text without " to " gives a one-element
            // array, so split[1] throws after the old value has already been set to the whole
            // text; a null action throws too, and both cases fall back to super.setAction.
            String[] split = action.split(" to ");
            this.setOldValue(split[0]);
            this.setNewValue(split[1]);
        } catch (Exception e) {
            e.printStackTrace();
            super.setAction(action);
        }
    }

    public String getAction() {

        // A null or empty old value is shown as message 152111.
        return (this.getOldValue() != null && !this.getOldValue().isEmpty() ? this.getOldValue() : Messages.getMessage(152111)) + " to " + this.getNewValue();
    }

    /**
     * Compute hashCode() of this object by adding the result of each instance field hashCode()
     */
    @Override
    public int hashCode() {
        int code = 0;
        try {
            code += this.getChr().hashCode() + this.getStart();
            if (this.getRef() != null && this.getAllele() != null) {
                // Without ref and allele the hash covers only chromosome and start; a null field
                // on the path drops to the superclass hash.
                code += this.getRef().hashCode() + this.getAllele().hashCode() + this.getActionColumn().hashCode();

            }
        } catch (Exception e) {
            code = super.hashCode();
        }
        return code;
    }

    /**
     * Compare object parameter equality with current instance. Following currents instance field values should only be involved in the comparison
     * operation, Chr , StartPosition,RefAllele, AltAllele and ActionColumnName
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj != null && obj instanceof ReCategorizationRuleVariantEntry) {
            ReCategorizationRuleVariantEntry ruleEntry = (ReCategorizationRuleVariantEntry) obj;
            // Only another entry of this class can match, and only when this entry has ref and
            // allele.
            if (getRef() != null && getAllele() != null && this.getActionColumn().equals(ruleEntry.getActionColumn())) {
                if (this.getChr().equals(ruleEntry.getChr()) && this.getStart() == ruleEntry.getStart() && this.getRef().equals(ruleEntry.getRef()) && this.getAllele().equals(ruleEntry.getAllele()))
                    return true;

            }

        }
        return false;
    }

    @Override
    public String toString() {
        // Chosen when the action column equals the HGVS coding action name, ignoring case.
        if (getActionColumn() != null && getActionColumn().equalsIgnoreCase(ActionName.HGVS_CODING.getActionName())) {
            String transcript = this.getValueFromComments("Transcript");

            return "[" +
                    (this.getChr() == null ? "" : "Chrom=" + this.getChr() + ", ")
                    + (isCNVEntry() ? "Position=" + this.getStart() + ", Stop=" + this.getStop() : "Position=" + (this.getStart() + 1)) + ", "
                    + (this.getRef() == null ? "" : "Ref=" + this.getRef() + ", ")
                    + (this.getAllele() == null ? "" : "ALT=" + this.getAllele() + ", ")
                    + (this.getNewValue() == null ? "" : " HGVS(Coding)=" + this.getNewValue()) + ((transcript != null && !transcript.isEmpty()) ? " Transcript=" + transcript : "")
                    + "]";
        } else {
            return "[" +
                    (this.getChr() == null ? "" : "Chrom=" + this.getChr() + ", ")
                    + (isCNVEntry() ? "Position=" + this.getStart() + ", Stop=" + this.getStop() : "Position=" + (this.getStart() + 1)) + ", "
                    + (this.getRef() == null ? "" : "Ref=" + this.getRef() + ", ")
                    + (this.getAllele() == null ? "" : "ALT=" + this.getAllele() + ", ")
                    + (this.getOldValue() == null ? "" : "Old Category=" + this.getOldValue() + " to ")
                    + (this.getNewValue() == null ? "" : "New Category=" + this.getNewValue()) + "]";
        }
    }

}
