/*
 * Annotates the loaded VCF entries from files alone. It builds an ordered annotator list, with the
 * design annotator first and then one per file of the annotation folder that the factory
 * recognises. It applies every annotator to every entry, adding each non-null value as an INFO
 * field named by the column at the same index. Finally it writes the result to the output file.
 */
package com.telvizo.variants.Algorithms;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.variants.Algorithms.factory.AnnotatorFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Annotates a VCF from annotation files: the design file and the files of the annotation folder
 * that the holders of AnnotatorFactory serve, then writes the output VCF.
 */
public class FileSystemAnnotator extends AbstractAnnotator {

	@Override
	public boolean isConnectedToDatabase() {
		return false;
	}

	@Override
	public void startAnnotationProcess() throws Exception {
		loadVCFFile();
		AnnotatorFactory factory = AnnotatorFactory.getInstance();
		List<com.telvizo.mutation.steps.annotations.IAnnotator> annotators = new ArrayList<>();
		// A blank design path adds no design annotator and is not an error.
		if (getDesign() != null && !getDesign().trim().isEmpty()) {
			com.telvizo.mutation.steps.annotations.IAnnotator designAnnotator = factory.getDesignAnnotator(getDesign());
			if (designAnnotator != null)
				annotators.add(designAnnotator);
		}
		if (getAnnotationFolder() != null) {
			File[] files = new File(getAnnotationFolder()).listFiles();
			if (files != null) {
				// Sorting by path fixes the order in which annotators run, so that order does not
				// depend on how the file system lists the folder.
				Arrays.sort(files);
				for (File file : files) {
					com.telvizo.mutation.steps.annotations.IAnnotator annotator = factory.getAnnotatorFor(file.getName());
					if (annotator != null)
						annotators.add(annotator);
				}
			}
		}
		for (VcfEntry vcfEntry : getVcfEntries()) {
			for (com.telvizo.mutation.steps.annotations.IAnnotator annotator : annotators) {
				String[] values = annotator.getAnnotations(vcfEntry);
				// A null result adds no fields for this entry and moves on to the next annotator.
				if (values == null)
					continue;
				String[] columns = annotator.getAnnotatedColumns();
				for (int i = 0; i < values.length; i++) {
					if (values[i] != null)
						vcfEntry.addInfo(columns[i], values[i]);
				}
			}
		}
		writeToVCFFile(getOutputFile());
	}
}
