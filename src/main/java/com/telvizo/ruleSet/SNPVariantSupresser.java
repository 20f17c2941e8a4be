package com.telvizo.ruleSet;

import ca.mcgill.mcb.pcingola.interval.Markers;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.util.comparator.RuleSetComparator;
import com.telvizo.mutation.steps.filebasedAnnotations.FileBasedTrackAnnotator;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Marks variants as suppressed when they intersect the selected track or match an auto-suppress
 * rule. At run time T must be VcfEntry, because the check methods cast to it.
 */
public class SNPVariantSupresser<T> 
{
	protected List<T>			 			entries;
	protected FileBasedTrackAnnotator 		annotator;
	protected  RuleSetComparator 			comparator;
	protected int                       	overlapPercentage;
	protected List<RuleEntry>				autoSuppressVariants;
	
	/**
	 * variantAutoSuppress must be non-null. It is copied into a sorted list, so later changes to
	 * the set are not seen here.
	 */
	public  SNPVariantSupresser (List<T> entries, Set<RuleEntry> variantAutoSuppress,
			String selectedTrackName, String selectedTrackPath, int overlapPercentage ) 
	{		
		this.entries      		   = entries;			
		
		// Without an existing track file no annotator is created, and the track check never
		// matches.
		if(selectedTrackPath != null) 
		{
			File file = new File(selectedTrackPath);
			if(file!=null && file.exists())
			{
				annotator = new FileBasedTrackAnnotator();
				// A blank track name falls back to the file name without ".bed", e.g. "/x/hits.bed"
				// gives "hits", since the annotator adds ".bed". It is given the parent folder.
				if(selectedTrackName == null || selectedTrackName.trim().isEmpty())
				{
					selectedTrackName = file.getName().replaceFirst("\\.bed$", "");
				}
				annotator.setTrackName(selectedTrackName);
				annotator.setSelectedTrackFolderPath(file.getParent());
			}
		}
		this.overlapPercentage        = overlapPercentage;
		//initialate comparator 
		this.comparator				  = new RuleSetComparator();
		// sort the autosuppressvariants list based on comparator logic and then copy into  autoSuppressVariants
		this.autoSuppressVariants     = variantAutoSuppress.parallelStream().sorted(comparator).collect(Collectors.toList());

	}
	
	/**
	 * This will suppress the variant, if it matches with any of the track or supression rule and returns 
	 * @return Map of all the variants that are matching any of the supression track rule or supression rule file.
	 */
	public Map<T, String> applySupression(boolean runViewer)
	{
		if(annotator != null)
			annotator.setIsIntersect(runViewer);
		
		// Parallel workers write to this map concurrently, hence the synchronized wrapper. Keys
		// are ordered by T's natural ordering, and entries that compare equal share one key.
		final Map<T, String> suppressedVariants = Collections.synchronizedSortedMap(new TreeMap<T,String>());
		
		StreamSupport.stream(entries.parallelStream().spliterator(), true).forEach(vcfEntry -> {
			if(vcfEntry != null) {
				// The rule list is consulted only when the track check fails; in either case the
				// stored value is "true".
				if(applySupressionTrackRule(runViewer, vcfEntry))
					suppressedVariants.put(vcfEntry, "true");
				else if(supressionRulesFromRuleSet ( vcfEntry))
					suppressedVariants.put(vcfEntry, "true");									
			}
		});	

		return suppressedVariants;		
	}
	
	protected  boolean applySupressionTrackRule (boolean runViewer , T vcfEntrys) 
	{	
		VcfEntry vcfEntry = (VcfEntry) vcfEntrys;
		Markers intersectingIntervals =null;
		
		if (annotator != null)
			intersectingIntervals = annotator.getIntersectingIntervals (vcfEntry, vcfEntry.getChromosomeName(), runViewer);					
		
		if(intersectingIntervals != null && !intersectingIntervals.isEmpty())
			return true;
		return false;
	}
	
	
	protected boolean supressionRulesFromRuleSet (T vcfEntrys ) 
	{
		VcfEntry vcfEntry = (VcfEntry) vcfEntrys;
		RuleEntry searchEntry = new RuleEntry(ActionName.SUPPRESS.getActionName(), null);
		searchEntry.setChr(vcfEntry.getChromosomeNameOri());
		searchEntry.setStart(vcfEntry.getStart());
		searchEntry.setStop(vcfEntry.getEnd());
		searchEntry.setAllele(vcfEntry.getAltsStr());
		searchEntry.setRef(vcfEntry.getRef());
		
		// search in autoSuppressionRules set for currentRuleEntry object and return true if found 
		if(autoSuppressVariants != null && !autoSuppressVariants.isEmpty())
		{
			// binarySearch relies on the list being sorted by this same comparator, which the
			// constructor ensures. A rule matches when the comparator ranks it equal to the search
			// key.
			int index = Collections.binarySearch(autoSuppressVariants, searchEntry, comparator);
			
			if(index >= 0)
				return true;
		}
		return false;
	}
}
