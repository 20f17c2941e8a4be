/*
 * Annotates variants from a tab-separated annotation file whose lines are held as interval markers
 * in a SnpEffectPredictor. annotationColumnsMap maps a zero-based column of a file line to an
 * output column name. init() loads the file once and fixes the output column order: an optional
 * "rsId" column first, then the map's names. getAnnotations queries the markers that overlap a
 * variant, applies per-column regex replacements, splits values on commas and merges distinct
 * values through updateAnnotationMap, which also adds a per-column prefix. The column map,
 * replacements and prefixes must be set before init(), and init() must run before getAnnotations.
 */
package com.telvizo.mutation.steps.filebasedAnnotations;

import ca.mcgill.mcb.pcingola.interval.GenericMarker;
import ca.mcgill.mcb.pcingola.interval.Marker;
import ca.mcgill.mcb.pcingola.interval.Markers;
import ca.mcgill.mcb.pcingola.snpEffect.SnpEffectPredictor;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.mutation.steps.annotations.IAnnotator;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileBasedAnnotationFileAnnotator extends AbstractFileBasedAnnotator{
	
	/**
	 * When true, the output gets an extra leading "rsId" column holding the merged ids of all
	 * overlapping markers.
	 */
	protected boolean RSIDFlag = false; 

	protected Map<Integer,String> annotationColumnsMap;

	protected boolean isInitilizationDoene = false;
	
	/**
	 * Demo driver: takes columns 3, 7 and 12 of a gene annotation file and prints the non-empty
	 * results for each entry of a local VCF.
	 */
	public static void main(String[] args) {
		String annotationFilePath = "\\\\annotation-host.example\\CommonStorage\\Annotations\\V3\\Hs_hg19_Gene_20151027_cds.txt";
		
		File file = new File(annotationFilePath);
		
		String displayName = file.getName();
		String inputFile = "D:/Agilent/Agilent_SureCall_3.5.1.25/Server/CommonStorage/WorkflowOutput/258565_omimIssue.vcf";
		Map<Integer,String> annotationColumnsMap = new HashMap<Integer,String>();
		annotationColumnsMap.put(12, "OMIM_ID");
		annotationColumnsMap.put(7, "Gene_Description");
		annotationColumnsMap.put(3, "GENE");
		
		FileBasedAnnotationFileAnnotator fileBasedAnnotator = new FileBasedAnnotationFileAnnotator();
		fileBasedAnnotator.setAnnotationColumnsMap(annotationColumnsMap);
		
		Map<String,Map<String,String>> replaceColumnValuesMap = new HashMap<String,Map<String,String>>();
		
		Map<String,String> replaceColumnValues = new HashMap<String,String>();
		replaceColumnValues.put("omimMorbid:","");
		replaceColumnValues.put("omimGene:","");
		// Replacement keys are passed to replaceAll as regexes, so the pipe is escaped to match a
		// literal "|".
		replaceColumnValues.put("\\|",",");
		
		replaceColumnValuesMap.put("OMIM_ID", replaceColumnValues);
		
		Map<String,String> appendValuesToColumn = new HashMap<String,String>();
		appendValuesToColumn.put("OMIM_ID", "OMIM:");
		fileBasedAnnotator.setReplaceColumnValues(replaceColumnValuesMap);
		fileBasedAnnotator.setAppendValuesToColumn(appendValuesToColumn);
		
		fileBasedAnnotator.initilizeAnnotatorWith(file.getAbsolutePath(), IAnnotator.AnnotationFileType.REFSEQ, displayName);
		fileBasedAnnotator.init();
		
		List<VcfEntry> vcfEntrieslst = readVCFFile(inputFile);
		
		for (VcfEntry vcfEntry : vcfEntrieslst) {
			String[] annotationValues = fileBasedAnnotator.getAnnotations(vcfEntry);
			if(annotationValues == null)
				continue;
			List<String> lstValues = Arrays.asList(annotationValues);
			if(lstValues.get(0) != null)
				System.out.println(vcfEntry.getChromosomeName()+"->"+(vcfEntry.getStart()+1)+":"+lstValues);
		}
		
	}
	public boolean isRSIDFlag() {
		return RSIDFlag;
	}
	public void setRSIDFlag(boolean rSIDFlag) {
		RSIDFlag = rSIDFlag;
	}
	/**
	 * @return the annotationColumnsMap
	 */
	public Map<Integer, String> getAnnotationColumnsMap() {
		return annotationColumnsMap;
	}
	/**
	 * @param annotationColumnsMap the annotationColumnsMap to set
	 */
	public void setAnnotationColumnsMap(Map<Integer, String> annotationColumnsMap) {
		this.annotationColumnsMap = annotationColumnsMap;
	}
	
	@Override
	public synchronized void init() {
		// The flag makes repeated init() calls no-ops; synchronized stops two threads from loading
		// the file twice.
		if(!isInitilizationDoene)
		{
		System.out.println("init() called for "+annotationFileType);
		snpEffectPredictor = new SnpEffectPredictor(genome);
		readFile(annotationFilePath, annotationFileType);
		build(list);
		
		int arraySize = annotationColumnsMap.size();
		int annotationCount = 0;
		String[] columnsToAnnotate = new String[arraySize];
		
		// With the flag set, the array is reallocated one slot larger and "rsId" takes slot 0;
		// three mapped columns give four slots.
		if(RSIDFlag)
		{
			arraySize = arraySize+1;
			columnsToAnnotate = new String[arraySize];
			columnsToAnnotate[annotationCount++] = "rsId"; 
		}
		// Column order follows the map's iteration order; getAnnotations later matches values to
		// slots by name, not by file index.
		for (String col : annotationColumnsMap.values()) {
			columnsToAnnotate[annotationCount++] = col;
		}
		
		setAnnotatedColumns(columnsToAnnotate);
		isInitilizationDoene = true;
		}
	}

	public String[] getAnnotations(VcfEntry vcfEntry) {
		return getAnnotations(vcfEntry,null);
	}
	
	@Override
	public String[] getAnnotations(Marker marker, String id) {
		
		Map<String,String> annotationMap = new HashMap<String,String>();
		
		// Each overlapping marker contributes its whole source line, which is split into cells
		// below.
		Markers intersectMarkers = snpEffectPredictor.getIntervalForest().query(marker, id, false);
		String rsId = null;
		
		if ( intersectMarkers.size() > 0) {
			for (Marker markerObj : intersectMarkers) {
				String[] annotationValuesColumn = null;
				GenericMarker dbSNPMarker = (GenericMarker) markerObj;
				annotationValuesColumn = dbSNPMarker.getLine().split("\t");
				String annotationId = dbSNPMarker.getId();
				// Ids from successive markers are joined into a comma list, skipping
				// case-insensitive repeats: "rs1" then "rs2" gives "rs1,rs2", while "rs1" then
				// "RS1" stays "rs1".
				if(annotationId != null && rsId != null)
				{
					String[] values = rsId.split(",");
					boolean flag = false;
					for (String idStr : values) {
						if(idStr.equalsIgnoreCase(annotationId))
							flag = true; 
					}
					
					if(!flag)
					{
						StringBuilder idBuilder = new StringBuilder(rsId);
						idBuilder.append(",");
						idBuilder.append(annotationId);
						annotationId = new String(idBuilder);
					}
					else
						annotationId = rsId;
				}
				
				// A marker without an id leaves the ids gathered so far unchanged.
				if(annotationId != null)
					rsId = annotationId;
				
				for (Integer index : annotationColumnsMap.keySet()) {
					String annotationCol = annotationColumnsMap.get(index);
					// The length check guards short lines, since split drops trailing empty cells;
					// cells holding "@" are skipped.
					if(annotationValuesColumn.length > index && !annotationValuesColumn[index].equalsIgnoreCase("@"))
					{
						String annotationValue = annotationValuesColumn[index];
						// Replacements run in the order of the column's replacement map, each one
						// working on the output of the one before.
						if(getReplaceColumnValues() != null && getReplaceColumnValues().containsKey(annotationCol))
						{
							for (Map.Entry<String,String> repalceEntry: getReplaceColumnValues().get(annotationCol).entrySet()) {
								annotationValue = annotationValue.replaceAll(repalceEntry.getKey(), repalceEntry.getValue());
							}
						}
						// Each comma item is merged separately, so repeats across markers or
						// within one cell collapse into a single entry.
						String[] annotationValues = annotationValue.split(",");
						for (String annotationVal : annotationValues) {
							updateAnnotationMap(annotationMap, annotationCol, annotationVal);
						}
					}
					else if(index == 12 && annotationCol.equalsIgnoreCase("OMIM_ID") && intersectMarkers.size() > 1)
					{
						// add omimMorbid for OMIM_ID
						updateAnnotationMap(annotationMap, annotationCol,"omimMorbid");
					}
				}
			}
		}
		
		// Slots for columns with no value stay null, and the array length always equals the header
		// length.
		String[] annotationResults = new String[getAnnotatedColumns().length];
		int index = 0;
		
		if(RSIDFlag)
		{
			annotationResults[index++] = rsId; 
		}
		
		String val = null;
		// The loop starts after the rsId slot so that slot keeps the id list.
		for (int i = index; i < annotatedColumns.length; i++) {
			val = annotationMap.get(annotatedColumns[i]);
			if(val != null && !val.trim().isEmpty())
			{
				// Removes every occurrence of the "omimMorbid" placeholder text from the merged
				// value before it is returned.
				annotationResults[i] = val.replaceAll("omimMorbid", "");
			}
		}
		
		return annotationResults;
	}
	
	
	/**
	 * Merges one value into the column's comma list, ignoring case-insensitive repeats, whether
	 * bare or carrying the prefix. With prefix "OMIM:" and stored "OMIM:100", adding "200" gives
	 * "OMIM:100,200" and adding "100" leaves it unchanged. The prefix is added only when its text
	 * appears nowhere in the string, so only the first item carries it. A blank value with nothing
	 * stored yet is not put in the map.
	 */
	private String updateAnnotationMap(Map<String,String> annotationMap,String annotationCol,String annotationVal)
	{
		if(annotationMap.get(annotationCol) != null)
		{
			String existingValue = annotationMap.get(annotationCol);
			StringBuilder builder = new StringBuilder(existingValue);
			String[] values = existingValue.split(",");
			boolean flag = false;
			String prefix = getAppendValuesToColumn() != null && getAppendValuesToColumn().containsKey(annotationCol) ? getAppendValuesToColumn().get(annotationCol) : "";
			for (String str : values) {
				// "omimMorbid" items never count as a match, so a placeholder is always appended
				// again rather than collapsed.
				if((str.equalsIgnoreCase(annotationVal) || str.equalsIgnoreCase(prefix + annotationVal)) && !str.equalsIgnoreCase("omimMorbid"))
					flag = true; 
			}
			if(!flag)
			{
				builder.append(",");
				builder.append(annotationVal);
			}
			
			annotationVal = new String(builder);
		}
		if(annotationVal == null || annotationVal.trim().isEmpty())
			return annotationVal;
		
		if(getAppendValuesToColumn() != null && getAppendValuesToColumn().containsKey(annotationCol))
		{
			String val = getAppendValuesToColumn().get(annotationCol);
			if(!annotationVal.contains(val))
				annotationVal = val + annotationVal;
		}
		annotationMap.put(annotationCol, annotationVal);
		return annotationVal;
	}
	
}
