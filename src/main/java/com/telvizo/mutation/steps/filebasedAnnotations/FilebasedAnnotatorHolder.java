/*
 * Builds the list of file-based annotators for a job from its analysis-method parameters. init
 * takes SELECTED_VERSION_OF_ANNOTATIONS as the annotation folder. It gets file names from
 * ANNOTATION_FILE_LIST or, when that is absent, from a classpath properties resource keyed by
 * genome build and the version's last two characters. Each name is mapped to a file type, and the
 * annotator registered for that type in annotationFileAnnotatorMap is initialized with folder/file
 * and added. Names with no recognised type or no registered annotator are skipped.
 */
package com.telvizo.mutation.steps.filebasedAnnotations;

import com.telvizo.genepanel.entities.AnalysisMethod;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.utility.ISureCallDataFile;
import com.telvizo.mutation.steps.annotations.AbstractAnnotatorHolder;
import com.telvizo.mutation.steps.annotations.IAnnotator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

public class FilebasedAnnotatorHolder extends AbstractAnnotatorHolder {

	@Override
	public boolean isReadyToConnect() {
		// file based annotations are always reported as ready
		return true;
	}

	@Override
	public boolean isTypeAvailable(String type, String entityName) {
		// file based annotations report every type as available
		return true;
	}

	@Override
	public synchronized void init(JobArguments arguments) {
		// The list is replaced on every call, so annotators from an earlier init are dropped; with
		// no selected version it stays empty.
		annotationFileAnnotatorList = new ArrayList<>();
		ISureCallDataFile sureCallDataFile = arguments.getSureCallDataFile();
		String genomeVersion = arguments.getGenomeBuild();
		AnalysisMethod analysisMethod = sureCallDataFile.getAnalysisMethod();
		Map<String, String> parameters = analysisMethod.getParamHashMap();
		// selected annotation version, also used as the folder of the annotation files
		String annotationPath = parameters.get("SELECTED_VERSION_OF_ANNOTATIONS");
		// if SELECTED_VERSION_OF_ANNOTATIONS=null than return
		if (annotationPath != null) {
			String[] annotationFileArray = getAnnotationFileNames(analysisMethod, annotationPath, genomeVersion);
			if (annotationFileArray != null) {
				// initialize annotator for each file based on type
				for (String annotationFileName : annotationFileArray) {
					IAnnotator.AnnotationFileType type = getAnnotationFileTypeFor(annotationFileName.toLowerCase());
					if (type != null) {
						IAnnotator annotatorType = annotationFileAnnotatorMap.get(type.toString());
						if (annotatorType != null) {
							// The registered instance itself is initialized and added, so several
							// files of one type all use the same annotator object.
							AbstractFileBasedAnnotator annotator = initilizeAnnotator(annotationFileName,
									annotationPath, annotatorType);
							annotationFileAnnotatorList.add(annotator);
						}
					}
				}
			}
		}
	}

	private String[] getAnnotationFileNames(AnalysisMethod analysisMethod, String annotationPath, String genomeVersion) {
		Map<String, String> parameters = analysisMethod.getParamHashMap();
		String annotationString = parameters.get("ANNOTATION_FILE_LIST");
		String[] annotationFileArray = null;
		// if annotation is not defined than use the properties file value
		if (null != annotationString) {
			// The split does not trim, so "a.bed, b.bed" yields " b.bed" with a leading space.
			annotationFileArray = annotationString.split(",");
		} else {
			// get the value corresponding a version from properties folder
			annotationFileArray = getAnnotationFilesFromProerties(annotationPath, annotationFileArray, genomeVersion);
		}
		return annotationFileArray;
	}

	private String[] getAnnotationFilesFromProerties(String annotationPath, String[] annotationFileArray,
			String genomeVersion) {
		if (annotationFileArray == null || annotationFileArray.length == 0) {
			Properties versionFiles = new Properties();
			// If the resource is missing or has no matching key, null is returned and init adds no
			// annotators.
			try (InputStream input = getClass().getResourceAsStream("/config/AnnotationVersionFiles.properties")) {
				if (input != null) {
					versionFiles.load(input);
					int length = annotationPath.length();
					// For example, annotationPath ".../v12" with genome build "hg19" looks up the
					// key "hg19.versions.12".
					String version2Digit = annotationPath.substring(length - 2, length);
					// the property key is <genome version>.versions.<last two
					// characters of the annotation version>
					Object property = versionFiles.get(genomeVersion + ".versions." + version2Digit);
					if (property != null) {
						annotationFileArray = property.toString().split(",");
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return annotationFileArray;
	}

	private AbstractFileBasedAnnotator initilizeAnnotator(String annotationFileName, String annotationPath,
			IAnnotator annotatorType) {
		AbstractFileBasedAnnotator annotator;
		IAnnotator.AnnotationFileType type = getAnnotationFileTypeFor(annotationFileName.toLowerCase());
		// The cast requires every registered annotator to extend AbstractFileBasedAnnotator;
		// otherwise a ClassCastException is thrown here.
		annotator = (AbstractFileBasedAnnotator) annotatorType;
		annotator.initilizeAnnotatorWith(getFileSourcePath(annotationFileName, annotationPath), type,
				annotationFileName);
		return annotator;
	}

	private String getFileSourcePath(String annotationFileName, String annotationPath) {
		// For example, "/data/ann" and "x.bed" give "/data/ann/x.bed".
		return annotationPath + "/" + annotationFileName;
	}
}
