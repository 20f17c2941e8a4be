/*
 * Builds category decision rules for each aliquot from a job's category-to-attribute map. It then
 * scores each VCF entry against those rules and writes the index of the winning rule into the
 * entry's "Category" INFO field. Rules and their names live in static arrays shared by every
 * caller, so createCategorizationRules must run before assignCategory, and a later call replaces
 * them for everyone. It also reads a class-path properties file of annotation versions, loaded on
 * first use, to list version folders and file names per genome build and to locate the dbNSFP
 * folder.
 */
package com.telvizo.annotation.util;

import ca.mcgill.mcb.pcingola.util.GPRException;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.utility.GenomeBuildUtil;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.variants.Algorithms.SureCallDecisionRule;
import com.telvizo.variants.Algorithms.SureCallRulesFactory;
import com.telvizo.variants.Algorithms.params.Categories;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SurecallAnnotationUtil {

    /**
     * Indexed by the aliquot position passed to assignCategory; each inner array holds one
     * factory's rules, paired by index with the names in factoryNames.
     */
    private static SureCallDecisionRule categorizationRules[][] = null;
    /**
     * Rule names for each factory; the index of the last name is the fallback category when no
     * rule scores above zero.
     */
    private static String factoryNames[][] = null;
    /**
     * Starts empty and is filled from the class path on first use by the getters below; while it
     * stays empty, every getter call tries the load again.
     */
    private static Properties annotationVersionProperties = new Properties();

    public static void createCategorizationRules(SureCallJobArguements argeument) {

        // The category-to-attribute-list map in string form, taken from the analysis method
        // parameters; a null or blank value yields factories with empty category maps.
        String categoryNameAndAttributeListMapString = null;
        
            // Api Params String CategoryName/AttributeList Map 
            categoryNameAndAttributeListMapString = argeument.getJobArguements().getSureCallDataFile().getAnalysisMethod().getParamMap().getProperty(IParameters.CATAGORY_NAME_AND_ATTRIBUTE_LIST_MAP_STRING);
       
	
	List<String> aliquotNames =  argeument.getOutputVCFList();
        
     SureCallRulesFactory factory[] = new SureCallRulesFactory[aliquotNames.size()];
    	 int calculateCatageoryFactoryForEntirePanelIterationCount = aliquotNames.size();
        	 // The job property may hold a Boolean or a String; toString plus parseBoolean handles
        	 // both, and an absent value counts as false.
        	 Object isSiteSpecificPanelSelectedForAnalysis=	argeument.getJobArguements().getJobProperties().get("IS_SITE_SELECTED_FOR_ANALYSIS"); 
        	 if(isSiteSpecificPanelSelectedForAnalysis==null) {
        		 isSiteSpecificPanelSelectedForAnalysis=false;
        	 }
        	 // AIO analysis or a site specific panel uses a single factory for the entire panel
        	 if(argeument.getJobArguements().getAnalysisType().equals(AnalysisType.AIO) || Boolean.parseBoolean(isSiteSpecificPanelSelectedForAnalysis.toString())) {
        		 calculateCatageoryFactoryForEntirePanelIterationCount = 1;
        	 }
        	 // Each factory gets its own map parsed from the same string, so all factories start
        	 // from identical categories.
        	 for (int i = 0; i < calculateCatageoryFactoryForEntirePanelIterationCount; i++) {
                 LinkedHashMap<String, List<String>> categoryNameSureCallColumnListMap = new LinkedHashMap<String, List<String>>();

              // Convert the CategoryNameSureCallColumnListMap string to object
                 if (categoryNameAndAttributeListMapString != null && !categoryNameAndAttributeListMapString.trim().isEmpty()) {
                     Map<String, String> map = PipelineUtil.convertStringToMap(categoryNameAndAttributeListMapString);
                     for (Map.Entry<String, String> entry : map.entrySet()) {
                         List<String> list = PipelineUtil.convertStringToList(entry.getValue());
                         categoryNameSureCallColumnListMap.put(entry.getKey(), list);
                     }
                 }
                 factory[i] = new SureCallRulesFactory(new Categories(categoryNameSureCallColumnListMap));
        	 }
        // The arrays are sized to the aliquot count even when only one factory is built; in that
        // case only index 0 is filled and the other slots stay null.
        categorizationRules = new SureCallDecisionRule[factory.length][];
        factoryNames = new String[factory.length][];
        for (int i=0; i < calculateCatageoryFactoryForEntirePanelIterationCount;i++) {
            // A failure is printed and the loop moves on, so the slots of an affected factory can
            // remain null.
            try {
                categorizationRules[i] = factory[i].createRules();
                factoryNames[i] = factory[i].getNames();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * arrayIndex selects a factory built by createCategorizationRules, which must have run first.
     */
    public static void assignCategory(final VcfEntry vcfEntry, final int arrayIndex) {
        SureCallDecisionRule[] factoryRules = categorizationRules[arrayIndex];
        int bestFactoryResult = factoryNames[arrayIndex].length - 1; // set default result to last rule (no category) result
        float bestScore = 0;

        for (int i = 0; i < factoryRules.length; i++) {
            try {
                float score = factoryRules[i].evaluate(vcfEntry);
                // In float comparison 0.0 == -0.0, so zero scores of either sign are excluded and
                // only positive scores can win; >= lets a later rule take a tie from an earlier
                // one. Example: scores 0.4, 0.7, 0.7, 0 choose index 2.
                if (score >= bestScore && score != -0.0) {
                    bestScore = score;
                    bestFactoryResult = i;
                }
            } catch (Throwable t) {
                if (t.getMessage() != null && t.getMessage().startsWith("No such field")) {
                    t.printStackTrace();
                }
            }
        }

        try {
            // Stores the chosen rule index as text, e.g. "2", not the rule's name.
            vcfEntry.updateInfo("Category", bestFactoryResult + "");
        } catch (GPRException e) {
            e.printStackTrace();
        }

    }

    /**
     * A missing resource leaves the properties empty without an error; read failures are printed
     * and swallowed.
     */
    private static void loadAnnotationIndexProperties() {

        // load a properties file from class path, inside static method
        String fileName = "/config/AnnotationVersionFiles.properties";
        try (InputStream inputStream = SurecallAnnotationUtil.class.getResourceAsStream(fileName)) {
            if (inputStream != null) {
                annotationVersionProperties.load(inputStream);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<String> getAnnotationVersionFolderList(String genomeBuild) {

        ArrayList<String> fileList = new ArrayList<String>();
        String annotationVersionPropertyKey = null;

        if (annotationVersionProperties == null || annotationVersionProperties.isEmpty()) {
            SurecallAnnotationUtil.loadAnnotationIndexProperties();
        }
        // For genome build B the key is "B.versions"; its value is passed to convertStringToList
        // with a comma separator, and a missing or empty value gives an empty list.
        annotationVersionPropertyKey = genomeBuild + ".versions";
        String annotationFileNames = annotationVersionProperties.getProperty(annotationVersionPropertyKey);
        if (annotationFileNames != null && !annotationFileNames.isEmpty()) {
            fileList = PipelineUtil.convertStringToList(annotationFileNames, ",");
        }

        return fileList;
    }

    public static ArrayList<String> getAnnotationVersionFileNamesList(String annotationName, String genomeBuild) {

        ArrayList<String> fileList = new ArrayList<String>();

        if (annotationVersionProperties == null || annotationVersionProperties.isEmpty()) {
            SurecallAnnotationUtil.loadAnnotationIndexProperties();
        }
        // The key here is "B.versions.N" for build B and annotation N; every ".txt" occurrence is
        // removed before the split, so "a.txt,b.txt" yields a and b.
        String annotationVersionPropertyKey = genomeBuild + ".versions." + annotationName;
        String annotationFileNames = annotationVersionProperties.getProperty(annotationVersionPropertyKey);
        if (annotationFileNames != null) {
            annotationFileNames = annotationFileNames.replace(".txt", "");
        }
        if (annotationFileNames != null && !annotationFileNames.isEmpty()) {
            fileList = PipelineUtil.convertStringToList(annotationFileNames, ",");
        }

        return fileList;
    }

    public static String getdbNSFPAnnoatationVersion(String genomeBuild) {

        if (annotationVersionProperties == null || annotationVersionProperties.isEmpty()) {
            SurecallAnnotationUtil.loadAnnotationIndexProperties();
        }
        String annotationVersionPropertyKey = genomeBuild + ".dbNSFP";
        // Returns null when the build has no dbNSFP entry.
        return annotationVersionProperties.getProperty(annotationVersionPropertyKey);
    }

    public static String getdbNSFPAnnotationFolder(String genomeBuild) {
        // With a known dbNSFP version V, the result is the absolute path of V inside the build's
        // annotation folder; otherwise the folder is returned unchanged.
        String annotationFolder = GenomeBuildUtil.getAnnotationFolderPath(genomeBuild);
        String dbNSFPVersion = SurecallAnnotationUtil.getdbNSFPAnnoatationVersion(genomeBuild);
        if (dbNSFPVersion != null) {
            annotationFolder = new File(annotationFolder, dbNSFPVersion).getAbsolutePath();

        }
        return annotationFolder;
    }

}
