package com.telvizo.genepanel.entities;

import java.util.Map;
import java.util.Properties;

/**
 * An analysis method: a name and one store of parameters, seen both as Properties and as a
 * String map (the same object), so a value put through either view is read by both.
 */
public class AnalysisMethod {

	private String name;
	private final Properties paramMap = new Properties();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Properties getParamMap() {
		return paramMap;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map<String, String> getParamHashMap() {
		return (Map) paramMap;
	}
}
