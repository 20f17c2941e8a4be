package com.telvizo.ruleSet;

import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.RuleEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Reads a tab-separated ruleset file into four rule sets and the section attributes. A header line
 * starting with "RuleSet" decides which parser handles the data lines that follow, until the next
 * header.
 */
public class ImportRuleSetForAnalysis {
	private static Logger objLogger = Logger.getLogger(ImportRuleSetForAnalysis.class.getName());
	
	private String               appliedRuleSetName;				 // RuleSet_Name = name of the ruleset to be used in analysis 
	private Set<RuleEntry>		 variantAutoSuppress;
	private Set<RuleEntry>		 cnvAutoSuppress;
	private Set<RuleEntry>		 reCategorizationRuleVariants;
	private Set<RuleEntry>		 changeTranscriptRuleVariants;

	private int                  overlapPercentage;
	private String               cnvSelectedTrackFile;			// Selected_Track_Path attribute for CNV_Auto_Suppress section
	private String               snpSelectedTrackFile;
	
	
	private boolean 		  	 isConsiderOldCategory;
	private boolean			  	 considerTypeColumn;    
	
	// Track names taken from the Selected_Track attribute
	private String 				 cnvSelectedTrackName;			
	private String 				 snpSelectedTrackName;
	
	
	/**
	 * It is method for reading ruleset file.
	 * @param ruleSetFile
	 */          
	public void readRuleSetFile(File ruleSetFile) {
		
		// If the file is missing, every field stays unchanged and nothing is reported.
		if (ruleSetFile.exists()) {
			// At most one of these flags is true. Lines before the first recognised header match
			// none of them and are skipped. A header with an unrecognised RuleSet value changes no
			// flag, so its lines go to the previously active section.
			boolean isVariantAutoSuppress         = false;			
			boolean isCNVAutoSuppress             = false;	
			boolean isReCategorizationRules       = false;
			boolean isChangeTranscript            = false;
			
			// Only IOException is caught here. A malformed data line throws a runtime exception
			// out of this method, and the rules parsed before it stay in the sets.
			try (BufferedReader reader = new BufferedReader(new FileReader(ruleSetFile))) {
				String line = null;
				
				while((line = reader.readLine()) != null) {
					
					if(line.isEmpty() ) 
					{
						continue;
					}
					
					// lines starting with RuleSet_Name carry the name of the applied ruleset
					if(line.startsWith("RuleSet_Name"))
					{
						// Only the text between the first and second "=" is kept, e.g.
						// "RuleSet_Name=A=B" gives "A".
						String[] lineArr = line.split("=");
						if(lineArr.length > 1)
							setAppliedRuleSetName(lineArr[1]);
						else
						{
							// A line with no value, such as "RuleSet_Name=", splits to one
							// element. The break then stops reading the rest of the file, so no
							// later section is loaded.
							objLogger.error("Invalid Ruleset Bed");
							break;
						}
						continue;
					} 					
					
					// RuleSet_Name lines also start with "RuleSet". They are handled above; moving
					// this test before that one would treat them as section headers.
					if(line.startsWith("RuleSet"))
					{
						// get the key-value attributes of the section header
						HashMap<String, String> keys = getKeyValue(line);
						
						if(keys.get("RuleSet").equals("Variant_Auto_Suppress")) {
							isVariantAutoSuppress                   = true;       //set here to enable/disable adding of elements to list
							isReCategorizationRules                 = false;
							isCNVAutoSuppress                       = false;
							isChangeTranscript                      = false;
							// Overlap percentage is one field shared with the CNV section, so
							// whichever of the two headers comes later decides its value.
							setAttributes(keys, false);
						}
						else if(keys.get("RuleSet").equals("CNV_Auto_Suppress")) {
							isCNVAutoSuppress                       = true;      //set here to enable/disable adding of elements to list
							isReCategorizationRules                 = false;
							isVariantAutoSuppress                   = false;
							isChangeTranscript                      = false;
							
							setAttributes(keys, true);
						}
						else if(keys.get("RuleSet").equals("ReCategorization")) {
							isReCategorizationRules                 = true;	  //set here to enable/disable adding of elements to list
							isCNVAutoSuppress                       = false;
							isVariantAutoSuppress                   = false;
							isChangeTranscript                      = false;
							try
							{
								// Boolean.parseBoolean returns false for a missing key or for any
								// text other than "true" in any letter case.
								isConsiderOldCategory               = Boolean.parseBoolean(keys.get("Consider_Old_Category_Flag"));
							}
							catch (Exception e)
							{
								isConsiderOldCategory               = true;
							}
						}
						else if(keys.get("RuleSet").equals("HGVS_Coding")) {
							// HGVS_Coding headers read no attributes, so overlap and track
							// settings from earlier headers stay as they were.
							isChangeTranscript             			 = true;
							isReCategorizationRules 			     = false;
							isCNVAutoSuppress                        = false;
							isVariantAutoSuppress                    = false;
							
						}						
						
					}
					else {
						
						if(isVariantAutoSuppress)
						{	
							parseVariantEntry(line) ;
						}						
						else if(isCNVAutoSuppress)
						{
							parseCNVEntry(line);
						}
						else if(isReCategorizationRules)
						{	
							parseReCategorizationEntry(line) ;
						}	
						else if(isChangeTranscript) 
						{
							parseChangeTranscriptsEntry(line);
						}
					}
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		 
	} 
	/**
	 * Expects at least five tab-separated columns: chromosome, integer start, reference, allele,
	 * type. Fewer columns or a non-numeric start throw.
	 */
	private void parseVariantEntry (String line)
	{
		String[] entry = line.split("\t");
		
		RuleEntry ruleEntry = new RuleEntry(ActionName.SUPPRESS.getActionName(), null);
		ruleEntry.setChr(entry[0]);
		ruleEntry.setStart(Integer.parseInt(entry[1]));
		ruleEntry.setRef(entry[2]);
		ruleEntry.setAllele(entry[3]);
		ruleEntry.setType(entry[4]);
		
		getVariantAutoSuppress().add(ruleEntry);
	}
	
	/**
	 * Expects at least four columns: chromosome, integer start, integer stop, type.
	 */
	private void parseCNVEntry(String line)
	{
		String[] entry = line.split("\t");
		
		RuleEntry ruleEntry = new RuleEntry(ActionName.SUPPRESS.getActionName(), null);
		ruleEntry.setChr(entry[0]);
		ruleEntry.setStart(Integer.parseInt(entry[1]));
		ruleEntry.setStop(Integer.parseInt(entry[2]));
		ruleEntry.setType(entry[3]);
		
		// A fifth column, when present, replaces the type from the fourth. Without it the index
		// exception is printed and the fourth-column type is kept.
		try
		{
			ruleEntry.setType(entry[4]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		getCnvAutoSuppress().add(ruleEntry);
	}
	/**
	 * Expects six columns: chromosome, start, reference, allele, old category, new category.
	 */
	private void parseReCategorizationEntry(String line) 
	{
		String[] entry = line.split("\t");
		
		RuleEntry ruleEntry = new RuleEntry(ActionName.RECATEGORIZATON.getActionName(), null);
		ruleEntry.setChr(entry[0]);
		ruleEntry.setStart(Integer.parseInt(entry[1]));
		ruleEntry.setRef(entry[2]);
		ruleEntry.setAllele(entry[3]);
		ruleEntry.setOldValue(entry[4]);
		ruleEntry.setNewValue(entry[5]);
		
		getReCategorizationRuleVariants().add(ruleEntry);
		
	}
	
	/**
	 * Same six-column layout as the recategorization rules. The sixth column holds the HGVS coding
	 * that TransriptSetter looks for among a variant's codings.
	 */
	private void parseChangeTranscriptsEntry(String line) {
		String[] entry = line.split("\t");

		RuleEntry ruleEntry = new RuleEntry(ActionName.HGVS_CODING.getActionName(), null);
		ruleEntry.setChr(entry[0]);
		ruleEntry.setStart(Integer.parseInt(entry[1]));
		ruleEntry.setRef(entry[2]);
		ruleEntry.setAllele(entry[3]);
		ruleEntry.setOldValue(entry[4]);
		ruleEntry.setNewValue(entry[5]);
		
		getChangeTranscriptRuleVariants().add(ruleEntry);
		
	}
	
	/**
	 * Applies the section header attributes: overlap percentage, selected track name and path,
	 * and for CNV sections the Consider_Type_Column flag.
	 * @param keys The key-value pairs of the section header.
	 * @param isCNVType true for the CNV section, false for the variant section.
	 */
	private void setAttributes(HashMap<String, String> keys, boolean isCNVType)
	{
		try{				
			// A missing or non-numeric Overlap_Percentage falls back to 100; parseInt also throws
			// on a null key value.
			setOverlapPercentage(Integer.parseInt(keys.get("Overlap_Percentage")));
		}
		catch(Exception e) {
			setOverlapPercentage(100);				
		}
		
		
		String selectedTrackName = keys.get("Selected_Track");
		// The literal text "null" counts as absent, and the previously set track name is kept.
		if(selectedTrackName != null && !selectedTrackName.equals("null"))
		{
			if(isCNVType)
				setCnvSelectedTrackName(selectedTrackName);
			else
				setSnpSelectedTrackName(selectedTrackName);
		}
		
		
		String selectedTrackPath = keys.get("Selected_Track_Path");
		// As with the track name, "null" or a missing path keeps the earlier path.
		if(selectedTrackPath != null && !selectedTrackPath.equals("null"))
		{
			if(isCNVType){
				setCnvSelectedTrackFile(selectedTrackPath);
			}
			else {
				setSnpSelectedTrackFile(selectedTrackPath);
			}
		}	
		if (isCNVType)
		{
			try
			{
				// Only CNV headers set this flag; a missing key gives false.
				considerTypeColumn               = Boolean.parseBoolean(keys.get("Consider_Type_Column"));
			}
			catch (Exception e)
			{
				considerTypeColumn               = false;
			}
		}		
	}
	
	/**
	 * Splits the line on whitespace into key=value pairs; a key without a value maps to an empty string.
	 * @param line
	 * @return
	 */
	public HashMap<String, String> getKeyValue(String line)
	{
		// Example: "RuleSet=CNV_Auto_Suppress Overlap_Percentage=50" gives RuleSet ->
		// CNV_Auto_Suppress and Overlap_Percentage -> 50. Values cannot contain whitespace. A
		// value with a second "=" keeps only the part before it, and a repeated key keeps its last
		// value.
		HashMap<String, String> attri = new HashMap<String, String>();
		String[] attributeList = line.split("\\s+"); 
		for (int j=0; j<attributeList.length; j++ )
		{
			String[] attributeTokenizer = attributeList[j].split("=");
			if(attributeTokenizer.length > 1)
				attri.put(attributeTokenizer[0], attributeTokenizer[1]);
			else
				attri.put(attributeTokenizer[0], "");
		}
		return attri;
	}
	
	/**
	 * Getter method of rulset name for particular analysis to be used
	 * @return
	 */
	public String getAppliedRuleSetName() {
		return appliedRuleSetName;
	}
	
	/**
	 * Setter method of rulset name for particular analysis to be used
	 * @param appliedRuleSetName
	 */
	public void setAppliedRuleSetName(String appliedRuleSetName) {
		this.appliedRuleSetName = appliedRuleSetName;
	}

	
	/**
	 * Getter Method for Set of RuleEntry objects of SNP Variants
	 * @return
	 */
	public Set<RuleEntry> getVariantAutoSuppress() {
		
		// The set is created on first access, so this getter and the other set getters never
		// return null, even after a null was passed to a setter.
		if(variantAutoSuppress==null)
			variantAutoSuppress=new HashSet<RuleEntry>();
		
		return variantAutoSuppress;
	}

	/**
	 * Setter Method for Variant Auto Suppression
	 * @param variantAutoSuppress
	 */
	public void setVariantAutoSuppress(Set<RuleEntry> variantAutoSuppress) {
		this.variantAutoSuppress = variantAutoSuppress;
	}

	/**
	 * Getter Method for CNV Auto Suppression
	 * @return
	 */
	public Set<RuleEntry> getCnvAutoSuppress() {
		
		if(cnvAutoSuppress == null)
			cnvAutoSuppress=new HashSet<RuleEntry>();
		
		return cnvAutoSuppress;
	}

	/**
	 * Setter Method for CNV Auto Suppression
	 * @param cnvAutoSuppress
	 */
	public void setCnvAutoSuppress(Set<RuleEntry> cnvAutoSuppress) {
		this.cnvAutoSuppress = cnvAutoSuppress;
	}

	/**
	 * Getter method for RuleSet For recategorization
	 * @return
	 */
	public Set<RuleEntry> getReCategorizationRuleVariants() {
		
		if (reCategorizationRuleVariants == null)
			reCategorizationRuleVariants = new HashSet<RuleEntry>();
		return reCategorizationRuleVariants;
	}
	
	/**
	 * Getter method for RuleSet for ChangeTranscript
	 * @return
	 */
	public Set<RuleEntry> 		 getChangeTranscriptRuleVariants() {
		if(changeTranscriptRuleVariants== null)
			changeTranscriptRuleVariants=new HashSet<RuleEntry>();
		return changeTranscriptRuleVariants;
	}
	
	/**
	 * Setter method for RuleSet for ChangeTranscript
	 * @param changeTranscriptRuleVariants
	 */
	public void setChangeTranscriptRuleVariants(Set<RuleEntry> changeTranscriptRuleVariants)
	{
		this.changeTranscriptRuleVariants                  = changeTranscriptRuleVariants;
		
	}

	/**
	 * Setter method for RuleSet For recategorization
	 * @param reCategorizationRuleVariants
	 */
	public void setReCategorizationRuleVariants(Set<RuleEntry> reCategorizationRuleVariants) {
		this.reCategorizationRuleVariants = reCategorizationRuleVariants;
	}

	/**
	 * Getter method for % overlapping factor used for track suppression
	 * @return
	 */
	public int getOverlapPercentage() {
		return overlapPercentage;
	}

	/**
	 * Setter method for % overlapping factor used for track suppression
	 * @param overlapPercentage
	 */
	public void setOverlapPercentage(int overlapPercentage) {
		this.overlapPercentage = overlapPercentage;
	}

	/**
	 * Getter Method for path of Selected Track for suppression for CNV Track
	 * @return
	 */
	public String getCnvSelectedTrackFile() {
		return cnvSelectedTrackFile;
	}


	/**
	 * Setter Method for path of Selected Track for suppression for CNV Track
	 * @param cnvSelectedTrack
	 */
	public void setCnvSelectedTrackFile(String cnvSelectedTrack) {
		this.cnvSelectedTrackFile = cnvSelectedTrack;
	}
	
	/**
	 * Setter Method for name of Selected Track for suppression for CNV Track
	 * @param cnvSelectedTrackName
	 */
	private void setCnvSelectedTrackName(String cnvSelectedTrackName) {
		this.cnvSelectedTrackName = cnvSelectedTrackName;
	}

	/**
	 * Getter Method for name of Selected Track for suppression for CNV Track
	 * @return
	 */
	public String getCnvSelectedTrackName() {
		return this.cnvSelectedTrackName;
	}
	
	/**
	 * Setter Method for name of Selected Track for suppression for SNP Track
	 * @param snpSelectedTrackName
	 */
	private void setSnpSelectedTrackName(String snpSelectedTrackName) {
		this.snpSelectedTrackName = snpSelectedTrackName;
	}

	/**
	 * Getter Method for name of Selected Track for suppression for SNP Track
	 * @return
	 */
	public String getSnpSelectedTrackName() {
		return this.snpSelectedTrackName;
	}

	/**
	 * Getter Method for path of Selected Track for suppression for SNP Track
	 * @return
	 */
	public String getSnpSelectedTrackFile() {
		return snpSelectedTrackFile;
	}

	/**
	 * Setter Method for path of Selected Track for suppression for SNP Track
	 * @param snpSelectedTrack
	 */
	public void setSnpSelectedTrackFile(String snpSelectedTrack) {
		this.snpSelectedTrackFile = snpSelectedTrack;
	}

	
	/**
	 * getter for considering the older category based on the older category value
	 * @return returns true if older category need to be consider,otherwise false
	 */
	public boolean isConsiderOldCategory() {
		return isConsiderOldCategory;
	}

	/**
	 * setter for considering the older category based on the older category value
	 * @param isConsiderOldCategory
	 */
	public void setConsiderOldCategory(boolean isConsiderOldCategory) {
		this.isConsiderOldCategory = isConsiderOldCategory;
	}

	/**
	 * Getter for to check consider type column or not
	 */
	public boolean isConsiderTypeColumn() {
		return considerTypeColumn;
	}

	/**
	 * Setter for to check consider type column or not
	 * @param considerTypeColumn
	 */
	public void setConsiderTypeColumn(boolean considerTypeColumn) {
		this.considerTypeColumn = considerTypeColumn;
	}
	
}
