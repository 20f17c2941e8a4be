package com.telvizo.genepanel.entities;

import com.telvizo.genepanel.util.RuleSetUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One rule of a rule set: the variant (chr, 0-based start, ref, allele) or CNV region (chr, start,
 * stop, type) it applies to and its action (suppress, re-categorise, HGVS coding). Two entries
 * are equal when chr and start match and, when both have ref and allele, ref and allele match;
 * when neither has them, stop and type match.
 */
public class RuleEntry implements Serializable {
	private static final long serialVersionUID = -2318207540906151373L;

	private String action;
	private String chr;
	private int start;
	private int stop;
	private String ref;
	private String allele;
	private String type;
	private String oldValue;
	private String newValue;
	private Boolean suppressd;
	private boolean filtered;
	private boolean selected;
	private String actionColumn;
	private String comments;
	private Map<String, Object> annotations = new HashMap<String, Object>();
	private String variantSiteID;
	private String errorIfAny;

	public RuleEntry(String action) {
		this(action, null);
	}

	/**
	 * @param action the action text, e.g. ActionName.SUPPRESS.getActionName()
	 * @param category the new category the rule gives, or null
	 */
	public RuleEntry(String action, String category) {
		this.action = action;
		this.newValue = category;
	}

	public String getActionName() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public boolean isAutoSuppressRule() {
		return ActionName.SUPPRESS.getActionName().equalsIgnoreCase(action);
	}

	public boolean isReCategorizationRule() {
		return ActionName.RECATEGORIZATON.getActionName().equalsIgnoreCase(action);
	}

	/** A CNV entry has neither ref nor allele. */
	public boolean isCNVEntry() {
		return ref == null && allele == null;
	}

	/**
	 * Reads a value out of comments written as "key1=value1;key2=value2"; null when absent.
	 */
	public String getValueFromComments(String key) {
		if (comments == null || key == null)
			return null;
		for (String pair : comments.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).trim().equals(key))
				return pair.substring(eq + 1).trim();
		}
		return null;
	}

	/**
	 * Copies chr, start, stop, ref, allele, type, comments, annotations and variant site id into
	 * the target, as RuleSetUtil.convertIntoRuleEntry does.
	 */
	public void copyKeyFieldsInto(RuleEntry target) {
		RuleSetUtil.convertIntoRuleEntry(this, target);
	}

	private boolean hasRefAndAllele() {
		return ref != null && allele != null;
	}

	@Override
	public int hashCode() {
		if (hasRefAndAllele())
			return Objects.hash(chr, start, ref, allele);
		return Objects.hash(chr, start, stop, type);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof RuleEntry))
			return false;
		RuleEntry other = (RuleEntry) obj;
		if (!Objects.equals(chr, other.getChr()) || start != other.getStart())
			return false;
		boolean otherHasRefAndAllele = other.getRef() != null && other.getAllele() != null;
		if (hasRefAndAllele() != otherHasRefAndAllele)
			return false;
		if (hasRefAndAllele())
			return ref.equals(other.getRef()) && allele.equals(other.getAllele());
		return stop == other.getStop() && Objects.equals(type, other.getType());
	}

	/**
	 * E.g. "[Chrom=chr1, Position=100, Ref=A, ALT=G, Type=SNP, Action=Suppress]": a variant's
	 * position prints 1-based, a CNV entry prints start and stop as stored.
	 */
	@Override
	public String toString() {
		return "[" + (chr == null ? "" : "Chrom=" + chr + ", ")
				+ (isCNVEntry() ? "Position=" + start + ", Stop=" + stop : "Position=" + (start + 1)) + ", "
				+ (ref == null ? "" : "Ref=" + ref + ", ")
				+ (allele == null ? "" : "ALT=" + allele + ", ")
				+ (type == null ? "" : "Type=" + type + ", ")
				+ "Action=" + action + "]";
	}

	public String getChr() {
		return chr;
	}

	public void setChr(String chr) {
		this.chr = chr;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getStop() {
		return stop;
	}

	public void setStop(int stop) {
		this.stop = stop;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getAllele() {
		return allele;
	}

	public void setAllele(String allele) {
		this.allele = allele;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	/** A suppress state never set reads as false. */
	public boolean isSuppressd() {
		return suppressd != null && suppressd;
	}

	public void setSuppressd(Boolean suppressd) {
		this.suppressd = suppressd;
	}

	public boolean isFiltered() {
		return filtered;
	}

	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getActionColumn() {
		return actionColumn;
	}

	public void setActionColumn(String actionColumn) {
		this.actionColumn = actionColumn;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public Map<String, Object> getAnnotations() {
		return annotations;
	}

	public void setAnnotations(Map<String, Object> annotations) {
		this.annotations = annotations == null ? new HashMap<String, Object>() : annotations;
	}

	public String getVariantSiteID() {
		return variantSiteID;
	}

	public void setVariantSiteID(String variantSiteID) {
		this.variantSiteID = variantSiteID;
	}

	public String getErrorIfAny() {
		return errorIfAny;
	}

	public void setErrorIfAny(String errorIfAny) {
		this.errorIfAny = errorIfAny;
	}
}
