/*
 * Holds the state shared by the job data files behind ISureCallDataFile: the analysis method a job
 * applies, the nested data files, and design information keyed by name. Subclasses may read and
 * change the protected fields directly, bypassing the setters.
 */
package com.telvizo.genepanel.utility;

import com.telvizo.genepanel.entities.AnalysisMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the job data files: analysis method, data list and design information (e.g.
 * "DESIGN_VCF_FILE_PATH"). The list and the map are never null.
 */
public abstract class AbstractSureCallDataFile implements ISureCallDataFile {

	protected AnalysisMethod analysisMethod;
	protected List<ISureCallDataFile> dataList = new ArrayList<ISureCallDataFile>();
	protected Map<String, Object> designInfo = new HashMap<String, Object>();

	@Override
	public AnalysisMethod getAnalysisMethod() {
		return analysisMethod;
	}

	public void setAnalysisMethod(AnalysisMethod analysisMethod) {
		this.analysisMethod = analysisMethod;
	}

	@Override
	public List<ISureCallDataFile> getDataList() {
		return dataList;
	}

	public void setDataList(List<ISureCallDataFile> dataList) {
		// The given list is stored by reference, not copied, so the caller's later changes show
		// through getDataList.
		this.dataList = dataList == null ? new ArrayList<ISureCallDataFile>() : dataList;
	}

	public Map<String, Object> getDesignInfo() {
		return designInfo;
	}

	public void setDesignInfo(Map<String, Object> designInfo) {
		// As with the data list, a given map is kept by reference.
		this.designInfo = designInfo == null ? new HashMap<String, Object>() : designInfo;
	}
}
