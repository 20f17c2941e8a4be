package com.telvizo.mutation.steps.annotations;

/**
 * An annotator reading a BED track.
 */
public interface ITrackAnnotator {

	/**
	 * @param isIntersect true to match track regions that intersect an entry, false for regions that encompass it
	 */
	public void setIsIntersect(boolean isIntersect);

	/**
	 * @param isFiltering true to give the names of the columns that matched instead of their values
	 */
	public void setIsFiltering(boolean isFiltering);
}
