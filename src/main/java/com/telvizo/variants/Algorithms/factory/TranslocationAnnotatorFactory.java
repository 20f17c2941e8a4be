/*
 * Provides a separate singleton for translocation annotation with the same lookup and
 * initialisation rules as AnnotatorFactory. It declares its own annotator map, holder list and
 * initialisation flag, which hide the parent's private fields of the same names. The overridden
 * getters, setters and lookups read these, so its state and one-time holder initialisation are
 * independent of the base singleton. getDesignAnnotator, getTrackAnnotator and the design and
 * track-factory setters are inherited and use the parent's fields on this instance. As in the base
 * class, the map and holder list must be injected before getAnnotatorInstance or
 * initilizeAnnotatorHolder run.
 */
package com.telvizo.variants.Algorithms.factory;

import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.utility.ISureCallDataFile;
import com.telvizo.mutation.steps.annotations.IAnnotatorHolder;
import com.telvizo.variants.Algorithms.IAnnotator;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TranslocationAnnotatorFactory extends AnnotatorFactory {
	private static Logger objLogger = Logger.getLogger(TranslocationAnnotatorFactory.class.getName());
	/**
	 * Separate from AnnotatorFactory's static instance; created on the first getInstance call.
	 */
	private static TranslocationAnnotatorFactory factory;
	private Map<String, IAnnotator> annotatorMap;
	private List<IAnnotatorHolder> annotatorHolderList;
	/**
	 * Independent of the parent's flag, so holders here are initialised once whatever the base
	 * factory has done.
	 */
	private boolean isAnnotatorHolderInitialised;
	

	@Override
	public List<IAnnotatorHolder> getAnnotatorHolderList() {
		return annotatorHolderList;
	}

	@Override
	public void setAnnotatorHolderList(List<IAnnotatorHolder> annotatorHolderList) {
		this.annotatorHolderList = annotatorHolderList;
	}

	
	@Override
	public Map<String, IAnnotator> getAnnotatorMap() {
		return annotatorMap;
	}

	@Override
	public void setAnnotatorMap(Map<String, IAnnotator> annotatorMap) {
		this.annotatorMap = annotatorMap;
	}

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private TranslocationAnnotatorFactory(){
		
	}
	
	
	/**
	 * Hides AnnotatorFactory.getInstance; calling it on this class returns the translocation
	 * singleton, not the base one.
	 */
	public static TranslocationAnnotatorFactory getInstance() {
		if (factory == null) {
			factory = new TranslocationAnnotatorFactory();
		}
		return factory;
	}

	/**
	 * 
	 * 
	 * Find the annotator instance based on input type
	 *  default getAnnotatorInstance method will give File System Annotator Instance.
	 *   
	 * @param type
	 * @return com.telvizo.variants.Algorithms.IAnnotator
	 */
	@Override
	public IAnnotator getAnnotatorInstance(AnnotatorType type) {
		IAnnotator annotator = null;
		// Same selection as the base class but over this factory's own map: a null type gives
		// null, a connected annotator is used from the database, and anything else falls back to
		// "fileAnnotator".
		if(type!=null){
			IAnnotator objAnnotator = annotatorMap.get(type.getAnnotatorType());
			if(objAnnotator!=null){
				if (objAnnotator.isConnectedToDatabase()){
					objLogger.info("Annotator Type: "+objAnnotator.getClass().getName());
					objAnnotator.setAnnotateFromFilesystem(false);
					annotator = objAnnotator;
				} else {
					objAnnotator = annotatorMap.get(AnnotatorType.FILE_ANNOTATOR.getAnnotatorType());
					objAnnotator.setAnnotateFromFilesystem(true);
					annotator = objAnnotator;
					objLogger.info("Annotator Type: "+objAnnotator.getClass().getName());
				}
			} else {
				objAnnotator = annotatorMap.get(AnnotatorType.FILE_ANNOTATOR.getAnnotatorType());
				objAnnotator.setAnnotateFromFilesystem(true);
				annotator = objAnnotator;
				objLogger.info("Annotator Type: "+objAnnotator.getClass().getName());
			}
		}
		return annotator;
	}
	
	 /**
	 * Find the annotator instance. If Elastic Search instance found then return it, else
	 * default annotator will be File System Annotator Instance. 
	 */
	@Override
	public IAnnotator getAnnotatorInstance() {
		IAnnotator annotator = null;
		// Tries the elastic search entry first, otherwise the file annotator, so this map needs a
		// fileAnnotator entry.
		IAnnotator objAnnotator = annotatorMap.get(AnnotatorType.ELASTIC_SEARCH_ANNOTATOR.getAnnotatorType());
		if(objAnnotator!=null){
			if (objAnnotator.isConnectedToDatabase()){
				objLogger.info("Annotator Type: "+objAnnotator.getClass().getName());
				objAnnotator.setAnnotateFromFilesystem(false);
				annotator = objAnnotator;
			} else {
				objAnnotator = annotatorMap.get(AnnotatorType.FILE_ANNOTATOR.getAnnotatorType());
				objAnnotator.setAnnotateFromFilesystem(true);
				annotator = objAnnotator;
				objLogger.info("Annotator Type: "+objAnnotator.getClass().getName());
			}
		} else {
			objAnnotator = annotatorMap.get(AnnotatorType.FILE_ANNOTATOR.getAnnotatorType());
			objAnnotator.setAnnotateFromFilesystem(true);
			annotator = objAnnotator;
			objLogger.info("Annotator Type: "+objAnnotator.getClass().getName());
		}
		return annotator;
	}
	
	@Override
	public synchronized void initilizeAnnotatorHolder(JobArguments arguments){
		if(isAnnotatorHolderInitialised == false){
			if(annotatorHolderList!=null && !annotatorHolderList.isEmpty()){
				ISureCallDataFile sureCallDataFile = arguments.getSureCallDataFile();
	
				sureCallDataFile.getDataList();
				Object objVal = sureCallDataFile.getAnalysisMethod().getParamHashMap().get(IParameters.SELECTED_VERSION_OF_ANNOTATIONS); 
				String versionOfAnnotation = (String)objVal;
				String genomeBuild = arguments.getGenomeBuild();
				for (IAnnotatorHolder annotatorHolderInstance : annotatorHolderList) {
					// Only holders that can connect and support the job's genome build and
					// annotation version get init(arguments).
					if(annotatorHolderInstance.isReadyToConnect() && annotatorHolderInstance.isTypeAvailable(genomeBuild, versionOfAnnotation)){
						annotatorHolderInstance.init(arguments);
					}
				}
			}
			
		}
		isAnnotatorHolderInitialised = true;
	}
	
	@Override
	public com.telvizo.mutation.steps.annotations.IAnnotator getAnnotatorFor(String annotationName) {
		// Reads this factory's holder list, not the parent's; the first non-null annotator is
		// initialised and returned.
		if(annotatorHolderList!=null && !annotatorHolderList.isEmpty()){
			for (int i=0;i<annotatorHolderList.size();i++){
				com.telvizo.mutation.steps.annotations.IAnnotator annotator = annotatorHolderList.get(i).getAnnotatorFor(annotationName);
				if(annotator != null){
					annotator.init();
					return annotator;
				}
			}
		}
		return null;
	}
}
