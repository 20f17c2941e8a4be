/*
 * Loads one BED track file into an interval tree and annotates VCF entries or query intervals with
 * the track's columns. init runs once: it reads <selectedTrackFolderPath>/<trackName>.bed, builds
 * the tree, and records every column after chr, start and end as an annotated column. readMarkers
 * takes the column names from the file's first line when none were set, then reads each line as a
 * GenericMarker. getAnnotations gathers the column values of the matching markers, merging
 * comma-separated values per column. It returns either the names of the columns found (filtering)
 * or values in annotated-column order.
 */
package com.telvizo.mutation.steps.filebasedAnnotations;

import ca.mcgill.mcb.pcingola.fileIterator.GenericMarkerFileIterator;
import ca.mcgill.mcb.pcingola.interval.GenericMarker;
import ca.mcgill.mcb.pcingola.interval.Marker;
import ca.mcgill.mcb.pcingola.interval.Markers;
import ca.mcgill.mcb.pcingola.snpEffect.SnpEffectPredictor;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.mutation.steps.annotations.IAnnotator;
import com.telvizo.mutation.steps.annotations.ITrackAnnotator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import scala.actors.threadpool.Arrays;

public class FileBasedTrackAnnotator extends AbstractFileBasedAnnotator implements ITrackAnnotator {

	private String selectedTrackFolderPath;
	private String[] trackColumnNames;
	private boolean useIntersect;
	private boolean isFiltering;
	private String trackName;
	/**
	 * Guard that makes the file read and tree build happen only once per instance; because init is
	 * synchronized, concurrent first calls cannot both load.
	 */
	private boolean isInitilizationDoene=false;

	/**
	 * @return the trackName
	 */
	public String getTrackName() {
		return trackName;
	}

	/**
	 * @param trackName
	 *            the trackName to set
	 */
	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public String getSelectedTrackFolderPath() {
		return selectedTrackFolderPath;
	}

	public void setSelectedTrackFolderPath(String selectedTrackFolderPath) {
		this.selectedTrackFolderPath = selectedTrackFolderPath;
	}

	public String[] getTrackColumnNames() {
		return trackColumnNames;
	}

	public void setTrackColumnNames(String[] trackColumnNames) {
		this.trackColumnNames = trackColumnNames;
	}

	@Override
	public synchronized void init() {
		//initilize only once, need not call everytime
		if(!isInitilizationDoene){
			System.out.println("Annotating using file based Track annotator init()");
			// For example, folder "/tracks" and trackName "dbx" give "/tracks/dbx.bed".
			File trackFile = new File(selectedTrackFolderPath, trackName+".bed");
			snpEffectPredictor = new SnpEffectPredictor(genome);
			readFile(trackFile.getAbsolutePath(), IAnnotator.AnnotationFileType.CUSTOM_TRACK);
			//this adds above read markers into the interval tree
			build(list);
			//set the annotated columns for trackType
			//the first 3 columns (chr, start, end) are skipped
			if (trackColumnNames != null && trackColumnNames.length > 3) {
				// For example, names {chr, start, end, name, type} give annotated {name, type};
				// with three or fewer names the annotated columns are left unset.
				String[] annotated = new String[trackColumnNames.length - 3];
				for (int i=3; i<trackColumnNames.length; i++){
					annotated[i-3] = trackColumnNames[i].trim();
					System.out.println(trackColumnNames[i].trim());
				}
				setAnnotatedColumns(annotated);
			}
			isInitilizationDoene=true;
		}
	}

	/**
	 * Returns the track markers of the given chromosome that match the query
	 * interval; isStrict is passed on to the track query.
	 */
	public Markers getIntersectingIntervals(Marker intervalQuery, String chr, boolean isStrict) {
		// Called on every query so the tree exists; after the first call only the flag check runs.
		init();
		return snpEffectPredictor.getIntervalForest().getTree(chr).queryForTrack(intervalQuery, isStrict);
	}

	/**
	 * The index is into the annotated columns, which exclude chr, start and end. For example,
	 * {name, Type} gives 1, {name, score} falls back to 0, and null or empty gives -1.
	 */
	public int getTypeColumn() {
		if (getAnnotatedColumns() != null && getAnnotatedColumns().length != 0) {
			// search type column
			for (int i = 0; i < getAnnotatedColumns().length; i++) {
				if (getAnnotatedColumns()[i].toUpperCase().equals("TYPE"))
					return i;
			}
			// if type is not provided then use first column for matching
			if (getAnnotatedColumns().length >= 1)
				return 0;
		}
		return -1;
	}
	
	@Override
	public String [] getAnnotations(VcfEntry vcfEntry){
		Markers markers;
		Map<String, String> annotations = new HashMap<String, String>();
		// When useIntersect is false, encompass is used instead of intersectsForTrack.
		if (!useIntersect){
			markers = snpEffectPredictor.encompass(vcfEntry);
		}
		else{
			markers = snpEffectPredictor.intersectsForTrack(vcfEntry);
		}
		//read here
		if (markers.size() > 0) {
			for (Marker marker : markers) {
				String line = ((GenericMarker) marker).getLine();
				String[] columns = line.split("\t");
				List<String> columnName = Arrays.asList(getTrackColumnNames());
				// Normal mode skips the chr, start and end cells; filtering mode starts at 0 so
				// those columns are collected too.
				int startIndex = 3;
				if (isFiltering){
					startIndex = 0;
				}
				for (int i=startIndex; i<columnName.size(); i++){
					// Cells past the end of the line, "@" placeholders and empty cells add nothing
					// for that column.
					if (i < columns.length && !columns[i].equalsIgnoreCase("@") && columns[i] != null && !columns[i].isEmpty())
					{
						String [] multipleAnnotations = columns[i].split(",");
						for (String annotation: multipleAnnotations){
							// Merge example: the stored value "A,B" plus the new "b" stays "A,B"
							// because the match is case-insensitive, while "C" gives "A,B,C". In
							// filtering mode a duplicate is appended anyway.
							if (annotations.get(columnName.get(i)) != null){
								String existAnnotations = annotations.get(columnName.get(i));
								StringBuilder builder = new StringBuilder(existAnnotations);
								String [] multipleExistAnnotations = builder.toString().split(",");
								boolean annotationExist = false;
								for (String existAnnot: multipleExistAnnotations){
									if (annotation.equalsIgnoreCase(existAnnot)){
										annotationExist = true;
									}
								}
								if (!annotationExist || isFiltering){
									builder.append(",");
									builder.append(annotation);
								}
								annotation = new String(builder);
							}
							if (annotation != null && !annotation.trim().isEmpty()){
								annotations.put(columnName.get(i), annotation);
							}
						}
					}
				}
			}
		}
		// Filtering returns only the names of columns that got a value, in HashMap iteration
		// order, not the values.
		if (isFiltering && annotations != null && !annotations.isEmpty()){
			String [] annotationArray = new String[annotations.size()];
			int index = 0;
			Set<String> keys = annotations.keySet();
			for (String key : keys){
				annotationArray[index++] = key; 
			}
			return annotationArray;
		}
		String [] annotationArray = null;
		System.out.println(annotations);
		if (annotations != null && !annotations.isEmpty()){
			int index = 0;
			// Array positions follow getAnnotatedColumns, and columns without a value stay null.
			// If nothing matched, annotationArray stays null and null is returned.
			annotationArray = new String[getAnnotatedColumns().length];
			for (String key : getAnnotatedColumns()){
				String value = annotations.get(key);
				if (value != null && !value.trim().isEmpty()){
					annotationArray[index] = value;
				}
				index++;
			}
		}
		return annotationArray;
	}

	/**
	 * Read the generic marker object from BED file. Adding this method to read
	 * bed file specifically
	 * 
	 * @param fileName
	 * @return ArrayList<GenericMarker>
	 */
	@Override
	@SuppressWarnings("deprecation")
	public ArrayList<GenericMarker> readMarkers(String fileName, IAnnotator.AnnotationFileType annotationFileType) {
		ArrayList<GenericMarker> list = new ArrayList<GenericMarker>();

		try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
			String sCurrentLine;
			int numColumns = 0;
			if (getTrackColumnNames() != null)
				numColumns = getTrackColumnNames().length;

			// The header is used only when no column names were preset. Only the first "#" is
			// removed, then the line is split on tabs and trimmed, so "#chr\tstart\tend\tname"
			// becomes {chr, start, end, name}.
			if (((sCurrentLine = br.readLine()) != null) && (numColumns <= 0)) {
				sCurrentLine = sCurrentLine.replaceFirst("#", "");
				String[] columnNames = sCurrentLine.split("\t");
				for (int i = 0; i < columnNames.length; i++) {
					columnNames[i] = columnNames[i].trim();
				}
				setTrackColumnNames(columnNames);
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		Iterator<GenericMarker> itr = new GenericMarkerFileIterator(fileName, 0, 1, 2, 0).iterator();
		while (itr.hasNext()) {
			GenericMarker gm = itr.next();
			list.add(gm);
		}
		return list;
	}

	@Override
	public void setIsIntersect(boolean isIntersect) {
		this.useIntersect = isIntersect;
	}

	@Override
	public void setIsFiltering(boolean isFiltering) {
		this.isFiltering = isFiltering;
	}

	@Override
	public String[] getAnnotations(Marker marker, String chr) {
		return null;
	}
}
