/*
 * A deprecated rule entry whose action text is a suppression flag: setAction parses it as a
 * boolean, and getAction renders the flag as "Suppressed" or "Un Suppressed". Identity follows the
 * variant. Entries with ref and allele match on chromosome, start, ref and allele; the others
 * match on chromosome, start, stop and type.
 */
package com.telvizo.genepanel.entities;

/**
 * This class represents AutoSuppressVariantEntry, a rule entry which marks a variant as suppressed or un suppressed.
 * 
 */
@Deprecated
public class AutoSuppressVariantEntry extends RuleEntry {
    // Static Fields
    private static final long serialVersionUID = -384662862626864613L;

    // Constructors
    public AutoSuppressVariantEntry(final String action) {
        // Leaves the category null.
        this(action, null);

    }

    public AutoSuppressVariantEntry(final String action, final String category) {
        super(action, category);
    }

    @Override
    public void setAction(final String action) {
        // Boolean.valueOf is true only for "true" in any case; any other text, including
        // "Suppressed" from getAction, or null, gives false.
        this.setSuppressd(Boolean.valueOf(action));
    }

    public String getAction() {

        return isSuppressd() ? "Suppressed" : "Un Suppressed";
    }

    @Override
    public int hashCode() {
        int code = 0;
        try {
            // A null chromosome, or a null type on the stop/type path, throws
            // NullPointerException, and the hash then falls back to the superclass hash.
            code += getChr().hashCode() + getStart();
            if (getRef() != null && getAllele() != null)
                code += getRef().hashCode() + getAllele().hashCode();
            else {
                code += this.getStop() + this.getType().hashCode();
            }
        } catch (NullPointerException e) {
            code = super.hashCode();
        }

        return code;
    }

    @Override
    public boolean equals(final Object obj) {
        // Accepts any RuleEntry, not only this class; this entry's own ref and allele decide which
        // fields are compared.
        if (obj != null && obj instanceof RuleEntry) {
            RuleEntry ruleEntry = (RuleEntry) obj;
            if (getRef() != null && getAllele() != null) {
                if (this.getChr().equals(ruleEntry.getChr()) && this.getStart() == ruleEntry.getStart() && this.getRef().equals(ruleEntry.getRef()) && this.getAllele().equals(ruleEntry.getAllele()))
                    return true;
                else
                    return false;

            } else {
                if (this.getChr().equals(ruleEntry.getChr()) && this.getStart() == ruleEntry.getStart() && this.getStop() == ruleEntry.getStop() && this.getType().equals(ruleEntry.getType())) {
                    return true;
                } else
                    return false;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
