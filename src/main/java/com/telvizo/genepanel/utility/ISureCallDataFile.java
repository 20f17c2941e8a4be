package com.telvizo.genepanel.utility;

import com.telvizo.genepanel.entities.AnalysisMethod;

import java.util.List;

/**
 * The data of a job: its data files and the analysis method applied to them.
 */
public interface ISureCallDataFile {

	List<ISureCallDataFile> getDataList();

	AnalysisMethod getAnalysisMethod();
}
