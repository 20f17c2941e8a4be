package com.telvizo.mutation.steps.filebasedAnnotations;

import ca.mcgill.mcb.pcingola.fileIterator.GenericMarkerFileIterator;
import ca.mcgill.mcb.pcingola.fileIterator.VcfFileIterator;
import ca.mcgill.mcb.pcingola.interval.GenericMarker;
import ca.mcgill.mcb.pcingola.interval.Genome;
import ca.mcgill.mcb.pcingola.interval.Marker;
import ca.mcgill.mcb.pcingola.snpEffect.SnpEffectPredictor;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.mutation.steps.annotations.IAnnotator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the annotators that read a tab-separated annotation file into an interval tree.
 * Columns (0-based) read for the markers: chromosome 0, start 1, end 2 (BED positions) and the
 * id column of the file type: 3 (gene symbol) for a REFSEQ gene file, 8 (rs id) for a DESIGN
 * file, 0 otherwise.
 */
public abstract class AbstractFileBasedAnnotator implements IAnnotator {

	protected Genome genome = new Genome();
	protected SnpEffectPredictor snpEffectPredictor;
	protected List<GenericMarker> list;
	protected String annotationFilePath;
	protected AnnotationFileType annotationFileType;
	protected String annotationName;
	protected String[] annotatedColumns;
	private Map<String, Map<String, String>> replaceColumnValues;
	private Map<String, String> appendValuesToColumn;

	/**
	 * Records the file, its type and its name, then initialises the annotator from it.
	 */
	public void initilizeAnnotatorWith(String annotationFilePath, AnnotationFileType annotationFileType,
			String annotationName) {
		this.annotationFilePath = annotationFilePath;
		this.annotationFileType = annotationFileType;
		this.annotationName = annotationName;
		init();
	}

	/**
	 * Reads the markers of the file into list.
	 */
	public void readFile(String fileName, AnnotationFileType annotationFileType) {
		list = readMarkers(fileName, annotationFileType);
	}

	public List<GenericMarker> readMarkers(String fileName, AnnotationFileType annotationFileType) {
		int idColumn = 0;
		if (annotationFileType == AnnotationFileType.REFSEQ)
			idColumn = 3;
		else if (annotationFileType == AnnotationFileType.DESIGN)
			idColumn = 8;
		List<GenericMarker> markers = new ArrayList<GenericMarker>();
		Iterator<GenericMarker> iterator = new GenericMarkerFileIterator(fileName, 0, 1, 2, idColumn).iterator();
		while (iterator.hasNext()) {
			markers.add(iterator.next());
		}
		return markers;
	}

	/**
	 * Adds the markers to the interval tree of snpEffectPredictor.
	 */
	public void build(List<GenericMarker> markers) {
		for (GenericMarker marker : markers) {
			snpEffectPredictor.add(marker);
		}
	}

	/**
	 * @return the entries of a VCF file
	 */
	public static List<VcfEntry> readVCFFile(String vcfFileName) {
		return new VcfFileIterator(vcfFileName).load();
	}

	/**
	 * @return the values for the marker, aligned with getAnnotatedColumns
	 */
	public abstract String[] getAnnotations(Marker marker, String id);

	@Override
	public String[] getAnnotatedColumns() {
		return annotatedColumns;
	}

	public void setAnnotatedColumns(String[] annotatedColumns) {
		this.annotatedColumns = annotatedColumns;
	}

	public String getAnnotationName() {
		return annotationName;
	}

	public Map<String, Map<String, String>> getReplaceColumnValues() {
		return replaceColumnValues;
	}

	public void setReplaceColumnValues(Map<String, Map<String, String>> replaceColumnValues) {
		this.replaceColumnValues = replaceColumnValues;
	}

	public Map<String, String> getAppendValuesToColumn() {
		return appendValuesToColumn;
	}

	public void setAppendValuesToColumn(Map<String, String> appendValuesToColumn) {
		this.appendValuesToColumn = appendValuesToColumn;
	}
}
