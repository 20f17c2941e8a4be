package com.telvizo.genepanel.entities.dao;

/**
 * Jobs in the store; serves the names of the rule sets that triage jobs applied.
 */
public class JobDao extends AbstractGPREntityDao {

	@Override
	public Object getEntityData(String id, String key, Object extra) {
		if (!"RULE_SET_APPLIED_IN_TRIAGE".equals(key))
			return null;
		return queryStrings("SELECT DISTINCT RULE_SET_NAME FROM TRIAGE_JOB_RULE_SET WHERE RULE_SET_NAME IS NOT NULL");
	}
}
