package com.telvizo.genepanel.entities.dao;

import java.util.Map;

/**
 * Hands out the DAOs by name ("RuleSetDao", "AnalysisMethodDao", "JobDao"); the map is set by
 * Spring (config/ruleSetContext.xml).
 */
public class GPREntityDaoFactory {
	private Map<String, IGPREntityDao> daoMap;

	public void setDaoMap(Map<String, IGPREntityDao> daoMap) {
		this.daoMap = daoMap;
	}

	public IGPREntityDao getGPREntityDao(String daoName) {
		return daoMap.get(daoName);
	}
}
