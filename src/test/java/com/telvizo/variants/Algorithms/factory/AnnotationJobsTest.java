/*
 * Runs the annotation chain on small files written once into a static temporary folder, then
 * checks each piece. The gene, GWAS, design and track annotators each turn a VcfEntry into column
 * values. The design annotator builds a table keyed by position and ALT. The file-system annotator
 * merges the design, gene and GWAS values into the INFO fields of an output VCF. Every test reads
 * the state that setUp fills in: the folder, the design path, the three entries and the factory.
 * Tests that change the factory's shared state (track modes, map entries, filesystem flags)
 * restore it in finally blocks, because that state outlives each test.
 */
package com.telvizo.variants.Algorithms.factory;

import static org.junit.jupiter.api.Assertions.*;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.entities.AnalysisMethod;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.utility.SureCallDataFile;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.mutation.steps.annotations.IAnnotator;
import com.telvizo.mutation.steps.annotations.ITrackAnnotator;
import com.telvizo.mutation.steps.filebasedAnnotations.AbstractFileBasedAnnotator;
import com.telvizo.mutation.steps.filebasedAnnotations.DesignAnnotator;
import com.telvizo.mutation.steps.filebasedAnnotations.FileBasedAnnotationFileAnnotator;
import com.telvizo.mutation.steps.filebasedAnnotations.FileBasedTrackAnnotator;
import com.telvizo.variants.Algorithms.FileSystemAnnotator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;

/**
 * The annotation jobs through MainApp's context. The factories are singletons that initialise their
 * holders and their design annotator once per JVM, so all input files are made and the holders
 * initialised once, in setUp. Entries: e1 SNV chr1:150 (gene A, GWAS, design, track A), e2 deletion
 * chr1:1001-1004 (gene B, design, overlapped but not contained by track B), e3 chr2:5000 (nothing).
 */
class AnnotationJobsTest {
	static final String GENE = "Hs_hg19_Gene_20151027_cds.txt", GWAS = "gwasV1_ucsc_260912.txt";
	/**
	 * Static, so the single setUp and every test share one folder; JUnit removes it after the
	 * whole class has run.
	 */
	@TempDir
	static Path dir;
	static ApplicationContext ctx;
	static AnnotatorFactory f;
	static String design;
	static List<VcfEntry> e;

	@BeforeAll
	static void setUp() throws IOException {
		// This is the folder that job() passes as the selected annotation version, so the gene and
		// GWAS files must sit directly inside it.
		Path v2 = Files.createDirectories(dir.resolve("V2"));
		// Columns are 0-based: 0-2 are the chromosome and BED range, 3 the gene name, 7 the
		// description and 12 the OMIM ids. Both GENEA lines cover POS 150, so id 123 occurs twice;
		// the GENEB line's "@" cell yields no id.
		write(v2.resolve(GENE), "chr1\t100\t200\tGENEA\tx\tx\tx\tKinase\tx\tx\tx\tx\tomimGene:123|789,omimMorbid:456",
				"chr1\t140\t160\tGENEA\tx\tx\tx\tKinase\tx\tx\tx\tx\tomimGene:123", "chr1\t900\t1100\tGENEB\tx\tx\tx\tLigase\tx\tx\tx\tx\t@");
		// chromStart is 0-based: 149 is POS 150; 1001 is POS 1002, next to e2 but not at it
		String g = "585\tchr1\t%s\t%s\trs1\t1\tA\t2010\tJ\tT\t%s";
		// The two traits at 149-150 both reach e1 and are joined in file order.
		write(v2.resolve(GWAS), String.format(g, 149, 150, "Crohn disease"), String.format(g, 149, 150, "asthma"),
				String.format(g, 1001, 1002, "Height"));
		// All four design lines ending at 150 feed e1's row. They cover a repeated id (333), two
		// frequencies that both round to 0.123 (0.12345 and 0.12349), an "@" HGVS cell and empty
		// cells. The 1000-1004 line covers e2.
		design = write(dir.resolve("design.txt"),
				"chr1\t149\t150\t12345\tPathogenic\tgermline\tG=0.12345/x\tNC_1:g.150A>G,NM_1:c.50A>G,NP_1:p.K17=\trs111",
				"chr1\t149\t150\t222\tBenign\tgermline\tT=0.2/A=0.8\t@\trs112", "chr1\t149\t150\t333\tPathogenic\tgermline\tA=0.12349/z\t\t",
				"chr1\t149\t150\t333,444\tPathogenic\tgermline\tG=0.12345/x\tNC_1:g.150A>G,NM_1:c.50A>G,NP_1:p.K17=\t",
				"chr1\t1000\t1004\t999\tBenign\tsomatic\tT=0.5/y\tNC_1:g.1002_1004delTTT,NM_3:c.9_11del\trs222");
		write(Files.createDirectories(dir.resolve("tracks")).resolve("mytrack.bed"), "#chr\tstart\tend\tTYPE\tNAME",
				"chr1\t100\t200\tgain\tregionA", "chr1\t1002\t1100\tloss\tregionB");
		// The entries are parsed once and reused by every test that annotates.
		e = AbstractFileBasedAnnotator.readVCFFile(write(dir.resolve("input.vcf"), "##fileformat=VCFv4.1",
				"#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tS1", "chr1\t150\t.\tA\tG\t30\tPASS\tDP=10\tGT\t0/1",
				"chr1\t1001\t.\tCTTT\tC\t20\tPASS\tDP=12\tGT\t1/1", "chr2\t5000\t.\tG\tA\t40\tPASS\tDP=8\tGT\t0/1"));
		// The context supplies the FileSystemAnnotator and TranslocationAnnotatorFactory beans
		// that later tests look up by name.
		ctx = MainApp.getSpringAppContext();
		f = AnnotatorFactory.getInstance();
		// This runs once; the factory keeps the holders it builds from this job, so every later
		// lookup depends on this call.
		f.initilizeAnnotatorHolder(job());
	}

	static String write(Path p, String... lines) throws IOException {
		// Returns the written path as a String, because the annotator APIs used here take String
		// paths.
		return Files.write(p, List.of(lines)).toString();
	}

	static JobArguments job() {
		// The analysis method carries the annotation folder. The design file path travels
		// separately, in a nested data file's design info under DESIGN_VCF_FILE_PATH.
		AnalysisMethod am = new AnalysisMethod();
		am.getParamMap().setProperty(IParameters.SELECTED_VERSION_OF_ANNOTATIONS, dir.resolve("V2").toString());
		SureCallDataFile df = new SureCallDataFile();
		df.setAnalysisMethod(am);
		SureCallDataFile inner = new SureCallDataFile();
		inner.getDesignInfo().put("DESIGN_VCF_FILE_PATH", design);
		df.getDataList().add(inner);
		JobArguments job = new JobArguments();
		job.setSureCallDataFile(df);
		job.setGenomeBuild("hg19");
		return job;
	}

	@Test
	void geneFileGivesOmimIdsAndDescription() {
		// Annotators are fetched by file name from the holders initialised in setUp.
		IAnnotator a = f.getAnnotatorFor(GENE);
		assertArrayEquals(new String[] {"OMIM_ID", "Gene_Description"}, a.getAnnotatedColumns());
		// "|" separates ids too; an id an overlapping line repeats appears once
		assertArrayEquals(new String[] {"OMIM:123,789,456", "Kinase"}, a.getAnnotations(e.get(0)));
		// GENEB's OMIM cell is "@", so only the description is set; e3 matches no line, so both
		// cells stay null.
		assertArrayEquals(new String[] {null, "Ligase"}, a.getAnnotations(e.get(1)));
		assertArrayEquals(new String[] {null, null}, a.getAnnotations(e.get(2)));
	}

	@Test
	void annotationFileAnnotatorAsItsMainJoinsIt() throws Exception {
		// main reads the gene file and the VCF at the paths it names, relative to the working folder here
		Path gene = Path.of("\\\\annotation-host.example\\CommonStorage\\Annotations\\V3\\Hs_hg19_Gene_20151027_cds.txt");
		// Both targets are fixed absolute locations; the copies below put the test's gene file and
		// VCF there, and finally removes them.
		Path vcf = Path.of("D:/Agilent/Agilent_SureCall_3.5.1.25/Server/CommonStorage/WorkflowOutput/258565_omimIssue.vcf");
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		try {
			Files.copy(dir.resolve("V2").resolve(GENE), gene);
			Files.copy(dir.resolve("input.vcf"), Files.createDirectories(vcf.getParent()).resolve(vcf.getFileName()));
			// main's result is checked through what it prints to standard output.
			System.setOut(new PrintStream(console, true));
			FileBasedAnnotationFileAnnotator.main(new String[0]);
		} finally {
			// Restored first in finally, so a failing copy or a failing main still leaves
			// System.out intact for later tests.
			System.setOut(out);
			Files.deleteIfExists(gene);
			// Reverse order lists a path's children before the path itself, so each directory is
			// already empty when its delete runs.
			try (Stream<Path> s = Files.walk(Path.of("D:"))) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		// The expected line is the chromosome without "chr", "->", the position, then the gene
		// name, description and OMIM values.
		assertTrue(console.toString().contains("1->150:[GENEA, Kinase, OMIM:123,789,456]\n"), console.toString());

		// with RSIDFlag the ids of all overlapping lines lead, each once
		FileBasedAnnotationFileAnnotator a = new FileBasedAnnotationFileAnnotator();
		// Column 7 becomes Gene_Description; the expected result shows the ids taken from column 3
		// once the RSID flag is set.
		a.setAnnotationColumnsMap(Map.of(7, "Gene_Description"));
		a.setRSIDFlag(true);
		a.initilizeAnnotatorWith(write(dir.resolve("ids.txt"), "chr1\t100\t200\trs1\tx\tx\tx\tKinase", "chr1\t140\t160\trs2",
				"chr1\t145\t155\tRS1", "chr1\t148\t152"), IAnnotator.AnnotationFileType.REFSEQ, "ids");
		// Four lines overlap POS 150. RS1 is dropped as a repeat of rs1 and the last line has no
		// id column, giving "rs1,rs2". Only the first line has a column 7, giving Kinase.
		assertArrayEquals(new String[] {"rs1,rs2", "Kinase"}, a.getAnnotations(e.get(0)));
	}

	@Test
	void gwasFileGivesTraitsAtThePosition() {
		IAnnotator a = f.getAnnotatorFor(GWAS);
		assertArrayEquals(new String[] {"GWASCAT"}, a.getAnnotatedColumns());
		// The space in "Crohn disease" comes out as an underscore.
		assertArrayEquals(new String[] {"Crohn_disease,asthma"}, a.getAnnotations(e.get(0)));
		assertArrayEquals(new String[] {null}, a.getAnnotations(e.get(1)));
	}

	@Test
	void designAnnotatorGivesRowsKeyedByPositionAndAlt() throws Exception {
		SureCallJobArguements args = new SureCallJobArguements();
		args.setJobArguements(job());
		ArrayList<ArrayList<VcfEntry>> lists = new ArrayList<>();
		for (VcfEntry x : e)
			lists.add(new ArrayList<>(List.of(x)));
		// Each entry goes in as its own one-element list. call returns rows keyed by
		// "chromosome:POS:ALT", plus a HEADER row of column names.
		HashMap<String, String[]> rows = new DesignAnnotator(AnnotatorFactory.getInstance(), args, lists).call();
		// e3 on chr2 has no design line, so it gets no key; the "chr" prefix is dropped from every
		// key shown.
		assertEquals(Set.of("HEADER", "1:150:G", "1:1001:C"), rows.keySet());
		// For e2, QUAL 20 gives a pValue of 10^(-2) = 0.01. The expected HGVS writes "=" as "~",
		// since "=" would read as a key-value separator in a VCF INFO field.
		assertArrayEquals(new String[] {"PUBMED_CITATIONS", "CLINICAL_SIGNIFICANCE", "ALLELE_ORIGIN", "GLOBAL_MAF", "HGVS", "pValue"},
				rows.get("HEADER"));
		// pValue is the Phred probability of QUAL: 10^(-30/10); three lines end at 150: parsed values
		// joined once each, item by item, "@", empty and missing cells adding nothing
		assertArrayEquals(new String[] {"12345,222,333,444", "Pathogenic,Benign", "germline", "0.123,0.200", "NC_1:g.150A>G,NM_1:c.50A>G,NP_1:p.K17~", "0.001"},
				rows.get("1:150:G"));
		// deletions read as indel
		assertEquals(List.of("indel,indel,", "0.01"), List.of(rows.get("1:1001:C")).subList(4, 6));
	}

	@Test
	void trackAnnotatorContainedIntersectingAndFiltering() {
		Properties p = new Properties();
		p.setProperty(IParameters.SELECTED_TRACK_FOR_ANNOTATIONS, "mytrack");
		// Semicolon-separated names of the track file's columns, matching its header line.
		p.setProperty(IParameters.SELECTED_TRACK_COLUMNS_FOR_ANNOTATIONS, "chr;start;end;TYPE;NAME");
		p.setProperty(IParameters.SELECTED_TRACK_FOLDER_PATH_FOR_ANNOTATIONS, dir.resolve("tracks").toString());
		// The factory builds the track annotator from the selected track name, folder and columns;
		// the cast to ITrackAnnotator reaches its mode switches.
		IAnnotator a = f.getTrackAnnotator(p);
		ITrackAnnotator t = (ITrackAnnotator) a;
		assertEquals(0, ((FileBasedTrackAnnotator) a).getTypeColumn());
		try {
			// In containment mode, e1 at 150 lies inside regionA (100-199 once the BED end is made
			// inclusive). e2 runs 1001-1004 while regionB starts at 1002, so e2 gets null.
			t.setIsIntersect(false);
			assertArrayEquals(new String[] {"gain", "regionA"}, a.getAnnotations(e.get(0)));
			assertNull(a.getAnnotations(e.get(1)));
			// Intersection mode accepts any overlap, so e2 now matches regionB; e3 on chr2 still
			// matches nothing.
			t.setIsIntersect(true);
			assertArrayEquals(new String[] {"loss", "regionB"}, a.getAnnotations(e.get(1)));
			assertNull(a.getAnnotations(e.get(2)));
			t.setIsFiltering(true);
			// With filtering on, the result holds the selected column names instead of regionB's
			// values.
			assertEquals(Set.of("chr", "start", "end", "TYPE", "NAME"), Set.of(a.getAnnotations(e.get(1))));
		} finally {
			// The annotator comes from the singleton factory, so without this reset its modes
			// could carry into other tests.
			t.setIsIntersect(false);
			t.setIsFiltering(false);
		}
	}

	/** Asserts that the call gives the file-system annotator and sets its filesystem flag. */
	static void fileSystemChosen(com.telvizo.variants.Algorithms.IAnnotator fs, Supplier<com.telvizo.variants.Algorithms.IAnnotator> call) {
		// Cleared first, so the check after the call proves the call itself set the flag.
		fs.setAnnotateFromFilesystem(false);
		assertSame(fs, call.get());
		assertTrue(fs.isAnnotateFromFilesystem());
	}

	@Test
	void annotatorFactoriesFallBackToTheFileSystemAnnotator() {
		com.telvizo.variants.Algorithms.IAnnotator fs = (com.telvizo.variants.Algorithms.IAnnotator) ctx.getBean("FileSystemAnnotator");
		fileSystemChosen(fs, () -> f.getAnnotatorInstance(AnnotatorType.MONGO_ANNOTATOR));
		fileSystemChosen(fs, () -> f.getAnnotatorInstance());
		// A null type returns null, not the fallback.
		assertNull(f.getAnnotatorInstance(null));
		// a connected database annotator is chosen with the flag cleared; a disconnected one is passed over
		FileSystemAnnotator db = new FileSystemAnnotator() {
			@Override
			public boolean isConnectedToDatabase() {
				return true;
			}
		}, off = new FileSystemAnnotator();
		// This is the factory's live map; entries put here change what it chooses, hence the
		// removals in finally.
		Map<String, com.telvizo.variants.Algorithms.IAnnotator> m = f.getAnnotatorMap();
		String mongo = AnnotatorType.MONGO_ANNOTATOR.getAnnotatorType(), elastic = AnnotatorType.ELASTIC_SEARCH_ANNOTATOR.getAnnotatorType();
		try {
			// With mongo connected and elastic disconnected, the typed call picks db and clears
			// its flag. The untyped call follows the elastic entry, so it falls back to fs.
			m.put(mongo, db);
			m.put(elastic, off);
			db.setAnnotateFromFilesystem(true);
			assertSame(db, f.getAnnotatorInstance(AnnotatorType.MONGO_ANNOTATOR));
			assertFalse(db.isAnnotateFromFilesystem());
			fileSystemChosen(fs, () -> f.getAnnotatorInstance());
			// After the swap, the typed mongo call falls back and the untyped call picks the
			// connected elastic entry.
			m.put(mongo, off);
			m.put(elastic, db);
			fileSystemChosen(fs, () -> f.getAnnotatorInstance(AnnotatorType.MONGO_ANNOTATOR));
			db.setAnnotateFromFilesystem(true);
			assertSame(db, f.getAnnotatorInstance());
			assertFalse(db.isAnnotateFromFilesystem());
		} finally {
			// Removes both entries so other tests see the map without them.
			m.remove(mongo);
			m.remove(elastic);
		}
		// The translocation factory keeps its own FileSystemAnnotator under the FILE_ANNOTATOR key
		// and follows the same fallback and null rules.
		TranslocationAnnotatorFactory t = TranslocationAnnotatorFactory.getInstance();
		assertSame(t, ctx.getBean("TranslocationAnnotatorFactory"));
		com.telvizo.variants.Algorithms.IAnnotator tfs = t.getAnnotatorMap().get(AnnotatorType.FILE_ANNOTATOR.getAnnotatorType());
		assertTrue(tfs instanceof FileSystemAnnotator && tfs != fs);
		fileSystemChosen(tfs, () -> t.getAnnotatorInstance(AnnotatorType.MONGO_ANNOTATOR));
		fileSystemChosen(tfs, () -> t.getAnnotatorInstance());
		assertNull(t.getAnnotatorInstance(null));
	}

	@Test
	void fileSystemAnnotatorWritesTheAnnotatedVcf() throws Exception {
		// No connected database annotator is registered here, so the untyped call falls back to
		// the file-system annotator.
		FileSystemAnnotator fs = (FileSystemAnnotator) AnnotatorFactory.getInstance().getAnnotatorInstance();
		fs.setVcfFileName(dir.resolve("input.vcf").toString());
		fs.setDesign(design);
		fs.setAnnotationFolder(dir.resolve("V2").toString());
		fs.setOutputFile(dir.resolve("output.vcf").toString());
		fs.startAnnotationProcess();
		String out = Files.readString(dir.resolve("output.vcf"));
		String head = out.substring(0, out.indexOf("#CHROM"));
		for (String id : new String[] {"PUBMED_CITATIONS", "pValue", "TYPE", "Zygosity"})
			assertTrue(head.contains("##INFO=<ID=" + id + ","), id);
		// INFO keys follow the design columns, then gene and GWAS, then TYPE and Zygosity; GT 0/1
		// gives HET.
		assertTrue(out.contains("\tPASS\tDP=10;PUBMED_CITATIONS=12345,222,333,444;CLINICAL_SIGNIFICANCE=Pathogenic,Benign;ALLELE_ORIGIN=germline;"
				+ "GLOBAL_MAF=0.123,0.200;HGVS=NC_1:g.150A>G,NM_1:c.50A>G,NP_1:p.K17~;pValue=0.001;OMIM_ID=OMIM:123,789,456;"
				+ "Gene_Description=Kinase;GWASCAT=Crohn_disease,asthma;TYPE=SNP;Zygosity=HET\tGT\t0/1\n"), out);
		// e2 has no OMIM id or trait, so those keys are absent rather than empty; GT 1/1 gives
		// HOM, and the deletion gives TYPE=DEL.
		assertTrue(out.contains("\tPASS\tDP=12;PUBMED_CITATIONS=999;CLINICAL_SIGNIFICANCE=Benign;ALLELE_ORIGIN=somatic;"
				+ "GLOBAL_MAF=0.500;HGVS=indel,indel,;pValue=0.01;Gene_Description=Ligase;TYPE=DEL;Zygosity=HOM\t"), out);
		// e3 matched no file, so it gets only the computed TYPE and Zygosity.
		assertTrue(out.contains("\tPASS\tDP=8;TYPE=SNP;Zygosity=HET\t"), out);

		fs.setVcfFileName(dir.resolve("missing.vcf").toString());
		PrintStream err = System.err;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// The message goes to standard error, so it is captured while the exception is expected.
		System.setErr(new PrintStream(console, true));
		try {
			assertThrows(IOException.class, fs::startAnnotationProcess);
		} finally {
			System.setErr(err);
		}
		assertTrue(console.toString().contains("The input VCF file does not exist"));
	}
}
