/*
 * Names the annotator kinds and the string key under which each is stored in an annotator
 * factory's map.
 */
package com.telvizo.variants.Algorithms.factory;

public enum AnnotatorType {
	ELASTIC_SEARCH_ANNOTATOR("elasticSearchAnnotator"),
	MONGO_ANNOTATOR("mongoAnnotator"),
	FILE_ANNOTATOR("fileAnnotator");
	
	private String annotatorType;
	
	AnnotatorType(String val){
		setAnnotatorType(val);
	}

	public String getAnnotatorType() {
		return annotatorType;
	}

	public void setAnnotatorType(String annotatorType) {
		this.annotatorType = annotatorType;
	}
}
