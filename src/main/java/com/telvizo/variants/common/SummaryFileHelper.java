/*
 * Bundles an effect string, a summary of any type and the VCF entry they describe into one mutable
 * record, with getters and setters that store and return the given references unchecked.
 */
package com.telvizo.variants.common;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

public class SummaryFileHelper {

	private String effect;
	/**
	 * Typed as Object, so readers must cast it to whatever type the caller stored.
	 */
	private Object summary;
	private VcfEntry entry;


	public SummaryFileHelper(String effect, Object summary, VcfEntry entry) {
		this.effect = effect;
		this.summary = summary;
		this.entry = entry;
	}
	
	public String getEffect() {
		return effect;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public Object getSummary() {
		return summary;
	}

	public void setSummary(Object summary) {
		this.summary = summary;
	}

	public VcfEntry getEntry() {
		return entry;
	}

	public void setEntry(VcfEntry entry) {
		this.entry = entry;
	}
	
	
}
