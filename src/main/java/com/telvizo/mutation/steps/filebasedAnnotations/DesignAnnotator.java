/*
 * Collects design-file annotations for a batch of VCF entries as a task that can run on an
 * executor. The constructor reads the design VCF path from the first data file's design info and
 * keeps the first non-null entry of each inner list. It asks the factory for a design annotator
 * only when that path names an existing file. call() then returns a map whose "HEADER" key holds
 * the annotated column names and whose other keys have the form "chromosome:position:first alt";
 * it returns null when there is no annotator or no entries.
 */
package com.telvizo.mutation.steps.filebasedAnnotations;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.mutation.steps.annotations.IAnnotator;
import com.telvizo.variants.Algorithms.factory.AnnotatorFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

import scala.actors.threadpool.Arrays;

public class DesignAnnotator implements Callable<HashMap<String, String[]>>{
	
	private static Logger objLogger = Logger.getLogger(DesignAnnotator.class.getName());
	private JobArguments jobArgument;
	private ArrayList<VcfEntry> vcfEntries;
	
	private String design;
	private IAnnotator fileBasedDesignAnnotator;
	
	public ArrayList<VcfEntry> getVcfEntries() {
		return vcfEntries;
	}

	public void setVcfEntries(ArrayList<VcfEntry> vcfEntries) {
		this.vcfEntries = vcfEntries;
	}
	
	public DesignAnnotator(AnnotatorFactory annotatorFactory,SureCallJobArguements arguements,ArrayList<ArrayList<VcfEntry>> vcfList) {
		this.jobArgument = arguements.getJobArguements();
		// Only the design info of the first data item is read, and the cast assumes that item is
		// an AbstractSureCallDataFile.
		AbstractSureCallDataFile ovcfDataFile = (AbstractSureCallDataFile)this.jobArgument.getSureCallDataFile().getDataList().get(0);
		design = (String) ovcfDataFile.getDesignInfo().get("DESIGN_VCF_FILE_PATH");
		if(vcfList != null)
		{
			vcfEntries = new ArrayList<>();
			// only the first non-null entry of each list is annotated
			for (ArrayList<VcfEntry> vcfEntrieslst : vcfList) {
				for (VcfEntry vcfEntry : vcfEntrieslst) {
					if(vcfEntry != null)
					{
						vcfEntries.add(vcfEntry);
						break;
					}
				}
			}
		}
		
		// A null, blank or missing design path leaves fileBasedDesignAnnotator null, so call()
		// returns null instead of a map.
		if(design != null && !design.trim().isEmpty() && new File(design).exists())
		{
			fileBasedDesignAnnotator = annotatorFactory.getDesignAnnotator(design);
		}
		
		System.out.println("DesgnVCFFilPath:: "+design);
		
	}
	@Override
	public HashMap<String, String[]> call() throws Exception {
		HashMap<String, String[]> designRecords = null;
		try {
		if(fileBasedDesignAnnotator != null && vcfEntries != null && !vcfEntries.isEmpty())
		{
			designRecords = new HashMap<String, String[]>();
			String[] headers = fileBasedDesignAnnotator.getAnnotatedColumns();
			designRecords.put("HEADER", headers);
			
			System.out.println("Headers:" + Arrays.asList(headers));
			
			for (VcfEntry vcfEntry : vcfEntries) {
				String[] annotationValues = fileBasedDesignAnnotator.getAnnotations(vcfEntry);
				// Entries with no annotation get no key, so callers must treat a missing key as
				// "not in the design".
				if(annotationValues != null)
				{
					// Adds 1 to the start so the key carries the 1-based VCF position; a start of
					// 99 with alt T on chr1 gives "chr1:100:T". Only the first alt is used, so
					// entries that differ only in later alts share a key and the later one
					// overwrites the earlier.
					int position = vcfEntry.getStart() + 1;
					designRecords.put(vcfEntry.getChromosomeName() + ":" + position + ":" + vcfEntry.getAlts()[0], annotationValues);
				}
			}
		}
		
		} catch (Exception e) {
			// Exceptions are logged and rethrown, so no partial map is returned.
			objLogger.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}
		
		return designRecords;
	}

}
