package com.telvizo.mutation.steps.annotations;

import com.telvizo.mutation.steps.filebasedAnnotations.AbstractFileBasedAnnotator;

import java.util.List;
import java.util.Map;

/**
 * Base of the annotator holders: the annotators set up for the job's files and the annotator
 * to use for each file type (keyed by the AnnotationFileType name).
 */
public abstract class AbstractAnnotatorHolder implements IAnnotatorHolder {

	protected List<AbstractFileBasedAnnotator> annotationFileAnnotatorList;

	protected Map<String, IAnnotator> annotationFileAnnotatorMap;

	public Map<String, IAnnotator> getAnnotationFileAnnotatorMap() {
		return annotationFileAnnotatorMap;
	}

	public void setAnnotationFileAnnotatorMap(Map<String, IAnnotator> annotationFileAnnotatorMap) {
		this.annotationFileAnnotatorMap = annotationFileAnnotatorMap;
	}

	/**
	 * Tells the type of an annotation file from its lower-case name: "gwas" in the name gives GWAS,
	 * "gene" REFSEQ, "design" DESIGN, a ".bed" ending CUSTOM_TRACK, anything else null.
	 */
	public IAnnotator.AnnotationFileType getAnnotationFileTypeFor(String lowerCaseFileName) {
		if (lowerCaseFileName.contains("gwas"))
			return IAnnotator.AnnotationFileType.GWAS;
		if (lowerCaseFileName.contains("gene"))
			return IAnnotator.AnnotationFileType.REFSEQ;
		if (lowerCaseFileName.contains("design"))
			return IAnnotator.AnnotationFileType.DESIGN;
		if (lowerCaseFileName.endsWith(".bed"))
			return IAnnotator.AnnotationFileType.CUSTOM_TRACK;
		return null;
	}

	@Override
	public IAnnotator getAnnotatorFor(String annotationName) {
		if (annotationFileAnnotatorList != null) {
			for (AbstractFileBasedAnnotator annotator : annotationFileAnnotatorList) {
				if (annotationName.equals(annotator.getAnnotationName()))
					return annotator;
			}
		}
		return null;
	}
}
