package com.telvizo.ruleSet;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.util.comparator.RuleSetComparator;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * For each variant that matches an HGVS_Coding rule, finds which of the variant's own HGVS codings
 * the rule points to.
 */
public class TransriptSetter  {

	private List<VcfEntry> 		entries;	
	private List<RuleEntry>		hgvsCodingRules;
	private RuleSetComparator comparator;
	
	public TransriptSetter(List<VcfEntry> entries, Set<RuleEntry> hgvsCodingRules) {
		this.entries         = entries;
		comparator           = new RuleSetComparator();
		// Sorted with the same comparator that binarySearch uses below; the set must be non-null.
		this.hgvsCodingRules = hgvsCodingRules.parallelStream().sorted(comparator).collect(Collectors.toList());
	}
	
	/**
	 *In Transcript Setter We Iterate the all the imported VariantEntries and check whether they have any matching
	 *RuleEntry in the HgvsCodingRules or not. In case if any RuleEntry matches with the Variant Entry and its
	 *hgvs coding differs from the selected one, we compare the new transcript with all the transcripts(.of Variant Entry)
	 *and if any matches, we save the index of that transcript and return a Map of those Variant Entries to the index. 
	 */
	public Map<VcfEntry, Integer> apply() 
			{
		// Values are indices into getHGVSCodings(). Integer.MIN_VALUE from the lookup means no
		// change and is never stored; it cannot clash with a real index, which is never negative.
		final Map<VcfEntry, Integer> transcriptIndexes = Collections.synchronizedSortedMap(new TreeMap<VcfEntry,Integer>());

		StreamSupport.stream(entries.parallelStream().spliterator(), true).forEach(vcfEntry -> {
			int i;
				if ((i = transcriptRulesFromRuleSet(vcfEntry)) != Integer.MIN_VALUE) 
				{
					transcriptIndexes.put(vcfEntry, i);	
				}
								
		});
		return transcriptIndexes;
		}

	private int transcriptRulesFromRuleSet(VcfEntry vcfEntry) {

		if (hgvsCodingRules != null && !hgvsCodingRules.isEmpty()) {

			RuleEntry searchEntry = new RuleEntry(ActionName.HGVS_CODING.getActionName(), null);
			searchEntry.setChr(vcfEntry.getChromosomeNameOri());
			searchEntry.setStart(vcfEntry.getStart());
			searchEntry.setStop(vcfEntry.getEnd());
			searchEntry.setAllele(vcfEntry.getAltsStr());
			searchEntry.setRef(vcfEntry.getRef());

			// If several rules compare equal to the key, binarySearch may return any one of them.
			int index = Collections.binarySearch(hgvsCodingRules, searchEntry, comparator);

			if (index >= 0) {

				RuleEntry ruleEntry = hgvsCodingRules.get(index);
				
				String hgvsFromRule = getHgvsCodingFromRule(ruleEntry);
				
				// Nothing is returned when the rule has no new coding, or when the selected coding
				// already equals the rule's value, ignoring case.
				if (hgvsFromRule == null || isSameHGVS(vcfEntry, hgvsFromRule) )
					return (Integer.MIN_VALUE);

				// get the hgvsCoding list for the variant
				String[] hgvsCodingArr = vcfEntry.getHGVSCodings();

				if (hgvsCodingArr != null && hgvsCodingArr.length != 0) {
					for (int i = 0; i < hgvsCodingArr.length; i++) {
						String script = hgvsCodingArr[i];
						// Containment is checked case-insensitively in either direction, and the
						// first match wins. Example: rule "NM_1:c.10A>G" with codings
						// ["NM_2:c.5T>C", "c.10a>g"] gives index 1.
						if (hgvsFromRule.toLowerCase().contains(script.toLowerCase()) || script.toLowerCase().contains(hgvsFromRule.toLowerCase()))
							return i;
					}
				}
			}
		}

		return Integer.MIN_VALUE;
	}

	private boolean isSameHGVS(VcfEntry vcfEntry, String hgvsFromRule) {
		
		try {
			return hgvsFromRule.equalsIgnoreCase(vcfEntry.getHGVSCodingSelected(vcfEntry));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private String getHgvsCodingFromRule(RuleEntry ruleEntry) {
		String newValue = ruleEntry.getNewValue();
		String hgvsCoding = null;
		if (newValue != null )
			hgvsCoding = newValue.toString();
		return hgvsCoding;
	}

}
