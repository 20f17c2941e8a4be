/*
 * Runs the whole pipeline once over the files in example/data and prints what each step gave. It
 * builds job arguments around one analysis method and annotates input.vcf into
 * example/out/annotated.vcf. It then loads that file back and assigns each entry a category.
 * Finally it reads ruleset.txt and applies its suppression, re-categorisation and transcript rules
 * to the same list of entries. The steps must run in this order, because each one reads what the
 * step before it wrote or set up.
 */
package example;

import ca.mcgill.mcb.pcingola.fileIterator.VcfFileIterator;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.annotation.util.SurecallAnnotationUtil;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.entities.AnalysisMethod;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.utility.SureCallDataFile;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.ruleSet.ImportRuleSetForAnalysis;
import com.telvizo.ruleSet.SNPVariantSupresser;
import com.telvizo.ruleSet.TransriptSetter;
import com.telvizo.ruleSet.VariantRecategorizor;
import com.telvizo.variants.Algorithms.IAnnotator;
import com.telvizo.variants.Algorithms.factory.AnnotatorFactory;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Example run over example/data: annotates a VCF, categorises its entries and applies a rule-set
 * file, printing what each step gave. Run from the project root (see README).
 */
public class RunExample {

	public static void main(String[] args) throws Exception {
		String data = "example/data/";
		// Creates the output folder and any missing parents so the annotator can write there. If
		// the folder already exists, mkdirs just returns false and the run carries on.
		new File("example/out").mkdirs();
		// The Spring context is built here, before any other step, so later bean lookups through
		// MainApp find it ready.
		MainApp.getSpringAppContext();

		AnalysisMethod analysisMethod = new AnalysisMethod();
		// The same annotation folder is also handed to the annotator directly below.
		analysisMethod.getParamMap().setProperty(IParameters.SELECTED_VERSION_OF_ANNOTATIONS, data + "annotations/V2");
		analysisMethod.getParamMap().setProperty(IParameters.CATAGORY_NAME_AND_ATTRIBUTE_LIST_MAP_STRING,
				"High=Category I,red,EFF[*].IMPACT = 'HIGH';"
				+ "Moderate=Category II,orange,EFF[*].IMPACT = 'MODERATE' & DP >= 20;"
				+ "Low=Category III,yellow,EFF[*].IMPACT = 'LOW' | QUAL < 10;"
				+ "Unknown=Category IV,grey,EFF[*].EFFECT =~ 'INTERGENIC'");
		SureCallDataFile dataFile = new SureCallDataFile();
		dataFile.setAnalysisMethod(analysisMethod);
		dataFile.getDesignInfo().put("DESIGN_VCF_FILE_PATH", data + "design.txt");
		// The data file is added to its own data list, so the job sees exactly one data file: this
		// one.
		dataFile.getDataList().add(dataFile);
		JobArguments job = new JobArguments();
		job.setSureCallDataFile(dataFile);
		job.setGenomeBuild("hg19");
		job.setAnalysisType(AnalysisType.AIO);
		SureCallJobArguements arguments = new SureCallJobArguements();
		arguments.setJobArguements(job);
		// This is the same path the annotator writes to and the categorisation step reads from.
		arguments.setOutputVCFList(Collections.singletonList("example/out/annotated.vcf"));
		arguments.setJobFolderPath("example/out");

		AnnotatorFactory factory = AnnotatorFactory.getInstance();
		// The factory has to be initialised with the job before getAnnotatorInstance is called.
		// The class it hands back is printed below.
		factory.initilizeAnnotatorHolder(job);
		IAnnotator annotator = factory.getAnnotatorInstance();
		annotator.setVcfFileName(data + "input.vcf");
		annotator.setDesign(data + "design.txt");
		annotator.setAnnotationFolder(data + "annotations/V2");
		annotator.setOutputFile("example/out/annotated.vcf");
		System.out.println("== Annotation with " + annotator.getClass().getSimpleName());
		annotator.startAnnotationProcess();

		System.out.println("== Categories");
		// Builds the categorisation rules from the arguments' analysis method before any entry is
		// categorised.
		SurecallAnnotationUtil.createCategorizationRules(arguments);
		List<VcfEntry> entries = new VcfFileIterator("example/out/annotated.vcf").load();
		for (VcfEntry entry : entries) {
			SurecallAnnotationUtil.assignCategory(entry, 0);
			// getStart is 0-based, so adding 1 prints the position 1-based. For example, a start
			// of 99 prints as chr1:100.
			System.out.println(entry.getChromosomeNameOri() + ":" + (entry.getStart() + 1) + " Category=" + entry.getInfo("Category"));
		}

		System.out.println("== Rule set");
		ImportRuleSetForAnalysis ruleSet = new ImportRuleSetForAnalysis();
		ruleSet.readRuleSetFile(new File(data + "ruleset.txt"));
		System.out.println("Rule set " + ruleSet.getAppliedRuleSetName());
		// The suppresser gets the rule set's auto-suppress rules, SNP track settings and overlap
		// percentage. Only the keys of the returned map are printed.
		Map<VcfEntry, String> suppressed = new SNPVariantSupresser<VcfEntry>(entries, ruleSet.getVariantAutoSuppress(),
				ruleSet.getSnpSelectedTrackName(), ruleSet.getSnpSelectedTrackFile(), ruleSet.getOverlapPercentage()).applySupression(false);
		suppressed.forEach((entry, value) -> System.out.println("Suppressed " + entry.getChromosomeNameOri() + ":" + (entry.getStart() + 1)));
		// All three rule steps work on the same entries list, so each one sees any changes made by
		// the one before it.
		Map<VcfEntry, String> recategorized = new VariantRecategorizor(entries, ruleSet.getReCategorizationRuleVariants(),
				ruleSet.isConsiderOldCategory()).apply("Moderate");
		recategorized.forEach((entry, category) -> System.out.println("Re-categorised " + entry.getChromosomeNameOri() + ":" + (entry.getStart() + 1) + " to " + category));
		Map<VcfEntry, Integer> transcripts = new TransriptSetter(entries, ruleSet.getChangeTranscriptRuleVariants()).apply();
		// The index from the map selects which of the entry's HGVS codings is printed.
		transcripts.forEach((entry, index) -> System.out.println("Transcript of " + entry.getChromosomeNameOri() + ":" + (entry.getStart() + 1) + " set to " + entry.getHGVSCodings()[index]));
	}
}
