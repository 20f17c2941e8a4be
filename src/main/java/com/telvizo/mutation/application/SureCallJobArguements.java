/*
 * Carries one running job between steps: the JobArguments it started with, the paths of the VCF
 * files it writes and its folder.
 */
package com.telvizo.mutation.application;

import com.telvizo.genepanel.job.JobArguments;

import java.util.ArrayList;
import java.util.List;

/**
 * A running job: its arguments, the output VCF files and the job folder.
 */
public class SureCallJobArguements {

	private JobArguments jobArguements;
	private List<String> outputVCFList = new ArrayList<String>();
	private String jobFolderPath;

	public JobArguments getJobArguements() {
		return jobArguements;
	}

	public void setJobArguements(JobArguments jobArguements) {
		this.jobArguements = jobArguements;
	}

	public List<String> getOutputVCFList() {
		return outputVCFList;
	}

	public void setOutputVCFList(List<String> outputVCFList) {
		// Unlike the starting empty list, a null passed here is stored as given, and a non-null
		// list is kept by reference.
		this.outputVCFList = outputVCFList;
	}

	public String getJobFolderPath() {
		return jobFolderPath;
	}

	public void setJobFolderPath(String jobFolderPath) {
		this.jobFolderPath = jobFolderPath;
	}
}
