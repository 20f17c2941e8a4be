/*
 * Static helpers for rule sets. They turn rule entries into Swing table rows and per-variant
 * action lists into displayable rule entries. They parse VCF text into recategorization or
 * auto-suppress entries, validating each one and recording errors on the entry. They also format
 * audit trails and reach the rule set store through a DAO that is looked up on each call. Parsing
 * and validation share a lazily loaded category list cached in a static field. Marking the
 * RuleBook page dirty takes a per-user lock on the selected rule set, and clearing it releases the
 * lock.
 */
package com.telvizo.genepanel.util;

import ca.mcgill.mcb.pcingola.fileIterator.VcfFileIterator;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.framework.component.IRightPaneLeftPaneContainer;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.AuditTrailEntry;
import com.telvizo.genepanel.entities.IAction;
import com.telvizo.genepanel.entities.ReCategorizationAction;
import com.telvizo.genepanel.entities.RefSequence;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.entities.RuleSet.RuleSetVariantType;
import com.telvizo.genepanel.entities.RuleSetAudit;
import com.telvizo.genepanel.entities.SuppressAction;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.GenomeBuild;
import com.telvizo.genepanel.utility.GenomeBuildUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.utils.RuleSetUtilNew;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

public class RuleSetUtil {
	
	private static final String ERROR_AT_LINE = "Error at line ";
	public static final String ARE_YOU_SURE_TO_DELETE = "Are you sure you want to delete the Rule Entry?";
	
	/**
	 * Filled once by getCategoryList from PipelineUtil.getCategoryNames() and read by
	 * setCategoryToRuleEntry. Nothing in this class resets it, so it keeps the first loaded names
	 * for the rest of the run.
	 */
	private static List<String> categoryList = null;
	
	/**
	 * Seven column titles from the message catalog. Their order must match the cells built by
	 * getRuleSetTableModelDataVector: selected flag, chromosome, position, ref, allele, type, then
	 * the action text.
	 */
	public static Vector<String> getRuleSetTableModelColumnVector(){
		Vector<String> vec = new Vector<String>();
		vec.add(Messages.getMessage(150828));
		vec.add(Messages.getMessage(152205));
		vec.add(Messages.getMessage(152206));
		vec.add(Messages.getMessage(152081));
		vec.add(Messages.getMessage(152080));
		vec.add(Messages.getMessage(152078));
		vec.add(Messages.getMessage(150255));
		return vec;
	}
	
	/**
	 * Only non-null entries whose filtered flag is set become rows. An entry that is neither
	 * auto-suppress nor recategorization gets six cells instead of seven.
	 */
	public static Vector<Vector<Object>> getRuleSetTableModelDataVector(List<RuleEntry> ruleSetEntryArryLst){
		Vector<Vector<Object>> aDataVectors = new Vector<Vector<Object>>();
		if(null != ruleSetEntryArryLst){
			// it iterates over every rule entry object.
			ruleSetEntryArryLst.forEach((aRulesetEntry) -> {
				if(aRulesetEntry != null && aRulesetEntry.isFiltered()) {
					Vector<Object> aDataVector = new Vector<Object>();
					aDataVector.add(aRulesetEntry.isSelected());
					aDataVector.add(aRulesetEntry.getChr());
					int startVal = aRulesetEntry.getStart();
					int stopVal = aRulesetEntry.getStop();
					// A stop above zero shows a range, so start 100 and stop 105 give "100-105". A
					// stop of zero or less shows the start alone, "100".
					if(stopVal > 0)
						aDataVector.add(startVal + "-"+ stopVal);
					else
						aDataVector.add(startVal + "");
					aDataVector.add(aRulesetEntry.getRef());
					aDataVector.add(aRulesetEntry.getAllele());
					aDataVector.add(aRulesetEntry.getType());
					if(aRulesetEntry.isAutoSuppressRule()) {
						if(aRulesetEntry.isSuppressd()) {
							aDataVector.add("Suppressed");
						}
						else {
							aDataVector.add("Un-Suppressed");
						}
					}
					else {
						if(aRulesetEntry.isReCategorizationRule()) {
							// Produces text such as "'X' to 'Y'" from the old and new category
							// values.
							aDataVector.add("'" + aRulesetEntry.getOldValue() + "' to '" + aRulesetEntry.getNewValue() + "'");
						}
					}
					aDataVectors.add(aDataVector);
				}
			});
		}
		
		return aDataVectors;
	}

	/**
	 * Each non-null key whose action list has at least one element is expanded by
	 * extractRuleEntriesFromVariantOrCNV. Results are appended in the map's key order. A
	 * recategorization result is kept only when its new value is non-blank; every other result is
	 * kept as is.
	 */
	public static List<RuleEntry> getRuleSetEntryListFromActionMap(Map<RuleEntry, List<IAction>> rulesetActionMap) {
		List<RuleEntry> ruleSetEntryList = new ArrayList<RuleEntry>();

		try {
			for (RuleEntry ruleEntry : rulesetActionMap.keySet()) {
				if (ruleEntry == null)
					continue;

				List<IAction> actionList = rulesetActionMap.get(ruleEntry);

				if (actionList != null && actionList.size() >= 1) {
					List<RuleEntry> entryList = extractRuleEntriesFromVariantOrCNV(ruleEntry, actionList);

					for (RuleEntry rEntry : entryList) {
						if (rEntry.isReCategorizationRule()) {
							if (rEntry.getNewValue() != null && !rEntry.getNewValue().trim().isEmpty()) {
								ruleSetEntryList.add(rEntry);
							}
						} else
							ruleSetEntryList.add(rEntry);
					}

				}
			}
		} catch (Exception ex) {
			// Errors are printed and thrown on, so no partial list is returned.
			ex.printStackTrace();
			throw new IllegalStateException(ex);
		}
		return ruleSetEntryList;
	}

	/**
	 * Each recategorization action becomes its own entry, which may cancel an earlier one for the
	 * same variant. All suppress actions are folded into one tri-state value, and at most one
	 * SUPPRESS entry is appended after the recategorization entries. Example: suppress values
	 * true, false, true go true, then null (cancelled), then true again because null takes the
	 * next value, so one entry is added.
	 */
	public static List<RuleEntry> extractRuleEntriesFromVariantOrCNV(RuleEntry ruleEntry, List<IAction> actionList) {
		List<RuleEntry> ruleEntryList = new ArrayList<RuleEntry>();

		// null means no suppress action yet or a cancelled pair; true and false are the net value
		// so far.
		Boolean isSuppress = null;
		RuleEntry rEntry = null;
		for (IAction action : actionList) {
			if (action == null)
				continue;
			if (action instanceof ReCategorizationAction) {
				ReCategorizationAction rcAction = (ReCategorizationAction) action;
				rEntry = null;
				String actionNameStr = null;
				if (rcAction.getActionName() != null) {
					actionNameStr = rcAction.getActionName().getActionName();
				}

				// Falls back to the RECATEGORIZATON action name when the action carries no name.
				if (actionNameStr != null)
					rEntry = new RuleEntry(actionNameStr);
				else
					rEntry = new RuleEntry(ActionName.RECATEGORIZATON.getActionName());

				// Gives the new entry the variant's key fields, which
				// processReCategorizationAction compares through equals.
				ruleEntry.copyKeyFieldsInto(rEntry);

				rEntry.setOldValue(rcAction.getOldValue());
				rEntry.setNewValue(rcAction.getNewValue());
				if (rEntry != null)
					processReCategorizationAction(ruleEntryList, rEntry);
			} else if (action instanceof SuppressAction) {
				Boolean isSuppressAction = Boolean.valueOf(((SuppressAction) action).getNewValue());

				if (isSuppress == null) {
					isSuppress = isSuppressAction;
				} else {
					// conflicting suppress actions cancel each other
					if (isSuppress == true && isSuppressAction == false
							|| isSuppress == false && isSuppressAction == true) {
						isSuppress = null;
					}
				}
			} // end of if

		} // end of for().

		// Only a net true yields an entry; a net false or a cancelled pair yields none. The entry
		// is flagged as filtered so the table model shows it.
		if (isSuppress != null && isSuppress) {
			rEntry = new RuleEntry(ActionName.SUPPRESS.getActionName());
			ruleEntry.copyKeyFieldsInto(rEntry);
			rEntry.setSuppressd(isSuppress);
			rEntry.setFiltered(true);
			ruleEntryList.add(rEntry);
		}
		return ruleEntryList;
	}

	/**
	 * An earlier entry for the same variant is reversed when its old value equals the incoming new
	 * value, ignoring case. In that case the earlier entry is removed and the incoming one is not
	 * added. Example: earlier A→B, incoming B→A: old A matches new A, so both vanish. Earlier A→B,
	 * incoming B→C: A does not match C, so both are kept.
	 */
	private static void processReCategorizationAction(List<RuleEntry> ruleEntryList, RuleEntry ruleEntry) {
		boolean isAdd = true;
		// Removals are collected and applied after the loop, because removing from ruleEntryList
		// while iterating it would throw ConcurrentModificationException. They go by identity, as
		// the entries of one variant are all equal.
		List<RuleEntry> removeList = new ArrayList<>();
		for (RuleEntry rEntry : ruleEntryList) {
			
			if (rEntry.equals(ruleEntry)) {
				boolean isOldValueSame = (rEntry.isReCategorizationRule()
						&& rEntry.getOldValue().equalsIgnoreCase(ruleEntry.getNewValue()));
				if (isOldValueSame) {
					rEntry.setFiltered(false);
					removeList.add(rEntry);
					isAdd = false;
				}
			}
		}

		// If any earlier entry matched, the incoming entry is dropped, even when several matched.
		if (isAdd) {
			ruleEntry.setFiltered(true);
			ruleEntryList.add(ruleEntry);
		}
		
		ruleEntryList.removeIf(e -> removeList.stream().anyMatch(r -> r == e));
	}

	/**
	 * Returns the DAO's own success flag; the printout is only console output.
	 */
	public static boolean saveRuleSet(RuleSet ruleSet) {
		boolean aSaved = getRuleSetDao().saveEntity(ruleSet);
		System.out.println("Rule Set is Saved? " + aSaved);
		return aSaved;
	}
	
	/**
	 * The DAO result is used only when it is an ArrayList. Null or any other type gives an empty
	 * list.
	 */
	public static List<RuleSet> getAllRuleSets() {
		List<RuleSet> ruleSetList = new ArrayList<>();
		Object ruleSetArray = getRuleSetDao().getAllEntities();
		if(ruleSetArray != null) {
			if(ruleSetArray instanceof ArrayList<?>){
				ruleSetList  = (ArrayList<RuleSet>) ruleSetArray;
			}
		}
		return ruleSetList;
	}
	
	/**
	 * Fetches every rule set and keeps those whose genome build equals the given name exactly,
	 * case-sensitively.
	 */
	public static List<RuleSet> getRuleSetsByGenomeBuild(String genomeBuildName) {
		List<RuleSet> ruleSetList = new ArrayList<>();
		Object ruleSetArray = getRuleSetDao().getAllEntities();
		List<RuleSet> ruleSetGBList = new ArrayList<RuleSet>();
		if(ruleSetArray != null) {
			if(ruleSetArray instanceof ArrayList<?>){
				ruleSetList  = (ArrayList<RuleSet>) ruleSetArray;
				for(RuleSet ruleSet : ruleSetList) {
					if(ruleSet.getGenomeBuild().equals(genomeBuildName)) {
						ruleSetGBList.add(ruleSet);
					}
				}
			}
		}
		return ruleSetGBList;
	}
	
	/**
	 * Returns false without writing when the connection check fails. Otherwise the whole list goes
	 * to the DAO under the "UPDATE_FROM_TRIAGE" key.
	 */
	public static boolean updateRuleSet(String ruleSetId,ArrayList<RuleEntry> allVariantList) {
		boolean updatedSet = false;
		if(!checkRulesetConnection())
			return updatedSet;
		
		updatedSet = getRuleSetDao().updateEntityData(ruleSetId,"UPDATE_FROM_TRIAGE",allVariantList,null);
		System.out.println("Rule Set is Updated? " + updatedSet);
		return updatedSet;
	}
	
	/**
	 * True when at least one entry is selected; an empty list gives false.
	 */
	public static boolean isRuleEntriesSelected(List<RuleEntry> allVariantList) {
		return allVariantList.stream().anyMatch(e -> e.isSelected());
	}
	
/**
 * Same test as isRuleEntriesSelected, applied to the auto-suppress list.
 */
public static boolean isAutoSuppressEntriesSelected(List<RuleEntry> autoSuppressVariantList) {
		return autoSuppressVariantList.stream().anyMatch(e -> e.isSelected());
	}

/**
 * Same test as isRuleEntriesSelected, applied to the recategorization list.
 */
public static boolean isReCategorizationEntriesSelected(List<RuleEntry> reCategorizationVariantList) {
	return reCategorizationVariantList.stream().anyMatch(e -> e.isSelected());

}
	private static List<VcfEntry> getVCFEntryListFromVCFFile(String vcfFileName) {
		List<VcfEntry> vcfLineList = new ArrayList<>();

		VcfFileIterator aVCFIterator = new VcfFileIterator(vcfFileName);
		long lineNo = 1;
		for (Iterator<VcfEntry> iter = aVCFIterator.iterator(); iter.hasNext();) {
			VcfEntry ve = iter.next();
			if (ve != null) {
				ve.addInfo("lineNo", String.valueOf(lineNo));
				vcfLineList.add(ve);
				lineNo++;
			}
		}

		return vcfLineList;
	}

	/**
	 * Reads the VCF as plain text. Lines starting with "#" and lines with fewer than nine
	 * tab-separated columns are skipped. Every other line yields one entry through setRuleEntry,
	 * including invalid ones, which carry their error text so the caller sees every row. The
	 * lineNo annotation counts accepted data lines from 1, not physical file lines. I/O failures
	 * are printed and rethrown unchecked.
	 */
	private static List<RuleEntry> getRuleEntryListFromVCFFile(String vcfFileName, Boolean isRecategorization, String selectedGenomeBuild) {
		List<RuleEntry> ruleEntryList = new ArrayList<>();

		String chr = null;
		int start = -2;
		int stop = 0;
		String ref = null;
		String alt = null;
		String info = null;

		RuleEntry emptyRuleSetEntry = null;

		String type = null;
		long lineNo = 1;

		try (BufferedReader br = new BufferedReader(new FileReader(vcfFileName))) {

			String sCurrentLine;
			while ((sCurrentLine = br.readLine()) != null) {
				emptyRuleSetEntry = null;
				sCurrentLine.trim();
				if (!sCurrentLine.startsWith("#")) {

					String[] split = sCurrentLine.split("\t");
					if (split.length > 8) {

						chr = split[0].trim();
						start = -2;
						stop = 0;
						try {
							// Converts the 1-based POS to a 0-based start, and sets stop to POS
							// plus the REF length. Example: POS 100 and REF "ACG" give start 99
							// and stop 103. An unparsable POS leaves start at -2 and stop at 0.
							start = Integer.parseInt(split[1]) - 1;

						} catch (NumberFormatException exp) {
							start = - 2;
						}

						try {
							stop = Integer.parseInt(split[1]) + split[3].length();

						} catch (NumberFormatException exp) {
							stop = 0;
						}

						// The type is derived from the raw REF and ALT columns, before trimming.
						type = RefSequence.getTypeFromRefAlt(split[3], split[4]);
						ref = split[3].trim();
						alt = split[4].trim();
						String newCatValue = null;
						String oldCatValue = null;

						// INFO is split on ";". A pair starting "Category" gives the new value and
						// a pair starting "oldCategory" gives the old value, each taken after the
						// first "=". A later pair with the same key overwrites an earlier one. The
						// split array is overwritten here, so any column must be read before this
						// block.
						if (isRecategorization) {
							info = split[7].trim();
							if (info != null) {
								String[] keyValueArray = info.split(";");
								List<String> keyVauleArrayList  = Arrays.asList(keyValueArray);

								for (String string : keyVauleArrayList) {
									if(string.startsWith("Category")) {
										split=string.split("=");
										if(split.length>1)
											newCatValue=split[1];
									}
									if(string.startsWith("oldCategory")) {
										split=string.split("=");
										if(split.length>1)
											oldCatValue=split[1];
									}
								}
							}
							
							emptyRuleSetEntry = null;
						}

						// setRuleEntry returns an entry on every path, so the annotation put below
						// has a target.
						emptyRuleSetEntry = setRuleEntry(isRecategorization, lineNo, chr, start, stop, ref, alt, type, newCatValue, oldCatValue, selectedGenomeBuild);

						emptyRuleSetEntry.getAnnotations().put("lineNo", lineNo);
						lineNo++;
						ruleEntryList.add(emptyRuleSetEntry);

						chr = null;
						start = -2;
						stop = 0;
						ref = null;
						alt = null;
						emptyRuleSetEntry = null;
						type = null;
					}
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}
		return ruleEntryList;
	}

	/**
	 * Public entry point; the boolean is boxed into the Boolean the private parser takes.
	 */
	public static List<RuleEntry> getRuleEntryListFromVCF(String vcfFileName, boolean isRecateogrization, String selectedGenomeBuild) {
		return getRuleEntryListFromVCFFile(vcfFileName, isRecateogrization, selectedGenomeBuild);
	}

	/**
	 * Creates a RECATEGORIZATION or SUPPRESS entry and copies the position data into it.
	 * Recategorization entries then get their categories checked, and every entry that passes is
	 * checked by isValidEntry. Failures are written into the entry's error text rather than
	 * thrown, and the entry is returned either way.
	 */
	private static RuleEntry setRuleEntry(boolean isRecateogrization, Long lineNo, String chr, int start, int stop, String ref, String alt, String type, String newCatValue,
			String oldCatValue, String selectedGenomeBuildStr) {
		RuleEntry ruleSetEntry = null;
		RuleSetVariantType ruleSetVariantType = RuleSetVariantType.VARIANT_AUTOSUPPRESS;
		Boolean isValidEntry = true;
		if (isRecateogrization) {
			ruleSetVariantType = RuleSetVariantType.RECATEGORIZATION;
			ruleSetEntry = new RuleEntry(ActionName.RECATEGORIZATON.getActionName());
			setCommonDetails(ruleSetEntry, chr, start, stop, ref, alt, type);
			
			// setCategoryToRuleEntry reads categoryList directly, so it must be loaded first.
			if (categoryList == null) {
				getCategoryList();
			}
			
			isValidEntry = setCategoryToRuleEntry(newCatValue, oldCatValue, ruleSetEntry);
			// A category failure records message 152312 and skips isValidEntry, so only the
			// category error is reported.
			if(!isValidEntry) {
				setErrorToEntry(lineNo, ruleSetEntry,Messages.getMessage(152312));
			}
		} else {
			ruleSetEntry = new RuleEntry(ActionName.SUPPRESS.getActionName());
			setCommonDetails(ruleSetEntry, chr, start, stop, ref, alt, type);
		}

		// Turns the 0-based start back into a 1-based position for validation, so 99 gives "100"
		// and 103 gives "104". Deletion types pass the raw values instead. An unparsable POS
		// (start -2) becomes "-1", or "-2" for a deletion; either is rejected by the
		// negative-start check.
		String startStr = String.valueOf(start + 1);
		String stopStr = String.valueOf(stop + 1);
		if (type.equalsIgnoreCase("Deletion") || type.equals(Messages.getMessage(152085))) {
			startStr = String.valueOf(start);
			stopStr = String.valueOf(stop);
		}

		if (isValidEntry) {
			// The variant type here is only RECATEGORIZATION or VARIANT_AUTOSUPPRESS, so
			// isValidEntry's CNV branches are not reached from this path.
			isValidEntry = isValidEntry(ruleSetEntry, startStr, stopStr, ruleSetVariantType, lineNo, selectedGenomeBuildStr);
		}

		selectedGenomeBuildStr = null;
		newCatValue = null;
		oldCatValue = null;
		ref = null;
		alt = null;
		chr = null;
		startStr = null;
		stopStr = null;
		ruleSetVariantType = null;

		return ruleSetEntry;
	}

	private static void setErrorToEntry(Long lineNo, RuleEntry ruleSetEntry, String error) {
		if(ruleSetEntry != null) {
			String errMessageInEntry = ruleSetEntry.getErrorIfAny();
			if(errMessageInEntry == null || errMessageInEntry.trim().isEmpty()) {
				if(lineNo > 0)
					error="Error at line ("+lineNo+") : "+error;
			}else {
				if(lineNo > 0)
					error = errMessageInEntry+"Error at line ("+lineNo+") : "+error+"\n";
				else
					error = errMessageInEntry+error+"\n";
			}
			ruleSetEntry.setErrorIfAny(error);
		}
	}

	/**
	 * VCF escapes are decoded first. A blank old value becomes "*". A non-blank old value must be
	 * "*" or a listed category, and the new value must be non-blank and listed; matching is
	 * case-sensitive. Any failure sets the IS_CAT_ERROR_ENTRY annotation and returns false. A bad
	 * old value returns before either value is stored on the entry. Example: old "" and listed new
	 * "X" give old "*" and true.
	 */
	private static boolean setCategoryToRuleEntry(String newCatValue, String oldCatValue, RuleEntry ruleEntry) {
		oldCatValue = GenePanelUtility.convertVCFCharsTONormal1(oldCatValue);
		newCatValue = GenePanelUtility.convertVCFCharsTONormal1(newCatValue);
		
		if (oldCatValue == null || oldCatValue.trim().isEmpty()) {
			oldCatValue = "*";
		} else {
			if (!(oldCatValue.equalsIgnoreCase("*") || categoryList.contains(oldCatValue))) {
				ruleEntry.getAnnotations().put("IS_CAT_ERROR_ENTRY", true);
				return false;
			}
		}

		ruleEntry.setOldValue(oldCatValue);
	
		ruleEntry.setNewValue(newCatValue);
		
		if (newCatValue == null || newCatValue.trim().isEmpty()) {
			ruleEntry.getAnnotations().put("IS_CAT_ERROR_ENTRY", true);
			return false;
		} else {
			if (!categoryList.contains(newCatValue)) {
				ruleEntry.getAnnotations().put("IS_CAT_ERROR_ENTRY", true);
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Arrays.asList wraps the returned array in a fixed-size list.
	 */
	private static List<String> getCategoryList() {
		if(categoryList == null) {
			categoryList = Arrays.asList(PipelineUtil.getCategoryNames());
		}
		return categoryList;
	}

	/**
	 * Copies only chromosome, start, stop, ref, allele and type. Action, categories and selection
	 * state are set elsewhere.
	 */
	private static void setCommonDetails(RuleEntry ruleSetEntry, String chr, int start, int stop, String ref, String alt, String type) {
		ruleSetEntry.setChr(chr);
		ruleSetEntry.setStart(start);
		ruleSetEntry.setStop(stop);
		ruleSetEntry.setRef(ref);
		ruleSetEntry.setAllele(alt);
		ruleSetEntry.setType(type);
	}

	/**
	 * Writes one line per audit entry: timestamp, owner ID, then a message chosen by action code,
	 * with the old and new values as pattern arguments. An unknown code leaves only the timestamp
	 * and owner on its line. A rule set without audit data gives an empty string.
	 */
	public static String getAuditTrailAsString(RuleSet selectedRuleSet){
		RuleSetAudit aRuleSetAudit = selectedRuleSet.getRuleSetAudit();
		List<AuditTrailEntry> auditTrails = new ArrayList<AuditTrailEntry>();
		if(aRuleSetAudit!=null) {
			auditTrails = aRuleSetAudit.getAllAuditEntries();
		}
		StringBuffer auditLog = new StringBuffer("");
		for(AuditTrailEntry auditLogEntry : auditTrails) {
			auditLog.append(auditLogEntry.getTimestamp()+" "+auditLogEntry.getOwnerID()+" ");
			
			switch(auditLogEntry.getAction()) {
			case "ADDED_NEW_RULESET":
				auditLog.append(Messages.applyPattern(152303, new Object[]{auditLogEntry.getNewEntry()}));
				break;
			case "ADDED_NEW_RULESET_FROM_TRIAGE":
				auditLog.append(Messages.applyPattern(152304, new Object[]{auditLogEntry.getNewEntry()}));
				break;
			case "UPDATED_RULESET_FROM_TRIAGE":
				auditLog.append(Messages.applyPattern(152305, new Object[]{auditLogEntry.getNewEntry()}));
				break;
			case "CHANGED_TRACK_FOR_VARIANT_AUTO_SUPPRESS":
				// A blank old value uses a pattern with only the new value, and a blank new value
				// uses one with only the old value. When both are present, a pattern with both is
				// used.
				if(auditLogEntry.getOldEntry().trim().isEmpty()) {
					auditLog.append(Messages.applyPattern(152407, new Object[]{auditLogEntry.getNewEntry()}));
				}else if(auditLogEntry.getNewEntry().trim().isEmpty()) {
					auditLog.append(Messages.applyPattern(152409, new Object[]{auditLogEntry.getOldEntry()}));
				}else {
					auditLog.append(Messages.applyPattern(152306, new Object[]{auditLogEntry.getOldEntry(), auditLogEntry.getNewEntry()}));
				}
				
				break;
			case "CHANGED_TRACK_FOR_CNV_AUTO_SUPPRESS":
				if(auditLogEntry.getOldEntry().trim().isEmpty()) {
					auditLog.append(Messages.applyPattern(152406, new Object[]{auditLogEntry.getNewEntry()}));
				}else if(auditLogEntry.getNewEntry().trim().isEmpty()) {
					auditLog.append(Messages.applyPattern(152408, new Object[]{auditLogEntry.getOldEntry()}));
				}else {
					auditLog.append(Messages.applyPattern(152335, new Object[]{auditLogEntry.getOldEntry(), auditLogEntry.getNewEntry()}));
				}
				break;
			case "CHANGED_MIN_PERCENT_OVERLAP":
				auditLog.append(Messages.applyPattern(152336, new Object[]{auditLogEntry.getOldEntry(), auditLogEntry.getNewEntry()}));
				break;
			case "CHECKED_UNCHECKED_CONSIDER_TYPE_COL":
				auditLog.append(Messages.applyPattern(152337, new Object[]{auditLogEntry.getNewEntry()}));
				break;
			case "CHECKED_UNCHECKED_CONSIDER_ORIGINAL_CATEGORY":
				auditLog.append(Messages.applyPattern(152338, new Object[]{auditLogEntry.getNewEntry()}));
				break;
			case "DELETE_RULE":
				auditLog.append(Messages.applyPattern(152307, new Object[]{auditLogEntry.getOldEntry(), auditLogEntry.getNewEntry()}));
				break;
			case "importRuleEntryVCF":
				auditLog.append(Messages.applyPattern(152308, new Object[]{auditLogEntry.getOldEntry()}));
				break;
			case "UPDATE_RULE":
				auditLog.append(Messages.applyPattern(152309, new Object[]{auditLogEntry.getOldEntry(), auditLogEntry.getNewEntry()}));
				break;
			case "SAVE_RULE_SET_FROM_TRIAGE":
				auditLog.append(Messages.applyPattern(152310, new Object[]{auditLogEntry.getNewEntry()}));
				break;
			case "ADD_RULE":
				auditLog.append(Messages.applyPattern(152311, new Object[]{auditLogEntry.getNewEntry()}));
				break;
			case "IMPORT_VCF_START":
				// These two patterns take the new value first and the old value second.
				auditLog.append(Messages.applyPattern(152449, new Object[]{auditLogEntry.getNewEntry(),auditLogEntry.getOldEntry()}));
				break;
			case "IMPORT_VCF_END":
				auditLog.append(Messages.applyPattern(152450, new Object[]{auditLogEntry.getNewEntry(),auditLogEntry.getOldEntry()}));
				break;

			}
			auditLog.append("\n");
		}
		return auditLog.toString();
	}
	
	/**
	 * Checks run in a fixed order. The chromosome must belong to the genome build, and a failure
	 * returns at once. Then required fields are checked: start and stop for CNVs, start, alt and
	 * ref otherwise, with missing ones collected under message 152313. Then come numeric checks,
	 * then allele checks for non-CNVs, and last the recategorization same-value check. Errors go
	 * into the entry through setErrorToEntry.
	 */
	public static boolean isValidEntry(RuleEntry ruleEntry, String start, String stop, RuleSetVariantType ruleSetVariantType, Long lineNo, String selectedGenomeBuildStr) {
		boolean isValid = true;

		String altAllele;
		String refAllele;
		String errors="";

		altAllele = ruleEntry.getAllele();
		refAllele = ruleEntry.getRef();
		
		if (!Arrays.asList(GenomeBuild.getAllChromosomes(selectedGenomeBuildStr)).contains(ruleEntry.getChr())) {
			isValid = false;
			setErrorToEntry(lineNo, ruleEntry,Messages.getMessage(151624)+"\n");
			return false;
		}

		if (ruleSetVariantType == RuleSetVariantType.CNV_AUTOSUPPRESS) {
			if (start == null || start.trim().isEmpty()) {
				errors = errors+"\n" + Messages.getMessage(152062);
			}
			if (stop == null || stop.trim().isEmpty()) {
				errors = errors+"\n" + Messages.getMessage(152063);
			}

		} else {
			if (start == null || start.trim().isEmpty()) {
				errors = errors+"\n" + Messages.getMessage(152109);
			}
			if (altAllele == null || altAllele.trim().isEmpty()) {
				errors = errors+"\n" + Messages.getMessage(152080);
			}
			if (refAllele == null || refAllele.trim().isEmpty()) {
				errors = errors+"\n" + Messages.getMessage(152081);
			}

		}
		
		if (!errors.trim().isEmpty()) {
			isValid = false;
			errors = Messages.getMessage(152313)+errors;
			setErrorToEntry(lineNo, ruleEntry, errors);
			return isValid;
		}

		String tempErrorMessage="";
		// From here on, start and stop must be integer text; setRuleEntry always formats them from
		// ints.
		int startVal = Integer.parseInt(start.trim());
		int stopVal = Integer.parseInt(stop.trim());
		
		if (ruleSetVariantType == RuleSetVariantType.CNV_AUTOSUPPRESS) {
			if (startVal > stopVal) {
				isValid = false;
				tempErrorMessage = tempErrorMessage+Messages.getMessage(152092)+"\n";
			}
		}

		// Example: an unparsable POS arrives as "-1" and is flagged here.
		if (startVal < 0) {
			isValid = false;
			tempErrorMessage = tempErrorMessage+Messages.getMessage(152469)+"\n";
		}

		if (ruleSetVariantType != RuleSetVariantType.CNV_AUTOSUPPRESS) {

			// Each allele check returns at its first failure, prefixing any numeric errors found
			// so far.
			if ((PipelineUtil.isContainsDigit(refAllele.trim()))) {
				isValid = false;
				setErrorToEntry(lineNo, ruleEntry, tempErrorMessage + Messages.getMessage(152404) + "\n");
				return false;
			}
			if ((PipelineUtil.isContainsDigit(altAllele.trim()))) {
				isValid = false;
				setErrorToEntry(lineNo, ruleEntry, tempErrorMessage + Messages.getMessage(152405) + "\n");
				return false;
			}

			if (PipelineUtil.checkSpecialCharsInName(refAllele.trim())) {
				isValid = false;
				setErrorToEntry(lineNo, ruleEntry, tempErrorMessage + Messages.getMessage(152429) + "\n");
				return false;
			}
			if (PipelineUtil.checkSpecialCharsInName(altAllele.trim())) {
				isValid = false;
				setErrorToEntry(lineNo, ruleEntry, tempErrorMessage + Messages.getMessage(152430) + "\n");
				return false;
			}

			// The IS_REF_ERROR_ENTRY and IS_ALT_ERROR_ENTRY annotations tell which allele column
			// failed.
			if (!RefSequence.isValidAllele(refAllele.trim(), true)) {
				isValid = false;
				tempErrorMessage = tempErrorMessage+Messages.getMessage(152257)+"\n";
				ruleEntry.getAnnotations().put("IS_REF_ERROR_ENTRY", true);
				setErrorToEntry(lineNo, ruleEntry, tempErrorMessage);
				return false;
			}
			if (!RefSequence.isValidAllele(altAllele.trim(), true)) {
				isValid = false;
				tempErrorMessage = tempErrorMessage+Messages.getMessage(152390)+"\n";
				ruleEntry.getAnnotations().put("IS_ALT_ERROR_ENTRY", true);
				setErrorToEntry(lineNo, ruleEntry, tempErrorMessage);
				return false;
			}
		}

		// Reached when the only errors are numeric; they are recorded and isValid is already
		// false.
		if (tempErrorMessage.length() != 0) {
			setErrorToEntry(lineNo, ruleEntry, tempErrorMessage);
			return isValid;
		}

		// Runs only when nothing failed earlier. Example: old "X" and new "x" match ignoring case,
		// so the entry is invalid.
		if (ruleSetVariantType == RuleSetVariantType.RECATEGORIZATION) {
			String oldValue = ruleEntry.getOldValue();
			String newValue = ruleEntry.getNewValue();
			if (oldValue != null && newValue != null) {
				if (oldValue.equalsIgnoreCase(newValue)) {
					isValid = false;
					setErrorToEntry(lineNo, ruleEntry, Messages.getMessage(152314));
				}
			}
		}
		return isValid;
	}
	
	/**
	 * The DAO returns untyped data for the column key, and it is cast to a list of names.
	 */
	public static List<String> getAllRuleSetNames() {
		List<String> allRuleSetNames = (List<String>) getRuleSetDao().getAllEntitiesColumnData("ALL_RULESET_NAMES",null);

		return allRuleSetNames;
	}

	public static List<String> getAllRuleSetNamesWithoutEmptyRuleSets() {
		List<String> allRuleSetNamesWithoutEmpty = (List<String>) getRuleSetDao().getAllEntitiesColumnData("ALL_RULESET_NAMES_WITHOUT_EMPTY",null);

		return allRuleSetNamesWithoutEmpty;
	}

	/**
	 * Returns null when the connection check fails or the DAO returns null. Filters by name and
	 * genome build, using the default build when none is given, and returns the first match.
	 */
	public static RuleSet getRuleSetByName(String ruleSetName,String genomeBuild) {
		if(!checkRulesetConnection())
			return null;
		
		RuleSet ruleSet = new RuleSet();

		IGPREntityDao igprdao = getRuleSetDao();

		//Create necessary condition for filtering
		Map<String,String> conditionMap = new HashMap<>();
		conditionMap.put("ruleset_name", ruleSetName);
		if(genomeBuild == null) {
			genomeBuild = GenomeBuildUtil.getDefaultGenomeBuild();
		}
		conditionMap.put("GENOME_BUILD",genomeBuild);
		ArrayList<RuleSet> ruleSetArray = (ArrayList<RuleSet>) igprdao.getEntityByColumn(conditionMap);
		if(ruleSetArray == null) {
			return null;
		}
		ruleSet = ruleSetArray.get(0);

		return ruleSet;
	}

	/**
	 * The dirty flag lives on the "RuleBook" Spring bean.
	 */
	public static boolean isRuleBookPageDirty() {
		IRightPaneLeftPaneContainer r2leftView = (IRightPaneLeftPaneContainer)MainApp.getSpringAppContext().getBean("RuleBook");
		return r2leftView.isbPageDirty();
	}

	/**
	 * Setting the flag locks the selected rule set for the current user, and clearing it unlocks
	 * it. This applies only when the set's display name is among the stored rule sets; otherwise
	 * no lock is touched and the result is true. If locking fails, a dialog names the holder, the
	 * flag is left unchanged and false is returned.
	 */
	public static boolean setRuleBookPageDirty(boolean b, RuleSet selectedRuleSet) {
		List<String> allRuleSetDisplayName = getAllRuleSetDisplayNames();
		boolean result = b;
		if (selectedRuleSet != null && allRuleSetDisplayName.contains(selectedRuleSet.getDisplayName())) {
			if (b) {
				if (selectedRuleSet != null) {
					result = lockRuleSet(selectedRuleSet);
					if (!result) {
						String lockedBy = getRuleSetLockedBy(selectedRuleSet);
						JOptionPane.showMessageDialog(null, Messages.applyPattern(152339, new Object[] { lockedBy }),
								Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
					}
				}

			} else {
				result = unLockRuleSet(selectedRuleSet);
			}
		} else {
			result = true;
		}

		// The flag changes only when the lock or unlock succeeded, or no lock was needed.
		if (result) {
			IRightPaneLeftPaneContainer rb = (IRightPaneLeftPaneContainer) MainApp.getSpringAppContext()
					.getBean("RuleBook");
			rb.setbPageDirty(b);
		}
		return result;
	}

	/**
	 * An empty string from the DAO means unlocked, as lockRuleSet reads it.
	 */
	private static String getRuleSetLockedBy(RuleSet selectedRuleSet) {
		String ruleSetLockedBy = (String) getRuleSetDao().getEntityData(selectedRuleSet.getRuleSetID(),
				"RULESET_LOCKED_BY", null);
		return ruleSetLockedBy;
	}

	/**
	 * Unlocking writes null as the lock holder.
	 */
	private static boolean unLockRuleSet(RuleSet selectedRuleSet) {
		return changeRulesetLockStaus(null, selectedRuleSet);
	}

	private static boolean changeRulesetLockStaus(String username, RuleSet selectedRuleSet) {
		return getRuleSetDao().updateEntityData(selectedRuleSet.getRuleSetID(), "RULESET_LOCKED_BY", username,null);
	}

	/**
	 * The user is identified as domain, backslash, user name, so domain D and user U give "D\U". A
	 * free lock is claimed, a lock already held by this user counts as success without a write,
	 * and a lock held by anyone else gives false.
	 */
	private static boolean lockRuleSet(RuleSet selectedRuleSet) {
		boolean result = false;

		UserInfo userInfo = MostUsedBeans.getUserInfo();

		String username = userInfo.getDomain() + "\\" + userInfo.getUserName();

		if (getRuleSetLockedBy(selectedRuleSet).equals("")) {
			result = changeRulesetLockStaus(username, selectedRuleSet);
		} else if (getRuleSetLockedBy(selectedRuleSet).equals(username)) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Copies position, comments, annotations and variant site ID onto the target. Action,
	 * categories, selection and error text are not copied.
	 */
	public static void convertIntoRuleEntry(RuleEntry rulesetEntry, RuleEntry targetRuleEntry) {
		targetRuleEntry.setChr(rulesetEntry.getChr());
		targetRuleEntry.setStart(rulesetEntry.getStart());
		targetRuleEntry.setStop(rulesetEntry.getStop());
		targetRuleEntry.setRef(rulesetEntry.getRef());
		targetRuleEntry.setAllele(rulesetEntry.getAllele());
		targetRuleEntry.setType(rulesetEntry.getType());
		targetRuleEntry.setComments(rulesetEntry.getComments());
		targetRuleEntry.setAnnotations(rulesetEntry.getAnnotations());
		targetRuleEntry.setVariantSiteID(rulesetEntry.getVariantSiteID());
	}

	/**
	 * Names from both sources are merged, and the set removes duplicates.
	 */
	public static Set<String> getUsedRuleSets() {
		Set<String> usedRuleSetNames = new HashSet<>();

		// Get used ruleset name from analysis
		usedRuleSetNames.addAll(getUsedRulesetInAnalysis());
		// Get used ruleset name from triage
		usedRuleSetNames.addAll(getUsedRuleSetsInTriage());
		return usedRuleSetNames;
	}

	/**
	 * Asks "AnalysisMethodDao" for the rule set names used by analysis methods.
	 */
	public static Set<String> getUsedRulesetInAnalysis() {
		Set<String> usedRuleSetNames = new HashSet<>();

		IGPREntityDao igprdao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("AnalysisMethodDao");
		List<String> ruleSetNamesLst = (List<String>) igprdao.getAllEntitiesColumnData("USED_RULE_SETS_IN_ANLYSIS_METHOD", null);

		usedRuleSetNames.addAll(ruleSetNamesLst);
		return usedRuleSetNames;
	}

	/**
	 * Asks "JobDao" for the rule set names applied in triage; no entity ID is passed.
	 */
	public static Set<String> getUsedRuleSetsInTriage() {
		Set<String> usedRuleSetNames = new HashSet<>();
		IGPREntityDao igprdao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("JobDao");
		List<String> ruleSetNamesLst = (List<String>) igprdao.getEntityData(null, "RULE_SET_APPLIED_IN_TRIAGE", null);
		usedRuleSetNames.addAll(ruleSetNamesLst);

		return usedRuleSetNames;
	}

	/**
	 * Shows the modal error dialog on every call; no condition is checked.
	 */
	public static void showRuleSetErrorMessageIfRequired() {

		JOptionPane.showMessageDialog(null, Messages.getMessage(152358), Messages.getMessage(150198),
				JOptionPane.ERROR_MESSAGE);

	}

	/**
	 * Lists the display names of getAllRuleSets in the same order. When the DAO result is not an
	 * ArrayList, the list is empty.
	 */
	public static List<String> getAllRuleSetDisplayNames() {
		List<RuleSet> allRuleSets = getAllRuleSets();

		List<String> allRulesetDisplayNames = new ArrayList<>();

		for (RuleSet ruleset : allRuleSets) {
			allRulesetDisplayNames.add(ruleset.getDisplayName());
		}

		return allRulesetDisplayNames;
	}

	public static boolean checkRulesetConnection() {
		return getRuleSetDao().checkConnection();
	}

	/**
	 * Looks up "RuleSetDao" from the factory on every call; this class caches no DAO.
	 */
	public static IGPREntityDao getRuleSetDao() {
		return MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("RuleSetDao");
	}
	
	/**
	 * Delegates loading to RuleSetUtilNew with this class's DAO.
	 */
	public static RuleSet loadRuleSet(RuleSet ruleset) {
		return RuleSetUtilNew.loadRuleSet(ruleset, getRuleSetDao());
	}
	
}
