package com.telvizo.genepanel.job;

/**
 * How a job analyses its samples: all in one (one rule set for the whole panel) or each alone.
 */
public enum AnalysisType {
	AIO, INDIVIDUAL
}
