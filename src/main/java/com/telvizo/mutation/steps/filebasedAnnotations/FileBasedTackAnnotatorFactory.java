/*
 * Hands out one configured FileBasedTrackAnnotator per track name. The properties supply the track
 * name, the ';'-separated column list and the track folder path, and each is mapped through
 * GenomeBuildUtil when GENOME_BUILD is set. The first request for a track takes the next annotator
 * from the injected list, sets its name, columns and folder path, runs init() and caches it by
 * track name. Later requests for the same name return the cached instance.
 */
package com.telvizo.mutation.steps.filebasedAnnotations;

import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.utility.GenomeBuildUtil;
import com.telvizo.mutation.steps.annotations.IAnnotator;
import com.telvizo.mutation.steps.annotations.ITrackAnnotatorFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class FileBasedTackAnnotatorFactory implements ITrackAnnotatorFactory {
	private List<FileBasedTrackAnnotator> trackAnnotatorList;
	private HashMap<String, FileBasedTrackAnnotator> trackAnnotatorMap = new HashMap<>();
	/**
	 * Static, so all factory instances share one position in their lists; the list must hold at
	 * least as many annotators as there are distinct tracks, or get() throws.
	 */
	private static int listCount = 0;

	public List<FileBasedTrackAnnotator> gettrackAnnotatorList() {
		return trackAnnotatorList;
	}

	public void setTrackAnnotatorList(
			List<FileBasedTrackAnnotator> trackAnnotatorList) {
		this.trackAnnotatorList = trackAnnotatorList;
	}

	@Override
	public synchronized IAnnotator getTrackAnnotator(Properties properties) {
		String objTrack = properties.getProperty(IParameters.SELECTED_TRACK_FOR_ANNOTATIONS);
		String trackColumns = properties.getProperty(IParameters.SELECTED_TRACK_COLUMNS_FOR_ANNOTATIONS);

		if (properties.getProperty("GENOME_BUILD") != null) {
			objTrack = GenomeBuildUtil.getValueForGenomeBuild(objTrack, properties.getProperty("GENOME_BUILD"));

			trackColumns = GenomeBuildUtil.getValueForGenomeBuild(trackColumns, properties.getProperty("GENOME_BUILD"));
		}

		// "A;B" gives the columns ["A", "B"]; the column property must be present, because split
		// is called on it.
		String[] selectedColumns = trackColumns.split(";");

		// The cache key is the track name after genome-build mapping, so the same track under two
		// builds gets two annotators.
		FileBasedTrackAnnotator fileBasedTrackAnnotator = this.trackAnnotatorMap.get(objTrack);
		
		if (fileBasedTrackAnnotator == null) {
			System.out.println("Selected track: " + objTrack);
			System.out.println("Filebased track annotator factory");

			fileBasedTrackAnnotator = this.trackAnnotatorList.get(listCount);
			fileBasedTrackAnnotator.setTrackName(objTrack);
			fileBasedTrackAnnotator.setTrackColumnNames(selectedColumns);
			
			Object trackInfo = properties.get(IParameters.SELECTED_TRACK_FOLDER_PATH_FOR_ANNOTATIONS);

			if (trackInfo != null) {
				String val = trackInfo.toString();
				if (properties.getProperty("GENOME_BUILD") != null) {
					val = GenomeBuildUtil.getValueForGenomeBuild(val, properties.getProperty("GENOME_BUILD"));
				}
				fileBasedTrackAnnotator.setSelectedTrackFolderPath(val);
			}
			
			// init() runs before caching and before the counter moves, so if it throws, the
			// annotator is neither cached nor counted as used.
			fileBasedTrackAnnotator.init();
			this.trackAnnotatorMap.put(objTrack, fileBasedTrackAnnotator);
			
			listCount++;
		}
		return fileBasedTrackAnnotator;
	}

	@Override
	public boolean isReadyToConnect() {
		// Always reports ready; this factory needs no connection.
		return true;
	}
	
	
}
