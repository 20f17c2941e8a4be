/*
 * Annotates variants from a GWAS catalog file. init() loads the catalog once and takes the output
 * column names from annotationColumnsMap; its integer keys are never read. getAnnotations looks up
 * the catalog entries at the marker's chromosome and start and joins their trait codes into one
 * comma list of distinct values. Only the first output column is ever filled, and the result is an
 * array sized to the header, never null.
 */
package com.telvizo.mutation.steps.filebasedAnnotations;

import ca.mcgill.mcb.pcingola.interval.Marker;
import ca.mcgill.mcb.pcingola.snpSift.gwasCatalog.GwasCatalog;
import ca.mcgill.mcb.pcingola.snpSift.gwasCatalog.GwasCatalogEntry;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.mutation.steps.annotations.IAnnotator;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileBasedGWASFileAnnotator extends AbstractFileBasedAnnotator {
	
	protected Map<Integer,String> annotationColumnsMap;
	/**
	 * Set by init(); getAnnotations uses it, so init() must run before any lookup.
	 */
	GwasCatalog gwasCatalog;

	private boolean isInitilizationDoene = false;
	
	public static void main(String[] args) {
		
		String inputFile = "\\\\dev-vm.example\\CommonStorage\\WorkflowOutput\\DefaultSample_1_3.5_With_old_File_13Oct2015_15_46_04_435\\input1.vcf";
		String filepath = "\\\\annotation-host.example\\CommonStorage\\Annotations\\V2\\gwasV1_ucsc_260912.txt";
		File file = new File(filepath);
		String annotationName = file.getName();
		
		FileBasedGWASFileAnnotator fileBasedGWASFileAnnotator = new FileBasedGWASFileAnnotator();
		Map<Integer,String> annotationColumnsMap = new HashMap<Integer,String>();
		annotationColumnsMap.put(10, "GWASCAT");
		fileBasedGWASFileAnnotator.setAnnotationColumnsMap(annotationColumnsMap);
		
		fileBasedGWASFileAnnotator.initilizeAnnotatorWith(file.getAbsolutePath(), IAnnotator.AnnotationFileType.GWAS, annotationName);
		
		List<VcfEntry> vcfEntrieslst = readVCFFile(inputFile);
		
		for (VcfEntry vcfEntry : vcfEntrieslst) {
			String[] annotationValues = fileBasedGWASFileAnnotator.getAnnotations(vcfEntry);
			if(annotationValues == null)
				continue;
			List<String> lstValues = Arrays.asList(annotationValues);
			if(lstValues.get(0) != null)
				System.out.println(vcfEntry.getStart()+1+":"+lstValues);
		}
		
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
		if(!isInitilizationDoene)
		{
			gwasCatalog = new GwasCatalog(annotationFilePath);
			int arraySize = annotationColumnsMap.size();
			int annotationCount = 0;
			String[] columnsToAnnotate = new String[arraySize];
			
			// Column order follows the map's iteration order; with the single "GWASCAT" entry used
			// in main, that name is column 0.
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
	
	/**
	 * Joins the trait codes of all entries, dropping case-insensitive repeats: codes "T1,T2" and
	 * "t2,T3" give "T1,T2,T3". String.valueOf turns a null code into the text "null".
	 */
	String vcfAnnotation(List<GwasCatalogEntry> list){
		StringBuilder diseaseStrBuilder = new StringBuilder();
		 for (GwasCatalogEntry gcEntry : list ){

				 String[] strArray = String.valueOf(gcEntry.getTraitCode()).split(",");
					for (String diseaseStr : strArray) {
						// The list built so far is split again for each item, so repeats within
						// one entry are caught as well as repeats across entries.
						String[] diseaseArray = diseaseStrBuilder.toString().split(",");
						boolean flag = false;
						for (String existingDisease  : diseaseArray) {
							if(diseaseStr.equalsIgnoreCase(existingDisease))
								flag = true;
						}
						
						if(!flag)
						{
							// A comma goes in only once the builder holds text, so the list never
							// starts with a separator.
							if(diseaseStrBuilder.toString().trim().length()> 0)
								diseaseStrBuilder.append(",");
							diseaseStrBuilder.append(diseaseStr);
						}
					}
		 }
		 
		 return diseaseStrBuilder.toString();
	}
	@Override
	public String[] getAnnotations(Marker marker, String id) {
		
		Map<String,String> annotationMap = new HashMap<String,String>();
		
		// Matching is by exact chromosome name and start position, not by interval overlap.
		List<GwasCatalogEntry> list = gwasCatalog.get(marker.getChromosomeName(), marker.getStart());
		
		if ( list != null && !list.isEmpty()) {
			String valFromList = vcfAnnotation(list);
			annotationMap.put(getAnnotatedColumns()[0], valFromList);
		}
		
		int index = 0;
		String[] annotationResults = new String[getAnnotatedColumns().length];
		String disease = annotationMap.get(annotatedColumns[0]);
		// A blank trait list leaves slot 0 null, the same as when no entries matched.
		if(disease != null && !disease.trim().isEmpty())
		{
			annotationResults[index++] = disease; 
		}
		
		return annotationResults;
		
	}
	
}
