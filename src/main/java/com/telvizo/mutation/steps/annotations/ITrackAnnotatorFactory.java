package com.telvizo.mutation.steps.annotations;

import java.util.Properties;

/**
 * Gives the track annotator for the track named in the job properties.
 */
public interface ITrackAnnotatorFactory {

	public IAnnotator getTrackAnnotator(Properties properties);

	public boolean isReadyToConnect();
}
