package com.telvizo.genepanel.entities.dao;

import java.util.Map;

/**
 * Data access of one kind of stored entity. The defaults do nothing (null or false), so a DAO
 * overrides only what its callers use. Keys name what to read or change, e.g. "RULESET_LOCKED_BY".
 */
public interface IGPREntityDao {

	default boolean saveEntity(Object entity) {
		return false;
	}

	default Object getAllEntities() {
		return null;
	}

	default boolean updateEntityData(String id, String key, Object data, Object extra) {
		return false;
	}

	default Object getEntityByColumn(Map<String, String> conditions) {
		return null;
	}

	default Object getAllEntitiesColumnData(String key, Object extra) {
		return null;
	}

	default Object getEntityData(String id, String key, Object extra) {
		return null;
	}

	default boolean checkConnection() {
		return false;
	}
}
