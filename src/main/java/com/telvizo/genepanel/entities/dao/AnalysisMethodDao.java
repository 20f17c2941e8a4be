package com.telvizo.genepanel.entities.dao;

/**
 * Analysis methods in the store; serves the names of the rule sets they use.
 */
public class AnalysisMethodDao extends AbstractGPREntityDao {

	@Override
	public Object getAllEntitiesColumnData(String key, Object extra) {
		if (!"USED_RULE_SETS_IN_ANLYSIS_METHOD".equals(key))
			return null;
		return queryStrings("SELECT DISTINCT RULE_SET_NAME FROM ANALYSIS_METHOD_RULE_SET WHERE RULE_SET_NAME IS NOT NULL");
	}
}
