package com.telvizo.ruleSet;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.util.comparator.RuleSetComparator;
import com.telvizo.genepanel.utility.RomanNumber;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Maps variants that match a ReCategorization rule to the category that rule assigns.
 */
public class VariantRecategorizor 
{
	private List<VcfEntry> entries;
	private RuleSetComparator comparator;
	private List<RuleEntry> reCategorizationRuleVariants = null;
	private boolean isConsiderOlderCatgory;
	
	/**
	 * Default constructor for initializing the variables and it will call the comparator class to compare the ruleentry object.
	 */
	public VariantRecategorizor(List<VcfEntry> entries, Set<RuleEntry> reCategorizationRuleVariants, boolean  isConsiderOlderCatgory) 
	{		
		this.entries = entries;		
		// initialate comparator 
		this.comparator = new RuleSetComparator();
		
		// Sorted so that binarySearch with the same comparator can find rules; the constructor
		// needs a non-null set.
		this.reCategorizationRuleVariants = reCategorizationRuleVariants.parallelStream().sorted(comparator).collect(Collectors.toList());
		
		this.isConsiderOlderCatgory = isConsiderOlderCatgory;
	}

	/**
	 * This will re-categorize the variant, if it matches with any of the re-categorization rule entries
	 * @return Map of all the re-categorized variants to their new category.
	 */
	public Map<VcfEntry, String> apply(String currentCategory)
	{
		final Map<VcfEntry,String> recategorizedVariants = Collections.synchronizedSortedMap(new TreeMap<VcfEntry,String>());
		
		StreamSupport.stream(entries.parallelStream().spliterator(), true).forEach(vcfEntry -> {

			String newCategory = "";				
			// Null or empty means no change, and the variant is left out of the map.
			if((newCategory = reCategorizationRulesFromRuleSet (vcfEntry, currentCategory)) != null && !newCategory.isEmpty())
				recategorizedVariants.put(vcfEntry, newCategory);	
		});	
		return recategorizedVariants;		
	}
		
	/**
	 * This will re-categorize the variant, if it matches with re-categorization rule entries
	 * @param vcfEntry
	 * @param currentCategory
	 * @return String
	 */
	private String reCategorizationRulesFromRuleSet (VcfEntry vcfEntry, String currentCategory) 
	{
		if(reCategorizationRuleVariants!=null && !reCategorizationRuleVariants.isEmpty())
		{
			RuleEntry searchEntry  = new RuleEntry(ActionName.RECATEGORIZATON.getActionName(), null);
			searchEntry.setChr(vcfEntry.getChromosomeNameOri());
			searchEntry.setStart(vcfEntry.getStart());
			searchEntry.setStop(vcfEntry.getEnd());
			searchEntry.setAllele(vcfEntry.getAltsStr());
			searchEntry.setRef(vcfEntry.getRef());
			
			// search in reCategorization rules for the current entry and return the new category if it changes
			
			int index = Collections.binarySearch(reCategorizationRuleVariants, searchEntry, comparator);
			if (index >= 0) 
			{
				RuleEntry ruleEntry = reCategorizationRuleVariants.get(index);		
				
				if(isCategoryChanged(vcfEntry, currentCategory, ruleEntry))
				{
					return getCategoryFromRule(ruleEntry);
				}
			}
		}
		return "";
	}	

	/**
	 * This method will fetch the category from the rule entry object
	 * @param ruleEntry
	 * @return category as string
	 */
	private String getCategoryFromRule(RuleEntry ruleEntry) {
		String newValue = ruleEntry.getNewValue();
		String category = null;
		if (newValue != null )
			category = newValue.toString();
		
		return category;
	}
	
	/**
	 * This method will check for category change by comparing ruleset old_value or new_value and select category
	 * @param vcfEntry
	 * @param currentCategory
	 * @param ruleEntry
	 * @return
	 */
	private boolean isCategoryChanged(VcfEntry vcfEntry, String currentCategory, RuleEntry ruleEntry)
	{
		boolean isRecategorized = true;
				
		String newCategory = getCategoryFromRule(ruleEntry);
		
		// Side effect: a variant with no Category info gets " ". getCategoryString returns that
		// unchanged, so the old-category check below is skipped for this variant.
		if(vcfEntry.getInfo("Category") == null) 
		{
			vcfEntry.getInfo().put("Category", " ");
		}
		
		// For a numeric Category the comparison text has the form "Category
		// <roman>-<currentCategory>", so rule old and new values must be written that way to
		// match.
		String selectedCategory = getCategoryString(vcfEntry.getInfo("Category").toString() , currentCategory);
		
		if(isConsiderOlderCatgory && selectedCategory != null && !selectedCategory.trim().isEmpty()) {
			String oldValue = ruleEntry.getOldValue();
			
			String oldCategory = null;
			
			if(oldValue != null)
				oldCategory = oldValue.toString();
			
			// A blank or "*" old value accepts any current category. Otherwise it must equal the
			// selected category exactly, case included.
			if(oldCategory != null && !oldCategory.trim().isEmpty() && !oldCategory.equals("*") && !oldCategory.equals(selectedCategory))
			{
				isRecategorized = false;
			}
		}
		
		if(newCategory != null && !newCategory.isEmpty()) {
			// A rule whose new category is already the selected one is not reported.
			if(newCategory.equals(selectedCategory)) 
			{
				isRecategorized = false;	
			}
		}	
		
		return isRecategorized;
	}

	public static String getCategoryString(String categoryNumber, String category)
	{
		try
		{
			// The stored number is zero-based: "2" is shown with getRomanNumber(3), and "-1" means
			// no category. Text with spaces or other non-digits goes to the catch branch.
			int catNumber = Integer.parseInt(categoryNumber);
			String cateroryText = "Category ";
			if(catNumber == -1){
				return "";
			}
			cateroryText += RomanNumber.getRomanNumber(catNumber+1);
			return cateroryText + "-"+ category; 
		}catch (NumberFormatException e)
		{
			// non-numeric categories have their separator replaced by a space
			String strTemp = "//@";
			// Example: "A//@B" becomes "A B"; any other text is returned as it is.
			if(categoryNumber.contains(strTemp))
			{
				categoryNumber = categoryNumber.replace(strTemp, " ");
			}
			return categoryNumber;					
		}
	}
}
