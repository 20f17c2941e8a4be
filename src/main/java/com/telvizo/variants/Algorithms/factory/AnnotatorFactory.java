/*
 * Chooses and hands out annotators for a job from one shared instance. Variant annotators sit in a
 * map keyed by AnnotatorType strings. getAnnotatorInstance uses a database-connected annotator
 * when it can, otherwise falls back to the file annotator, and flags which mode it set.
 * initilizeAnnotatorHolder initialises annotator holders once per instance for the job's genome
 * build and annotation version, and getAnnotatorFor then asks them in list order for a named
 * annotator. Design and track annotators come from their own injected members, and the map, lists
 * and design annotator must be set through the setters before the lookups run.
 */
package com.telvizo.variants.Algorithms.factory;

import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.utility.ISureCallDataFile;
import com.telvizo.mutation.steps.annotations.IAnnotatorHolder;
import com.telvizo.mutation.steps.annotations.ITrackAnnotatorFactory;
import com.telvizo.mutation.steps.filebasedAnnotations.AbstractFileBasedAnnotator;
import com.telvizo.variants.Algorithms.IAnnotator;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 
 *Annotator holders are registered in this factory and initialised as follows:
 * 1:initilizeAnnotatorHolder(JobArguments) method of {@AnnotatorFactory} is called with {@JobArguments} parameter having all
 *   metadata information.
 * 2:Inside AnnotatorFactory it iterates of all the annotatorHolderInstance and initialises those available for
 *   given genome build and VersionOfAnnotation.
 * 3:getAnnotatorFor(String) returns the first annotator a holder provides for the given annotation name,
 *   after calling its init() method.
 */
public class AnnotatorFactory {
	private static Logger objLogger = Logger.getLogger(AnnotatorFactory.class.getName());
	/**
	 * Singleton created on the first getInstance call.
	 */
	private static AnnotatorFactory factory;
	/**
	 * Keyed by AnnotatorType.getAnnotatorType() strings, e.g. "fileAnnotator"; the lookups need a
	 * fileAnnotator entry whenever they fall back to it.
	 */
	private Map<String, IAnnotator> annotatorMap;
	private List<IAnnotatorHolder> annotatorHolderList;
	private List<ITrackAnnotatorFactory> trackAnnotatorFactoryList;
	private com.telvizo.mutation.steps.annotations.IAnnotator designAnnotator;
	/**
	 * Set at the end of every initilizeAnnotatorHolder call, so holders are initialised at most
	 * once per instance.
	 */
	private boolean isAnnotatorHolderInitialised;
	/**
	 * Guards the one-time file setup in getDesignAnnotator.
	 */
	private boolean isDesignAnnotatorInitialised;
	

	public List<IAnnotatorHolder> getAnnotatorHolderList() {
		return annotatorHolderList;
	}
	
	/**
	 * Sets up the design annotator from the given file only on the first call while one is
	 * present; later calls return it unchanged, even with another path. The injected annotator
	 * must be an AbstractFileBasedAnnotator or the cast fails, and null is returned when none is
	 * set.
	 */
	public synchronized com.telvizo.mutation.steps.annotations.IAnnotator getDesignAnnotator(String designFilePath){
		if(designAnnotator!=null && !isDesignAnnotatorInitialised){
			File file = new File(designFilePath);
			// Only the last path element is passed as the name, e.g. "designs/panel.bed" gives
			// "panel.bed".
			String name = file.getName();
			((AbstractFileBasedAnnotator)designAnnotator).initilizeAnnotatorWith(designFilePath,com.telvizo.mutation.steps.annotations.IAnnotator.AnnotationFileType.DESIGN, name);
			isDesignAnnotatorInitialised = true;
		}
		return designAnnotator;
	}

	public void setDesignAnnotator(com.telvizo.mutation.steps.annotations.IAnnotator designAnnotator) {
		this.designAnnotator = designAnnotator;
	}

	public void setAnnotatorHolderList(List<IAnnotatorHolder> annotatorHolderList) {
		this.annotatorHolderList = annotatorHolderList;
	}

	
	public Map<String, IAnnotator> getAnnotatorMap() {
		return annotatorMap;
	}

	public void setAnnotatorMap(Map<String, IAnnotator> annotatorMap) {
		this.annotatorMap = annotatorMap;
	}

	
	public List<ITrackAnnotatorFactory> getTrackAnnotatorFactoryList() {
		return trackAnnotatorFactoryList;
	}

	public void setTrackAnnotatorFactoryList(List<ITrackAnnotatorFactory> trackAnnotatorFactoryList) {
		this.trackAnnotatorFactoryList = trackAnnotatorFactoryList;
	}

	/**
	 * Protected so a subclass can extend the factory; callers obtain it through getInstance.
	 */
	protected AnnotatorFactory(){
		
	}
	
	
	public static AnnotatorFactory getInstance() {
		if (factory == null) {
			factory = new AnnotatorFactory();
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
	public IAnnotator getAnnotatorInstance(AnnotatorType type) {
		IAnnotator annotator = null;
		// A null type returns null without consulting the map.
		if(type!=null){
			IAnnotator objAnnotator = annotatorMap.get(type.getAnnotatorType());
			if(objAnnotator!=null){
				// Only a database-connected annotator is used directly, and that same shared
				// object is flagged to annotate from the database.
				if (objAnnotator.isConnectedToDatabase()){
					objLogger.info("Annotator Type: "+objAnnotator.getClass().getName());
					objAnnotator.setAnnotateFromFilesystem(false);
					annotator = objAnnotator;
				} else {
					// A disconnected annotator, e.g. the mongoAnnotator entry when its database is
					// down, is swapped for the "fileAnnotator" entry, which is flagged for
					// filesystem annotation.
					objAnnotator = annotatorMap.get(AnnotatorType.FILE_ANNOTATOR.getAnnotatorType());
					objAnnotator.setAnnotateFromFilesystem(true);
					annotator = objAnnotator;
					objLogger.info("Annotator Type: "+objAnnotator.getClass().getName());
				}
			} else {
				// No map entry for the requested type also falls back to the file annotator.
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
	public IAnnotator getAnnotatorInstance() {
		IAnnotator annotator = null;
		// Prefers the "elasticSearchAnnotator" entry and falls back to the file annotator in the
		// same way as getAnnotatorInstance(AnnotatorType).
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
	
	/**
	 * Must run after setAnnotatorHolderList: the flag is set even when the list is null or empty,
	 * so a later call never initialises holders added afterwards.
	 */
	public synchronized void initilizeAnnotatorHolder(JobArguments arguments){
		if(isAnnotatorHolderInitialised == false){
			if(annotatorHolderList!=null && !annotatorHolderList.isEmpty()){
				ISureCallDataFile sureCallDataFile = arguments.getSureCallDataFile();
	
				sureCallDataFile.getDataList();
				// The annotation version comes from the analysis method's parameters and is cast
				// to String; together with the genome build it decides which holders apply.
				Object objVal = sureCallDataFile.getAnalysisMethod().getParamHashMap().get(IParameters.SELECTED_VERSION_OF_ANNOTATIONS); 
				String versionOfAnnotation = (String)objVal;
				String genomeBuild = arguments.getGenomeBuild();
				for (IAnnotatorHolder annotatorHolderInstance : annotatorHolderList) {
					// A holder is initialised only if it can connect and supports this build and
					// version; the others stay uninitialised.
					if(annotatorHolderInstance.isReadyToConnect() && annotatorHolderInstance.isTypeAvailable(genomeBuild, versionOfAnnotation)){
						annotatorHolderInstance.init(arguments);
					}
				}
			}	
		}
		
		isAnnotatorHolderInitialised = true;
	}
	
	/**
	 * Asks holders in list order and returns the first non-null annotator, calling its init() on
	 * every return; gives null if no holder knows the name or the list is null or empty.
	 */
	public com.telvizo.mutation.steps.annotations.IAnnotator getAnnotatorFor(String annotationName) {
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
	
	/**
	 * 
	 * @param properties
	 * @return: com.telvizo.mutation.steps.annotations.IAnnotator: the first track annotator given by a factory that is ready to connect, else null
	 */
	public com.telvizo.mutation.steps.annotations.IAnnotator getTrackAnnotator(Properties properties) {
		// Factories not ready to connect are skipped, and the first non-null track annotator wins,
		// so list order sets priority.
		if(trackAnnotatorFactoryList!=null && !trackAnnotatorFactoryList.isEmpty()){
			for (ITrackAnnotatorFactory trackAnnotatorFactory : trackAnnotatorFactoryList) {
				if(trackAnnotatorFactory.isReadyToConnect()){
					com.telvizo.mutation.steps.annotations.IAnnotator annotator = trackAnnotatorFactory.getTrackAnnotator(properties);
					if(annotator != null){
						return annotator;
					}
				}
			}
		}
		return null;
	}

}
