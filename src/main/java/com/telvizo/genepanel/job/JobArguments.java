package com.telvizo.genepanel.job;

import com.telvizo.genepanel.utility.ISureCallDataFile;

import java.util.Properties;

/**
 * What a job runs on: its data file, genome build, analysis type and further job properties
 * (e.g. "IS_SITE_SELECTED_FOR_ANALYSIS"). The properties are never null.
 */
public class JobArguments {

	private ISureCallDataFile sureCallDataFile;
	private String genomeBuild;
	private Properties jobProperties = new Properties();
	private AnalysisType analysisType;

	public ISureCallDataFile getSureCallDataFile() {
		return sureCallDataFile;
	}

	public void setSureCallDataFile(ISureCallDataFile sureCallDataFile) {
		this.sureCallDataFile = sureCallDataFile;
	}

	public String getGenomeBuild() {
		return genomeBuild;
	}

	public void setGenomeBuild(String genomeBuild) {
		this.genomeBuild = genomeBuild;
	}

	public Properties getJobProperties() {
		return jobProperties;
	}

	public void setJobProperties(Properties jobProperties) {
		this.jobProperties = jobProperties == null ? new Properties() : jobProperties;
	}

	public AnalysisType getAnalysisType() {
		return analysisType;
	}

	public void setAnalysisType(AnalysisType analysisType) {
		this.analysisType = analysisType;
	}
}
