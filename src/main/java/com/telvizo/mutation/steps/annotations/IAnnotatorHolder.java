package com.telvizo.mutation.steps.annotations;

import com.telvizo.genepanel.job.JobArguments;

/**
 * Holds the annotators of one annotation source, initialised per job.
 */
public interface IAnnotatorHolder {

	public boolean isReadyToConnect();

	/**
	 * @return true when the source holds annotations for the genome build and annotation version
	 */
	public boolean isTypeAvailable(String genomeBuild, String versionOfAnnotation);

	public void init(JobArguments arguments);

	/**
	 * @return the annotator initialised with the given annotation name, or null
	 */
	public IAnnotator getAnnotatorFor(String annotationName);
}
