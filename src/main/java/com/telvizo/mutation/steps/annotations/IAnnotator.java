package com.telvizo.mutation.steps.annotations;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

/**
 * An annotator that gives, for a VCF entry, the values of its annotated columns.
 */
public interface IAnnotator {

	/**
	 * Kinds of annotation files an annotator can read.
	 */
	public enum AnnotationFileType {
		DESIGN, REFSEQ, GWAS, CUSTOM_TRACK
	}

	/**
	 * Loads the annotation source; the annotator is usable after it.
	 */
	public void init();

	/**
	 * @return the names of the columns, in the order of the values getAnnotations gives
	 */
	public String[] getAnnotatedColumns();

	/**
	 * @return the values aligned with getAnnotatedColumns (null where nothing was found)
	 */
	public String[] getAnnotations(VcfEntry vcfEntry);
}
