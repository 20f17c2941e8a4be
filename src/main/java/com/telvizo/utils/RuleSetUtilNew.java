package com.telvizo.utils;

import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.dao.RuleSetDao;

/**
 * Reads a rule set's entries and audit trail from the rule-set store.
 */
public class RuleSetUtilNew {

	/**
	 * Returns the given rule set with its entries and audit trail replaced by the stored ones;
	 * the dao is the "RuleSetDao".
	 */
	public static RuleSet loadRuleSet(RuleSet ruleSet, IGPREntityDao dao) {
		return ((RuleSetDao) dao).loadRuleSet(ruleSet);
	}
}
