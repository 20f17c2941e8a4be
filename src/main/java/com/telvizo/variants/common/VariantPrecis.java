/*
 * Builds plain-language and HTML summaries of annotated VCF variants by combining per-transcript
 * effect data with gene and mutation notes read from tab-separated text files. The constructor
 * looks for GeneInfo.txt, mutInfo.txt and drugInfo.txt two levels above the job folder, records
 * which exist in the present flags, and loads the gene notes into gInfo at once. getEffectsSummary
 * turns a variant's effects, given either as ChangeEffect objects or as its EFF info string, into
 * per-transcript maps and passes them to summarizeEffect, which returns sentences keyed by gene
 * name. The write and createSummaries methods then pair those sentences with the gene notes in
 * gInfo under chr_start_end_GENE and chr_start_end_MUTATION keys, and gene lines appear only when
 * the gene file was loaded.
 */
package com.telvizo.variants.common;

import ca.mcgill.mcb.pcingola.fileIterator.VcfFileIterator;
import ca.mcgill.mcb.pcingola.interval.Gene;
import ca.mcgill.mcb.pcingola.interval.Transcript;
import ca.mcgill.mcb.pcingola.snpEffect.ChangeEffect;
import ca.mcgill.mcb.pcingola.util.GPRException;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.utility.BamUtil;
import com.telvizo.genepanel.utility.PrecisStrings;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import scala.actors.threadpool.Arrays;

public class VariantPrecis {

	/**
	 * Job arguments; only the job folder path is read from them, to locate the info files and to
	 * build absolute paths.
	 */
	private SureCallJobArguements params;
	/**
	 * Absolute paths of the three info files, set by the constructor; a path stays null when
	 * resolving it throws before the assignment.
	 */
	private String geneInfo, mutInfo, drugInfo;

	/**
	 * Set by the constructor when the matching file exists; geneInfoPresent also gates GetGeneInfo
	 * and every gene line taken from gInfo.
	 */
	private boolean geneInfoPresent = false;
	private boolean mutInfoPresent = false;
	private boolean drugInfoPresent = false;

	/**
	 * Gene name to note text, filled by GetGeneInfo; it stays null if the gene file was never
	 * read, which is why every reader checks geneInfoPresent first.
	 */
	private HashMap<String, String> gInfo = null;

	/**
	 * The summary methods return an empty map at once when this is true; the constructor sets it
	 * to false.
	 */
	private boolean doNothing = false;

	/**
	 * Mutation note text by key, filled only by GetmutInfo or setMutationLevelSummary, and null
	 * until one of them runs.
	 */
	private HashMap<String, String> mInfo = null;

	public HashMap<String, String> getGeneLevelSummary() {

		// A null map also clears the flag, so later write and createSummaries calls skip gene
		// lines.
		if (gInfo == null || !geneInfoPresent) {
			geneInfoPresent = false;
			return new HashMap<String, String>();
		}

		return gInfo;
	}

	public void setGeneLevelSummary(HashMap<String, String> gInfo) {

		// A null or empty map clears the flag but keeps the previous gInfo. A non-empty map
		// replaces gInfo but leaves the flag as it was, so the getter and the writers use it only
		// if the gene file was found.
		if (gInfo == null || gInfo.isEmpty()) {
			geneInfoPresent = false;
		} else
			this.gInfo = gInfo;
	}

	public HashMap<String, String> getMutationLevelSummary() {

		// mutInfoPresent is set true only by the constructor, so this returns a map only when
		// mutInfo.txt existed.
		if (mInfo == null || !mutInfoPresent) {
			mutInfoPresent = false;
			return new HashMap<String, String>();
		}

		return mInfo;
	}

	public void setMutationLevelSummary(HashMap<String, String> mInfo) {

		// As with the gene setter, a non-empty map is stored without setting the flag.
		if (mInfo == null || mInfo.isEmpty()) {
			mutInfoPresent = false;
		} else
			this.mInfo = mInfo;
	}

	public VariantPrecis(SureCallJobArguements params) {
		boolean flag = true;
		this.params = params;
		// Each file lookup has its own try, so a failure for one file leaves the other flags
		// intact.
		String jobFolderPath = this.params.getJobFolderPath();
		doNothing = false;
		if (flag) {
			try {
				// Each file lies in the job folder's grandparent. A path with fewer than two
				// parents throws and leaves that file marked absent.
				geneInfo = java.nio.file.Paths.get(jobFolderPath).getParent().getParent().resolve("GeneInfo.txt")
						.toAbsolutePath().toString();

				// The flag is set before GetGeneInfo runs, which reads only a file marked present;
				// the catch clears it again when reading fails.
				if (BamUtil.checkFile(geneInfo)) {
					geneInfoPresent = true;
					GetGeneInfo();
				}

			} catch (Exception e) {
				// This also covers a failed read of the gene file. For example, an empty file
				// makes GetGeneInfo throw on its first split, so gene lines are never written.
				geneInfoPresent = false;
			}
			try {

				// mutInfo.txt is only checked for existence here; its contents are read later, by
				// GetmutInfo inside updateAndInterpretEffects.
				mutInfo = java.nio.file.Paths.get(jobFolderPath).getParent().getParent().resolve("mutInfo.txt")
						.toAbsolutePath().toString();
				if (BamUtil.checkFile(mutInfo)) {
					mutInfoPresent = true;
				}

			} catch (Exception e) {
				mutInfoPresent = false;
			}
			try {

				// Only the drug file's existence is recorded; its contents are not read here.
				drugInfo = java.nio.file.Paths.get(jobFolderPath).getParent().getParent().resolve("drugInfo.txt")
						.toAbsolutePath().toString();
				if (BamUtil.checkFile(drugInfo)) {
					drugInfoPresent = true;
				}
			} catch (Exception e) {
				drugInfoPresent = false;
			}
		}

	}

	// Entries start with "#key\tvalue"; the value ends at a trailing '#',
	// continuation lines add their last tab-separated column to it.
	private HashMap<String, String> GetGeneInfo() throws IOException {

		// A fresh map is made on each call, so a reread never mixes in old keys; the map comes
		// back empty when the flag is off.
		gInfo = new HashMap<String, String>();
		if (!geneInfoPresent)
			return gInfo;
		BufferedReader br = new BufferedReader(new FileReader(geneInfo));
		// The first line is split before the loop, so an empty file (null first line) throws
		// NullPointerException. Every line read is also echoed to standard output.
		String s1 = br.readLine();
		boolean isMultiLine = false;
		boolean addLine = false;
		String[] str = s1.split("\t");
		while (s1 != null) {

			System.out.println(s1);
			// Trace: '#GENE1\tRepair gene#' gives key GENE1 and value 'Repair gene', stored at
			// once. '#GENE2\tFirst part' leaves the entry open; a following 'x\tsecond part#' is
			// joined on, and the entry is stored as 'First part\nsecond part'. An empty line
			// throws on charAt(0), and a '#' line with no tab throws on str[1]; either one ends
			// the read.
			if (s1.charAt(0) == '#') {
				str = s1.split("\t");
				str[0] = str[0].substring(1);

				if (str[1].charAt(str[1].length() - 1) == '#') {
					str[1] = str[1].substring(0, str[1].length() - 1);
					isMultiLine = false;
					addLine = true;
					s1 = br.readLine();
				} else {
					isMultiLine = true;
					// a new entry is not complete until its closing '#', so the line is read on
					addLine = false;
				}
			} else {

				// Only the last tab-separated column of a continuation line is kept, joined to the
				// value with a newline.
				if (isMultiLine) {
					String[] str2 = s1.split("\t");
					str[1] = str[1].concat("\n");
					str[1] = str[1].concat(str2[str2.length - 1]);

				}

				if (str[1].charAt(str[1].length() - 1) == '#') {
					str[1] = str[1].substring(0, str[1].length() - 1);
					isMultiLine = false;
					addLine = true;
				} else {
					isMultiLine = true;
				}
				s1 = br.readLine();
				if (addLine == false)
					continue;
			}

			if (str == null || str.length < 2) {
				s1 = br.readLine();
				continue;
			}
			// Each path reads the next line exactly once. A closed '#' line advanced above, a
			// continuation line advanced before the addLine check, and an open '#' line advances
			// in the else branch here. A repeated key overwrites the earlier value.
			if (addLine) {
				gInfo.put(str[0], str[1]);
			} else {
				s1 = br.readLine();
				continue;
			}
		}
		br.close();
		return gInfo;
	}

	// Same file format as the gene info file.
	private HashMap<String, String> GetmutInfo() throws IOException {

		// This private reader is called only from updateAndInterpretEffects, so mInfo is null
		// until then unless the setter ran.
		mInfo = new HashMap<String, String>();
		if (!mutInfoPresent)
			return mInfo;
		BufferedReader br = new BufferedReader(new FileReader(mutInfo));
		String s1 = br.readLine();
		boolean isMultiLine = false;
		boolean addLine = false;
		String[] str = s1.split("\t");
		while (s1 != null) {

			System.out.println(s1);
			if (s1.charAt(0) == '#') {
				str = s1.split("\t");
				str[0] = str[0].substring(1);

				if (str[1].charAt(str[1].length() - 1) == '#') {
					str[1] = str[1].substring(0, str[1].length() - 1);
					isMultiLine = false;
					addLine = true;
					s1 = br.readLine();
				} else {
					isMultiLine = true;
					// a new entry is not complete until its closing '#', so the line is read on
					addLine = false;
				}
			} else {

				if (isMultiLine) {
					String[] str2 = s1.split("\t");
					str[1] = str[1].concat("\n");
					str[1] = str[1].concat(str2[str2.length - 1]);

				}

				if (str[1].charAt(str[1].length() - 1) == '#') {
					str[1] = str[1].substring(0, str[1].length() - 1);
					isMultiLine = false;
					addLine = true;
				} else {
					isMultiLine = true;
				}
				s1 = br.readLine();
				if (addLine == false)
					continue;
			}

			if (str == null || str.length < 2) {
				s1 = br.readLine();
				continue;
			}
			if (addLine) {
				mInfo.put(str[0], str[1]);
			} else {
				s1 = br.readLine();
				continue;
			}
		}
		br.close();
		return mInfo;
	}

	// Adds gene and mutation summaries as "Comments" info to each VCF entry
	// and writes the sorted entries to a new VCF file.

	private void updateAndInterpretEffects(String inputFilePath, String outputFileDir)
			throws GPRException, IOException {
		// Both files are reread on each call, which replaces gInfo and mInfo.
		HashMap<String, String> geneInfo = GetGeneInfo();
		HashMap<String, String> mutInfo = GetmutInfo();

		VcfFileIterator iter = new VcfFileIterator(inputFilePath);
		List<VcfEntry> entries = iter.load();
		List<VcfEntry> entries1 = new ArrayList<VcfEntry>();
		String summaryString = "";
		for (VcfEntry snp : entries) {
			// The raw info string is scanned for the first EFF key, ignoring case. An entry
			// without one gets only its bold Comments1 text as Comments.
			String[] annotations = snp.getInfoStr().split(";");
			String effects = "";

			for (String annotation : annotations) {
				String[] keyValuePair = annotation.split("=");
				if (keyValuePair[0].equalsIgnoreCase("EFF")) {
					effects = keyValuePair[1];
					break;
				}

			}
			String s2 = "<b>" + snp.getInfo("Comments1") + "</b><br/>";
			if (effects.isEmpty()) {
				summaryString = s2;

				snp.addInfo("Comments", summaryString);
				entries1.add(snp);

			} else {
				// Gene names are matched as substrings of the whole EFF text, so a short name such
				// as 'AR' matches any effect string containing those letters. Only the first match
				// in HashMap order is used because of the break below. An entry with no matching
				// gene is still written, without a Comments value.
				for (String str : geneInfo.keySet()) {
					if (effects.indexOf(str) == -1)
						continue;
					String s3 = "<b>Gene Impact Summary</b>:<br/>";

					s3 += geneInfo.get(str);

					summaryString = s2 + " " + s3 + "<br/>";
					String s4 = snp.getChromosomeNameOri();
					// A mutation key matches when it contains the entry's original chromosome
					// name, so chromosome '1' also matches keys containing '17'. Every matching
					// note is appended, with its 'Mutation Impact:' label made bold.
					for (String st : mutInfo.keySet()) {

						if (st.indexOf(s4) == -1)
							continue;

						String mutSummary = mutInfo.get(st).replaceAll("Mutation Impact:",
								"<b>Mutation Impact: </b> <br/>");
						summaryString += mutSummary;

					}
					// A non-empty ManualDatabase value is appended after the mutation notes; any
					// exception while reading it is ignored.
					String strm = null;
					try {
						strm = snp.getInfo("ManualDatabase");
						if (strm == null || strm.isEmpty() == true)
							;
						else {
							strm = "<br/><b>Manually Curated Annotation:</b>" + strm;

							summaryString += strm;

						}
					}catch(Exception e) {
						;
					}
					System.out.println(summaryString);

					snp.addInfo("Comments", summaryString);
					break;

				}

				entries1.add(snp);

			}

		}
		BufferedWriter bw = new BufferedWriter(new FileWriter(outputFileDir));
		// Entries are sorted before writing. The header comes from the first entry's iterator, so
		// an input with no entries throws here.
		Collections.sort(entries1);
		bw.write(entries1.get(0).getVcfFileIterator().getHeader());
		bw.write("\n");
		for (VcfEntry entry2 : entries1) {
			// An entry whose first alternate allele equals the reference, ignoring case, is left
			// out of the output.
			if (entry2 == null || entry2.getAlts()[0].equalsIgnoreCase(entry2.getRef()))
				continue;
			bw.write(entry2.toString(true, "\t") + "\n");
		}
		bw.close();

	}

	public static void main(String[] args) {
	}

	/**
	 * Returns gene name to summary sentences for one variant from its ChangeEffect list. A null or
	 * empty list gives an empty map, and any exception returns the map as built so far.
	 */
	public HashMap<String, List<String>> getEffectsSummary(List<ChangeEffect> changeEff, VcfEntry entry) {
		HashMap<String, List<String>> effectSummaries = new HashMap<String, List<String>>();

		try {

			if (doNothing)
				return effectSummaries;

			try {
				if (changeEff.isEmpty()) {
					return effectSummaries;
				}
			} catch (Exception e) {

				return effectSummaries;
			}

			String[] geneID = new String[changeEff.size()];
			HashMap<String, List<String>> geneTranscriptMap = new HashMap<String, List<String>>();
			HashMap<String, String> FuncClass = new HashMap<String, String>();
			HashMap<String, String> CodonChange = new HashMap<String, String>();
			HashMap<String, String> HgvsAAChange = new HashMap<String, String>();
			HashMap<String, String> transcriptEffectMap = new HashMap<String, String>();
			HashMap<String, String> transcriptImpactMap = new HashMap<String, String>();
			// Per-transcript values are keyed by transcript ID, so when two effects share a
			// transcript the later effect's values win. Transcript lists are grouped by gene name,
			// with '' used for effects that have no gene.
			for (int i = 0; i < changeEff.size(); i++) {
				ChangeEffect e1 = changeEff.get(i);
				Gene g = e1.getGene();
				String g1 = "";

				if (g != null) {

					g1 = g.getGeneName();
				}
				geneID[i] = g1;

				List<String> transcriptsID = new ArrayList<String>();

				if (geneTranscriptMap.containsKey(g1)) {
					transcriptsID = geneTranscriptMap.get(g1);
				}

				Transcript t = e1.getTranscript();
				String ts1 = null;

				if (t != null) {

					ts1 = t.getId();
					transcriptsID.add(ts1);
					String ef1 = e1.getEffectType().toString();
					transcriptEffectMap.put(ts1, ef1);

					String imp1 = e1.getEffectImpact().toString();
					transcriptImpactMap.put(ts1, imp1);

					ChangeEffect.FunctionalClass FuncCls = e1.getFunctionalClass();
					if (FuncCls != ChangeEffect.FunctionalClass.NONE) {
						String FdsClass = FuncCls.toString();
						FuncClass.put(ts1, FdsClass);
					}

					String CodonChg = e1.getCodonChange();

					if (CodonChg != null && !CodonChg.isEmpty()) {

						CodonChange.put(ts1, CodonChg);
					}

					String HgvsAAChg = e1.getAaChangeHgvs();

					if (HgvsAAChg != null && !HgvsAAChg.isEmpty()) {

						HgvsAAChange.put(ts1, HgvsAAChg);
					}

				}

				// For an effect without a gene this call throws, and the catch records a
				// DUMMY_GENE line naming the effect type. That line survives only when no effect
				// has a gene name, because summarizeEffect's result replaces the map below.
				try {
					geneTranscriptMap.put(e1.getGene().getGeneName(), transcriptsID);
				} catch (Exception e) {

					effectSummaries.put("DUMMY_GENE", new ArrayList<String>(
							Arrays.asList(new String[] { "This mutation is " + e1.getEffectType().toString() })));
				}

			}

			// Duplicate and empty names are dropped, and the gene order now follows the HashSet
			// rather than the effect order.
			geneID = getUnique(geneID).toArray(new String[0]);

			if (geneID == null || geneID.length == 0) {

				return effectSummaries;
			}

			effectSummaries = summarizeEffect(entry, geneID, geneTranscriptMap, FuncClass, CodonChange, HgvsAAChange,
					transcriptEffectMap, transcriptImpactMap);
			return effectSummaries;
		} catch (Exception e) {

			return effectSummaries;
		}

	}

	/**
	 * Gives the same result as the list overload, but parsed from the entry's EFF info value, with
	 * effects separated by commas.
	 */
	public HashMap<String, List<String>> getEffectsSummary(VcfEntry entry) {
		HashMap<String, List<String>> effectSummaries = new HashMap<String, List<String>>();
		if (doNothing)
			return effectSummaries;

		try {

			String effectString = entry.getInfo("EFF");

			if (effectString == null || effectString.trim().isEmpty())
				return effectSummaries;

			String[] indEffects = effectString.split(",");

			String[] geneID = new String[indEffects.length];
			HashMap<String, List<String>> geneTranscriptMap = new HashMap<String, List<String>>();
			HashMap<String, String> FuncClass = new HashMap<String, String>();
			HashMap<String, String> CodonChange = new HashMap<String, String>();
			HashMap<String, String> HgvsAAChange = new HashMap<String, String>();
			HashMap<String, String> transcriptEffectMap = new HashMap<String, String>();
			HashMap<String, String> transcriptImpactMap = new HashMap<String, String>();
			for (int i = 0; i < indEffects.length; i++) {

				Map<String, String> propMap = parseEffect(indEffects[i]);

				String g1 = "";

				if (propMap.get("GENE") != null) {

					g1 = propMap.get("GENE");

				}
				geneID[i] = g1;

				List<String> transcriptsID = new ArrayList<String>();

				if (geneTranscriptMap.containsKey(g1)) {
					transcriptsID = geneTranscriptMap.get(g1);
				}

				String ts1 = null;

				String trs = propMap.get("TRID");

				// Without a transcript ID, only an INTERGENIC effect adds the DUMMY_GENE line. A
				// missing EFFECT value, as from a blank item, throws here, and the outer catch
				// returns the map as built so far.
				if (trs == null || trs.isEmpty() == true) { // is intergenic then

					String s1 = propMap.get("EFFECT");

					if (s1.equals("INTERGENIC"))
						effectSummaries.put("DUMMY_GENE", new ArrayList<String>(
								Arrays.asList(new String[] { "This mutation is " + propMap.get("EFFECT") })));
				} else {

					ts1 = propMap.get("TRID");
					transcriptsID.add(ts1);

					String ef1 = propMap.get("EFFECT");

					String imp1 = propMap.get("IMPACT");

					// Effect and impact are stored only when non-blank, and summarizeEffect writes
					// a transcript's details only when both are present.
					if (ef1 != null && ef1.trim().isEmpty() == false)
						transcriptEffectMap.put(ts1, ef1);
					if (imp1 != null && imp1.trim().isEmpty() == false)
						transcriptImpactMap.put(ts1, imp1);

					String FdsClass = propMap.get("FUNCLASS");
					if (FdsClass != null && FdsClass.trim().isEmpty() == false) {
						FuncClass.put(ts1, FdsClass);
					}

					String CodonChg = propMap.get("CODON");

					if (CodonChg != null && !CodonChg.isEmpty()) {

						CodonChange.put(ts1, CodonChg);
					}

					String HgvsAAChg = propMap.get("AA");

					if (HgvsAAChg != null && !HgvsAAChg.isEmpty()) {

						HgvsAAChange.put(ts1, HgvsAAChg);
					}

				}

				try {
					geneTranscriptMap.put(g1, transcriptsID);
				} catch (Exception e) {

					effectSummaries.put("DUMMY_GENE",
							new ArrayList<String>(Arrays.asList(new String[] { "This mutation is " })));
				}

			}

			geneID = getUnique(geneID).toArray(new String[0]);

			if (geneID == null || geneID.length == 0) {

				return effectSummaries;
			}

			effectSummaries = summarizeEffect(entry, geneID, geneTranscriptMap, FuncClass, CodonChange, HgvsAAChange,
					transcriptEffectMap, transcriptImpactMap);
			return effectSummaries;
		} catch (Exception e) {

			return effectSummaries;
		}

	}

	/**
	 * Splits one EFF item on '|'. Field 0 holds 'EFFECT(IMPACT'; fields 1 to 4 are functional
	 * class, codon change, amino-acid change and gene; field 7 is the transcript ID. For
	 * 'MISSENSE(MODERATE|MISSENSE|gCt/gTt|A12V|GENE1|x|y|T1' this gives EFFECT MISSENSE, IMPACT
	 * MODERATE, GENE GENE1 and TRID T1. An item with fewer than eight fields, or with no '(' in
	 * field 0, throws.
	 */
	private Map<String, String> parseEffect(String eff) {

		Map<String, String> retMap = new HashMap<String, String>();

		if (eff == null || eff.trim().isEmpty())
			return retMap;

		String[] strArr = eff.split("\\|");
		retMap.put("GENE", strArr[4]);
		retMap.put("TRID", strArr[7]);
		retMap.put("EFFECT", strArr[0].substring(0, strArr[0].indexOf("(")));
		retMap.put("IMPACT", strArr[0].substring(strArr[0].indexOf("(") + 1));
		retMap.put("FUNCLASS", strArr[1]);
		retMap.put("CODON", strArr[2]);
		retMap.put("AA", strArr[3]);
		return retMap;
	}

	/**
	 * Returns an empty list for null or empty input. Otherwise it drops null names, empty names
	 * and duplicates, and the result follows HashSet iteration order.
	 */
	private List<String> getUnique(String[] arr) {

		HashSet<String> hSet = new HashSet<String>();
		List<String> arr1 = new ArrayList<String>();
		if (arr == null || arr.length == 0) {
			return arr1;
		}
		for (String str2 : arr) {
			if (str2 == null || str2.isEmpty() == true)
				continue;
			hSet.add(str2);
		}
		if (hSet.isEmpty() == true) {
			return arr1;
		}

		for (String str : hSet) {
			arr1.add(str);
		}

		return arr1;
	}

	/**
	 * One StringBuffer is shared by all genes, so each gene's stored string holds the header plus
	 * the text of every gene handled before it. For genes G1 then G2, G1's entry ends with G1's
	 * sentences, and G2's entry repeats them before its own.
	 */
	private HashMap<String, List<String>> summarizeEffect(VcfEntry entry, String[] geneID,
			HashMap<String, List<String>> gfTrMap, HashMap<String, String> FuncClass, HashMap<String, String> CodonChg,
			HashMap<String, String> HgvsAAChg, HashMap<String, String> trEffMap, HashMap<String, String> trImpMap) {

		HashMap<String, List<String>> geneSummaries = new HashMap<String, List<String>>();

		StringBuffer sb = new StringBuffer();
		new PrecisStrings();

		String dbSnpId = entry.getId();
		String refstr = entry.getRef();
		String[] alts = entry.getAlts();

		// Alternate alleles are joined with no separator, so alts A and T print as 'AT'.
		StringBuffer Altall = new StringBuffer();

		for (int i = 0; i < alts.length; i++) {
			Altall.append(alts[i]);
		}

		String chrstr = entry.getChromosomeNameOri();
		int chrPos = 0;
		// The printed position is start + 1, or start + 2 when the mutation type is Deletion.
		// Start 99 prints 100, or 101 for a deletion.
		if (entry.getMutationType().equalsIgnoreCase("Deletion")) {
			chrPos = entry.getStart() + 2;
		} else
			chrPos = entry.getStart() + 1;

		if (geneID == null || geneID.length == 0) {

			return geneSummaries;
		}

		if (doNothing)
			return geneSummaries;

		sb.append("The Variant " + "(" + chrstr + ":" + chrPos + " " + refstr + ">" + Altall.toString() + ")" + " "
				+ " is detected on ");

		// With more than one gene, the text gives the gene count and then one 'It affects' or 'It
		// also affects' clause per gene that has transcripts; genes without transcripts are
		// skipped.
		if (geneID.length > 1) {

			sb.append(geneID.length + " " + "genes" + ". ");

			if (dbSnpId == null || dbSnpId.isEmpty());
			else
				sb.append(" " + "and dbSNP id is" + " " + dbSnpId + " ");
			boolean flag = true;
			for (int j = 0; j < geneID.length; j++) {

				List<String> gSum = new ArrayList<String>();

				List<String> nTranscripts = gfTrMap.get(geneID[j]);

				if (nTranscripts.isEmpty()) {
					continue;
				} else {
					if (flag) {
						sb.append("It affects" + " ");
						flag = false;
					} else
						sb.append("It also affects" + " ");

					sb.append("Transcript" + " ");

					// Transcript IDs are listed as 'T1' for one, or 'T1, T2 and T3' for three.
					if (nTranscripts.size() == 1)
						sb.append(nTranscripts.get(0));
					else {

						for (int i = 0; i < nTranscripts.size(); i++) {
							String str = nTranscripts.get(i);
							if (i == 0) {

								sb.append(str);
							} else if (i < nTranscripts.size() - 1)

								sb.append(", " + str);
							else
								sb.append(" and " + str);
						}

					}
					sb.append(" " + "of" + " " + "gene" + " " + geneID[j] + ". ");

					for (String str1 : nTranscripts) {

						StringBuffer sB = new StringBuffer();
						// Per-transcript detail is added only when both impact and effect were
						// recorded; codon and amino-acid changes follow when they are non-empty.
						if (trImpMap.containsKey(str1) && trEffMap.containsKey(str1)) {

							sB.append("The Variant " + " " + "is " + " " + trImpMap.get(str1) + " " + "in impact "
									+ " " + "and " + " " + "is " + " " + trEffMap.get(str1) + " " + "for" + " "
									+ str1 + ". ");

							if (CodonChg.containsKey(str1) && !CodonChg.get(str1).isEmpty()) {

								sB.append("This " + "results " + "in " + CodonChg.get(str1) + " ");

							}

							if (HgvsAAChg.containsKey(str1) && !HgvsAAChg.get(str1).isEmpty()) {

								sB.append("and " + HgvsAAChg.get(str1) + " ");
							}

							sb.append(sB.toString());
						}
					}

					if (geneSummaries.containsKey(geneID[j])) {
						gSum = geneSummaries.get(geneID[j]);
					}
					// Each gene's list receives the text accumulated so far, including the clauses
					// of earlier genes.
					gSum.add(sb.toString());
					geneSummaries.put(geneID[j], gSum);

				}

			}

		} else {

			List<String> gSum = new ArrayList<String>();
			sb.append("gene" + " " + geneID[0] + ". " + " ");

			if (dbSnpId == null || dbSnpId.isEmpty());
			else
				sb.append(" " + "and dbSNP id is" + " " + dbSnpId + " ");

			List<String> nTranscripts = gfTrMap.get(geneID[0]);

			// With a single gene that has no transcripts, nothing is returned, not even the header
			// sentence.
			if (nTranscripts.isEmpty())
				return geneSummaries;

			sb.append("Transcript" + " ");

			if (nTranscripts.size() == 1)
				sb.append(nTranscripts.get(0));
			else {

				for (int i = 0; i < nTranscripts.size(); i++) {
					String str = nTranscripts.get(i);
					if (i == 0) {

						sb.append(str);
					} else if (i < nTranscripts.size() - 1)

						sb.append(", " + str);
					else
						sb.append(" and " + str);
				}

			}
			sb.append(" " + "of" + " " + "gene" + " " + geneID[0] + " are affected" + ". ");

			for (String str : nTranscripts) {

				StringBuffer sB = new StringBuffer();
				if (trImpMap.containsKey(str) && trEffMap.containsKey(str)) {

					sB.append(
							"The Variant " + " " + "is " + " having " + trImpMap.get(str) + " " + "impact " + " "
									+ "and " + " " + trEffMap.get(str) + " " + "for" + " " + "Transcript"
									+ " " + str + ". ");

					if (CodonChg.containsKey(str) && !CodonChg.get(str).isEmpty()) {

						sB.append("This " + "results " + "in " + "codon change of " + CodonChg.get(str) + " ");

					}

					if (HgvsAAChg.containsKey(str) && !HgvsAAChg.get(str).isEmpty()) {

						sB.append("and " + "Amino acid change of " + HgvsAAChg.get(str) + ". " + " ");
					}

					sb.append(sB.toString());
				}
			}

			if (geneSummaries.containsKey(geneID[0])) {
				gSum = geneSummaries.get(geneID[0]);
			}

			gSum.add(sb.toString());
			geneSummaries.put(geneID[0], gSum);

		}

		return geneSummaries;

	}

	/**
	 * Joins the job folder and the relative path with the platform separator; folder 'job' and
	 * 'out.vcf' give 'job/out.vcf' on Unix-like systems.
	 */
	public String getAbsoluteFilePath(String relFilePath) {
		return params.getJobFolderPath() + java.io.File.separator + relFilePath;
	}

	/**
	 * Writes "chr_start_end_GENE=" lines from gInfo and one "chr_start_end_MUTATION=" line per
	 * summary string. allSummaries[i] must be the map for allVars.get(i); a write error is thrown,
	 * and any other failure is printed and skips only the rest of that variant.
	 */
	public void write(ArrayList<VcfEntry> allVars, Object[] allSummaries, BufferedWriter gInfoWriter)
			throws IOException {
		String gSuffix = "_GENE";
		String mSuffix = "_MUTATION";

		if (allSummaries == null || allSummaries.length == 0)
			return;

		// The loop runs over allVars. If allSummaries is shorter than the list, each extra index
		// throws ArrayIndexOutOfBoundsException, which the generic catch prints.
		for (int i = 0; i < allVars.size(); i++) {
			try {
				VcfEntry var = allVars.get(i);
				if (var == null) {
					continue;
				}
				// Chromosome 1, start 100 and end 100 give the prefix '1_100_100', written as
				// '1_100_100_GENE=' and '1_100_100_MUTATION='.
				String str1 = var.getChromosomeName() + "_" + var.getStart() + "_" + var.getEnd();
				HashMap<String, List<String>> genesSummary = (HashMap<String, List<String>>) allSummaries[i];

				for (String gID : genesSummary.keySet()) {
					if (gID != null && !gID.isEmpty() && geneInfoPresent == true && gInfo.containsKey(gID)) {
						String gInfoStr = gInfo.get(gID);

						gInfoWriter.write(str1 + gSuffix);
						gInfoWriter.write("=");
						gInfoWriter.write(gInfoStr);
						gInfoWriter.write("\n");
					}
					// Mutation lines are written for every summary string, whether or not the gene
					// file was loaded.
					for (String str : genesSummary.get(gID)) {
						gInfoWriter.write(str1 + mSuffix);
						gInfoWriter.write("=");
						gInfoWriter.write(str + "\n");
					}
				}
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Uses the same line format as the other write, but to a file this method opens and closes
	 * itself. Errors are printed rather than thrown: inside the lambdas they are caught per gene,
	 * since the lambdas cannot throw IOException, and a failure to open the file is printed and
	 * nothing is written.
	 */
	public void write(List<SummaryFileHelper> geneSummaryHelpers, String gSumFile) {
		try (BufferedWriter gInfoWriter = new BufferedWriter(new FileWriter(gSumFile))) {
			String gSuffix = "_GENE";
			String mSuffix = "_MUTATION";
			geneSummaryHelpers.stream().forEach(y -> {
				if (y == null) {

					return;
				}
				try {
					VcfEntry var = y.getEntry();

					if (var == null) {

						return;
					}
					String str1 = var.getChromosomeName() + "_" + var.getStart() + "_" + var.getEnd();

					// The summary is cast to the gene-to-sentences map; any other type throws and
					// skips only this helper.
					HashMap<String, List<String>> genesSummary = (HashMap<String, List<String>>) y.getSummary();

					genesSummary.keySet().stream().forEach(gID -> {

						try {
							if (gID != null && !gID.isEmpty() && geneInfoPresent == true && gInfo.containsKey(gID)) {
								String gInfoStr = gInfo.get(gID);

								gInfoWriter.write(str1 + gSuffix);
								gInfoWriter.write("=");
								gInfoWriter.write(gInfoStr);
								gInfoWriter.write("\n");
							}

							for (String str : genesSummary.get(gID)) {
								gInfoWriter.write(str1 + mSuffix);
								gInfoWriter.write("=");
								gInfoWriter.write(str + "\n");
							}
						} catch (Exception e3) {
							e3.printStackTrace();

						}

					});
				} catch (Exception e2) {
					e2.printStackTrace();

				}

			});
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Collects the same keys into a map instead of a file. The keys carry no gene name, so for one
	 * variant the last gene note and the last mutation string visited overwrite earlier ones, in
	 * HashMap order. Variants with identical coordinates also share keys.
	 */
	public Map<String, String> createSummaries(List<SummaryFileHelper> geneSummaryHelpers) {

		String gSuffix = "_GENE";
		String mSuffix = "_MUTATION";
		Map<String, String> idMap = new HashMap<String, String>();

		geneSummaryHelpers.forEach(y -> {
			if (y == null) {
				return;
			}

			VcfEntry var = y.getEntry();
			if (var == null) {
				return;
			}
			String str1 = var.getChromosomeName() + "_" + var.getStart() + "_" + var.getEnd();

			HashMap<String, List<String>> genesSummary = (HashMap<String, List<String>>) y.getSummary();

			genesSummary.keySet().forEach(gID -> {

				if (gID != null && !gID.isEmpty() && geneInfoPresent == true && gInfo.containsKey(gID)) {
					String gInfoStr = gInfo.get(gID);
					idMap.put(str1 + "_GENE", gInfoStr);

				}

				genesSummary.get(gID).forEach(str -> {
					idMap.put(str1 + "_MUTATION", str);

				});

			});

		});

		return idMap;

	}

	/**
	 * Returns null rather than an empty map for a null helper or entry. The same overwriting
	 * applies, so each key keeps only the last string visited.
	 */
	public Map<String, String> createSummaries(SummaryFileHelper y) {

		Map<String, String> idMap = new HashMap<String, String>();
		if (y == null) {
			return null;
		}
		VcfEntry var = y.getEntry();

		if (var == null) {
			return null;
		}
		String str1 = var.getChromosomeName() + "_" + var.getStart() + "_" + var.getEnd();

		HashMap<String, List<String>> genesSummary = (HashMap<String, List<String>>) y.getSummary();

		genesSummary.keySet().forEach(gID -> {

			if (gID != null && !gID.isEmpty() && geneInfoPresent == true && gInfo.containsKey(gID)) {
				String gInfoStr = gInfo.get(gID);
				idMap.put(str1 + "_GENE", gInfoStr);

			}

			genesSummary.get(gID).forEach(str -> {
				idMap.put(str1 + "_MUTATION", str);

			});

		});

		return idMap;

	}
}
