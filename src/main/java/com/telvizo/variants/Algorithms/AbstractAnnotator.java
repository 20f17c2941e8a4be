/*
 * Base for VCF annotators that keeps the input path, loaded entries, header and output path as
 * instance state shared with subclasses, which supply startAnnotationProcess and
 * isConnectedToDatabase. loadVCFFile must run first: it parses the whole input into vcfEntries and
 * vcfHeader, which writeToVCFFile later walks. writeToVCFFile adds the INFO lines listed in
 * designVCFFields and typeFieldsToAdd to the first entry's file iterator and writes that header
 * once. It then adds TYPE and Zygosity to each entry before writing it. The static maps pair each
 * INFO ID with its description, and parseHGVS and AddPValue turn HGVS lists and qualities into
 * INFO values.
 */
package com.telvizo.variants.Algorithms;

import ca.mcgill.mcb.pcingola.fileIterator.VcfFileIterator;
import ca.mcgill.mcb.pcingola.util.GPRException;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.utility.BamUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.utils.ConsoleWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class  AbstractAnnotator  implements IAnnotator 
{
	
	
	
	/**
	 * The key of the "Mutation_cds_syntax" entry of cosmicFieldsToAdd.
	 */
	public static final int COSMIC_MUTATION_CDS_COLUMN_NO = 7;
	/**
	 * Path of the input VCF; loadVCFFile reads it and throws an IOException when BamUtil.checkFile
	 * rejects it.
	 */
	private  String vcfFileName;
	private	String annotationFolder;
	private	String design;
	private	String selectedTrackNameForAnnotation;
	private	String selectedTrackFolderPathForAnnotation;
	private	boolean	isClinVarDatabaseToBeUsed;
	private boolean overwriteAnnotatedValuesFromTracks;
	/**
	 * Starts false until a caller sets it; nothing here reads it except the getter.
	 */
	private boolean annotateFromFilesystem=false;
	/**
	 * Null until loadVCFFile or setVcfEntries fills it; writeToVCFFile iterates it, so it must be
	 * set before writing.
	 */
	private List<VcfEntry> vcfEntries=null;
	/**
	 * Header text returned by the parser at load time, kept alongside the entries.
	 */
	private String vcfHeader=null;
	private String outputFile=null;
	
	
	 private  static Logger  objLogger = Logger .getLogger(AbstractAnnotator.class.getName());
	/**
	 * Each value is {INFO ID, description}; addHeader turns every value into one ##INFO line and
	 * never reads the integer keys. Because this is a HashMap, the lines come out in hash order,
	 * not key order.
	 */
	public final static Map<Integer,String[]> designVCFFields= new HashMap<Integer, String[]>();
	static
	{
		designVCFFields.put(4, new String[]{"PUBMED_CITATIONS","Citations in Pubmed"});
		designVCFFields.put(5, new String[]{"CLINICAL_SIGNIFICANCE","Clinical Significance in NCBI"});
		designVCFFields.put(6, new String[]{"ALLELE_ORIGIN","Allele Origin in NCBI"});
		designVCFFields.put(7, new String[]{"GLOBAL_MAF","Global Minor Allele  freq. NCBI"});
		designVCFFields.put(8, new String[]{"HGVS","HGVS genomic ID, HGVS coding DNA ID and HGVS protein IDs"});
		designVCFFields.put(9, new String[]{"pValue","pValue"});
	}
	/**
	 * Maps INFO ID to description; addHeader writes one ##INFO line per key. Putting an ID again
	 * replaces its value, so each ID reaches the header once.
	 */
	protected final static Map<String,String> typeFieldsToAdd =new HashMap<String,String>();
	/**
	 * Values follow the designVCFFields layout: index 0 is the INFO ID and index 1 its
	 * description.
	 */
	protected final static Map<Integer,String[]> clinicalFieldsToAdd =new HashMap<Integer,String[]>();
	protected final static Map<Integer,String[]> cosmicFieldsToAdd =new HashMap<Integer,String[]>();
	protected final static Map<Integer,String[]> refSeqFieldsToAdd =new HashMap<Integer,String[]>();
	
	static
	{
		typeFieldsToAdd.put("TYPE","variant is of type");
		typeFieldsToAdd.put("Zygosity","variant is of HET/HOM");
		clinicalFieldsToAdd.put(10,new String[]{"Variant_Type_(NCBI)","Variant Type in NCBI "});
		clinicalFieldsToAdd.put(14,new String[]{"Functional_Class","Functional Class NCBI"});
		clinicalFieldsToAdd.put(21,new String[]{"ALLELE_Freqs","Allele frequencies in NCBI"});
		clinicalFieldsToAdd.put(22,new String[]{"Clinical(NCBI)","Clinical Assocuation in NCBI "});
		clinicalFieldsToAdd.put(23,new String[]{"Evidence1","OMIM/LSDB  "});
		clinicalFieldsToAdd.put(24,new String[]{"Evidence2","LSDB  "});
		typeFieldsToAdd.put("NCBI_TYPE","variant is of type(NCBI)");
		typeFieldsToAdd.put("FunctionalClass_NCBI","variant is of Functional class(NCBI)");
		typeFieldsToAdd.put("AlleleFrequencies_dbSNP","allele frequencies");
		typeFieldsToAdd.put("ClinicalAssoc_NCBI","Assocoation (NCBI) ");
		typeFieldsToAdd.put("OMIM_Evidence","OMIM Evidence ");
		typeFieldsToAdd.put("LSDB_Evidence","LSDB Evidence ");
		
		
		cosmicFieldsToAdd.put(6,new String[]{"Mutation_Description(COSMIC)","Variant Type in COSMIC "});
		cosmicFieldsToAdd.put(COSMIC_MUTATION_CDS_COLUMN_NO,new String[]{"Mutation_cds_syntax","mutation Syntax (CDS) "});
		
		cosmicFieldsToAdd.put(8,new String[]{"Mutation_AA_syntax","mutation Syntax (AA)"});
		cosmicFieldsToAdd.put(14,new String[]{"Tumour_Site_(cosmic)","Tumour Site (cosmic) "});
		cosmicFieldsToAdd.put(17,new String[]{"Frequency_(cosmic)","Frequency (cosmic)  "});
		cosmicFieldsToAdd.put(18,new String[]{"HGVS_Syntax(COSMIC)","HGVS Syntax(COSMIC)  "});
		typeFieldsToAdd.put("Cosmic_description","Variant Type in COSMIC");
		typeFieldsToAdd.put("CDS_change","Mutation cds syntax(cosmic)");
		typeFieldsToAdd.put("AA_change_(Cosmic)","AA change (Cosmic) ");
		typeFieldsToAdd.put("Tumour_Site_(cosmic)","Tumour Site (cosmic) ");
		typeFieldsToAdd.put("Percent_samples_tested_(COSMIC)","Percent samples tested (COSMIC) ");
		typeFieldsToAdd.put("HGVS_Syntax(COSMIC)","HGVS Syntax (COSMIC) ");
		refSeqFieldsToAdd.put(12,new String[]{"OMIM_ID","OMIM Gene "});
		refSeqFieldsToAdd.put(7,new String[]{"Gene_Description"," Gene Description "});
		// Same keys and values as the puts above, so these two lines leave the map as it was.
		typeFieldsToAdd.put("Cosmic_description","Variant Type in COSMIC");
		typeFieldsToAdd.put("CDS_change","Mutation cds syntax(cosmic)");
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#getVcfFileName()
	 */
	public String getVcfFileName() {
		return vcfFileName;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#setVcfFileName(java.lang.String)
	 */
	public void setVcfFileName(String vcfFileName) {
		this.vcfFileName = vcfFileName;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#getAnnotationFolder()
	 */
	public String getAnnotationFolder() {
		return annotationFolder;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#setAnnotationFolder(java.lang.String)
	 */
	public void setAnnotationFolder(String annotationFolder) {
		this.annotationFolder = annotationFolder;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#getDesign()
	 */
	public String getDesign() {
		return design;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#setDesign(java.lang.String)
	 */
	public void setDesign(String design) {
		this.design = design;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#getSelectedTrackNameForAnnotation()
	 */
	public String getSelectedTrackNameForAnnotation() {
		return selectedTrackNameForAnnotation;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#setSelectedTrackNameForAnnotation(java.lang.String)
	 */
	public void setSelectedTrackNameForAnnotation(
			String selectedTrackNameForAnnotation) {
		this.selectedTrackNameForAnnotation = selectedTrackNameForAnnotation;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#getSelectedTrackFolderPathForAnnotation()
	 */
	public String getSelectedTrackFolderPathForAnnotation() {
		return selectedTrackFolderPathForAnnotation;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#setSelectedTrackFolderPathForAnnotation(java.lang.String)
	 */
	public void setSelectedTrackFolderPathForAnnotation(
			String selectedTrackFolderPathForAnnotation) {
		this.selectedTrackFolderPathForAnnotation = selectedTrackFolderPathForAnnotation;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#isClinVarDatabaseToBeUsed()
	 */
	public boolean isClinVarDatabaseToBeUsed() {
		return isClinVarDatabaseToBeUsed;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#setClinVarDatabaseToBeUsed(boolean)
	 */
	public void setClinVarDatabaseToBeUsed(boolean isClinVarDatabaseToBeUsed) {
		this.isClinVarDatabaseToBeUsed = isClinVarDatabaseToBeUsed;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#getVcfHeader()
	 */
	public String getVcfHeader() {
		return vcfHeader;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#setVcfHeader(java.lang.String)
	 */
	public void setVcfHeader(String vcfHeader) {
		this.vcfHeader = vcfHeader;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#getVcfEntries()
	 */
	public List<VcfEntry> getVcfEntries() {
		return vcfEntries;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#setVcfEntries(java.util.List)
	 */
	public void setVcfEntries(List<VcfEntry> vcfEntries) {
		this.vcfEntries = vcfEntries;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#getOutputFile()
	 */
	public String getOutputFile() {
		return outputFile;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#setOutputFile(java.lang.String)
	 */
	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}
	
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#isAnnotateFromFilesystem()
	 */
	@Override
	public boolean isAnnotateFromFilesystem() {
		return annotateFromFilesystem;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#setAnnotateFromFilesystem(boolean)
	 */
	@Override
	public void setAnnotateFromFilesystem(boolean annotateFromFilesystem) {
		this.annotateFromFilesystem = annotateFromFilesystem;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#loadVCFFile()
	 */
	@Override
	public void loadVCFFile() throws IOException
	{
		// On rejection, the user message, the log entry and the thrown IOException all happen
		// before any parsing, leaving entries and header unchanged.
		if(!BamUtil.checkFile(vcfFileName))
		{
			ConsoleWriter.writeToFile(true,Messages.getMessage(150982));
			objLogger.error("the input VCF"+this.vcfFileName+" does not exist",new Exception("the input VCF"+this.vcfFileName+" does not exist"));
			throw new IOException("the input VCF"+this.vcfFileName+" does not exist");
		}
		else
		{
		    // load() reads every record into memory; each entry can return its file iterator,
		    // which writeToVCFFile later uses to build the header.
		    VcfFileIterator vcfParser = new VcfFileIterator(this.vcfFileName); 
		    List<VcfEntry> vcfEntries = vcfParser.load();
		    String header = vcfParser.getHeader();
		    setVcfEntries(vcfEntries);
		    setVcfHeader(header);
		}
	}
	/**
	 * Checks for an existing annotated vcf file next to outputFile2 and merges its
	 * ids, info fields and missing header lines into the given entries.
	 */
	private void mergeVCFWithNCBI(String outputFile2, List<VcfEntry> entries, String vcfHeader) 
	{
		// The siblings of outputFile2 are listed, so the path needs a directory part;
		// getParentFile gives null for a bare file name.
		File temp = new File(outputFile2);
		File[] listFiles = temp.getParentFile().listFiles(new FilenameFilter() 
		{
			@Override
			public boolean accept(File dir, String name) 
			{
				if(name.endsWith("_annotated.vcf"))
					return true;
				else
					return false;
			}
		});
		// Only the first match in listFiles order is used, and listFiles gives no fixed order, so
		// with several *_annotated.vcf files the choice is not fixed.
		if(listFiles != null && listFiles.length >= 1)
		{
	        	String absolutePath = listFiles[0].getAbsolutePath();
	        	VcfFileIterator vcfParser = new VcfFileIterator(absolutePath);
	        	String header = vcfParser.getHeader();
	        	// Header lines are added through the first entry's file iterator, so entries must
	        	// not be empty. A line is added only if it does not occur as a substring of
	        	// vcfHeader, which keeps lines already present from being doubled.
	        	if(header != null && entries.size() > 0 && entries.get(0)!= null)
	        	{
		        	String[] split = header.split("\n");
		        	if(split != null)
		        	{
		        		for (int i = 0 ; i < split.length; i++) 
		        		{
		        			if(!vcfHeader.contains(split[i]))
		        			{
		        				entries.get(0).getVcfFileIterator().addHeader(split[i]);
		        			}
						}
		        	}
	        	}
	        	
	        	List<VcfEntry> existingEntries = vcfParser.load();
	        	Iterator<VcfEntry> iterator = existingEntries.iterator();
				// Keyed by chromosome:start-end, e.g. "chr1:100-100"; if the existing file repeats
				// a position, the later record replaces the earlier one.
				HashMap<String, VcfEntry> vcfMap = new HashMap<String, VcfEntry>();
				while (iterator.hasNext()) 
				{
					VcfEntry vcfEntry = iterator.next();
					vcfMap.put(vcfEntry.getChromosomeName()+":"+vcfEntry.getStart()+"-"+vcfEntry.getEnd(), vcfEntry);
				}
				Iterator<VcfEntry> iterator2 = entries.iterator();
				while (iterator2.hasNext()) 
				{
					VcfEntry nextVcf = iterator2.next();
					VcfEntry vcfEntry = vcfMap.get(nextVcf.getChromosomeName()+":"+nextVcf.getStart()+"-"+nextVcf.getEnd());
					// Entries with no record at the same position stay as they are; matched ones
					// take the existing ID and every INFO key-value pair.
					if(vcfEntry != null)
					{
						HashMap<String, String> info = vcfEntry.getInfo();
						nextVcf.setId(vcfEntry.getId());
						Set<String> keySet = info.keySet();
						Iterator<String> iterator3 = keySet.iterator();
						while (iterator3.hasNext()) 
						{
							String key = iterator3.next();
							// A failing key only prints its stack trace; the remaining keys are
							// still copied.
							try 
							{
								nextVcf.updateInfo(key, info.get(key));
							} catch (GPRException e) 
							{
								e.printStackTrace();
							}
						}
					}
				}
		}
	}
	
	/**
	 * Needs loadVCFFile or setVcfEntries first, since it iterates getVcfEntries(). The file is
	 * created or truncated, and with no entries it stays empty, because the header is written only
	 * together with the first entry.
	 */
	protected void writeToVCFFile(String outPutFile) throws IOException
	{
		
		BufferedWriter writer = new BufferedWriter(new FileWriter(outPutFile));
		Iterator<VcfEntry> iterator = getVcfEntries().iterator();
		boolean flag=true;
		
		while(iterator.hasNext())
		{
			VcfEntry vcfEntry = iterator.next();
			// flag makes the header go out once, taken from the first entry's iterator after
			// addHeader has added the INFO definitions for TYPE, Zygosity and the other fields.
			if(flag)
			{
				VcfFileIterator vcfFileIterator = vcfEntry.getVcfFileIterator();
				addHeader(vcfFileIterator);
				writer.write(vcfFileIterator.getHeader());
				writer.write("\n");
				flag=false;
			}
			if(vcfEntry.getChangeType()!=null)//set the TYPE attribute
			{
				vcfEntry.addInfo("TYPE",vcfEntry.getChangeType().toString());
			}
			// A null result adds no Zygosity key; true writes HET and false writes HOM.
			Boolean calcHeteroMultiAllele = vcfEntry.calcHeteroMultiAllele();//set zygosity
			if(calcHeteroMultiAllele!=null)
			{
				vcfEntry.addInfo("Zygosity",calcHeteroMultiAllele?"HET":"HOM");
			}
			 String write = vcfEntry.toString()+"\n";
			 // Each record line is also echoed to standard output before being written to the
			 // file.
			 System.out.println(write);
		     writer.write(write);
		}
		writer.close();
	}
	protected void addHeader(VcfFileIterator vcfFileIterator) 
	{
		// Every ##INFO line declares Number=A and Type=String; the {"pValue","pValue"} entry
		// becomes ##INFO=<ID=pValue,Number=A,Type=String,Description="pValue">.
		Iterator<Integer> iterator = designVCFFields.keySet().iterator();
		while(iterator.hasNext())
		{
			String[] objectList = designVCFFields.get(iterator.next());
			String headerLine="##INFO=<ID="+objectList[0]+",Number=A,Type=String,Description=\""+objectList[1]+"\">";
			 vcfFileIterator.addHeader(headerLine);
		}
		Iterator<String> iterator2 = typeFieldsToAdd.keySet().iterator();
		while(iterator2.hasNext())
		{
			String infoId = iterator2.next();
			String headerLine="##INFO=<ID="+infoId+",Number=A,Type=String,Description=\""+typeFieldsToAdd.get(infoId)+"\">";
			 vcfFileIterator.addHeader(headerLine);
		}
		
	}
	/**
	 * @param vcfEntry 
	 * @return the p-value derived from the entry's quality
	 */
	protected String AddPValue(VcfEntry vcfEntry)
	{
		// Treats quality as a Phred score, p = 10^(-Q/10): quality 30 gives 10^-3, about 0.001,
		// and quality 0 gives 1.0.
		return Double.toString(Math.pow(10,-1*vcfEntry.getQuality()/10));
	}
	/**
	 * @param string comma separated HGVS ids
	 * @return "genomic,codingDna,proteinChanges"
	 */
	protected String parseHGVS(String string) 
	{
		// Each comma-separated ID is sorted by its :g., :c. or :p. marker. Only the first genomic
		// and first coding ID are kept, every protein ID is appended with '|', and any ID
		// containing del or ins becomes the word indel.
		String[] split = string.split(",");
		String codingDna=""; //considering the first one, ignoring rest
		String genomic="";
		String proteinChange="";
		if(split!=null && split.length>0)
		{
			for(int k=0;k<split.length;k++)
			{
				String split2 = split[k];
				// A :g. ID seen after the first one is not stored as genomic; it falls through to
				// the :c. and :p. checks.
				if((split2.indexOf(":g.")!=-1) && genomic.isEmpty()){ genomic=split2;if(split2.indexOf("del")!=-1||split2.indexOf("ins")!=-1)split2="indel";genomic=split2;}
				else if(split2.indexOf(":c.")!=-1&& codingDna.isEmpty()) {codingDna=split2;if(split2.indexOf("del")!=-1||split2.indexOf("ins")!=-1
						){split2="indel";}codingDna=split2;}
				else if(split2.indexOf(":p.")!=-1) 
				{ 
					if(!proteinChange.isEmpty())proteinChange+="|"; 
					// An '=' in a protein ID becomes '~', so p.Lys17= turns into p.Lys17~.
					if(split2.indexOf("=")!=-1)split2=split2.replaceAll("=", "~");
					if(split2.indexOf("del")!=-1||split2.indexOf("ins")!=-1)split2="indel";
					
					proteinChange+=split2;
					
					
				}
			}
		}
		// Always three comma-separated parts, empty where nothing matched:
		// "NC_1:g.100A>G,NM_1:c.50del,NP_1:p.Lys17=" gives "NC_1:g.100A>G,indel,NP_1:p.Lys17~",
		// and an empty input gives ",,".
		return genomic+","+codingDna+","+proteinChange;
	}

	@Override
	public boolean isOverwriteAnnotatedValuesFromTracks() {
		return overwriteAnnotatedValuesFromTracks;
	}
	/* (non-Javadoc)
	 * @see com.telvizo.variants.Algorithms.IAnnotator#setOverwriteAnnotatedValuesFromTracks(boolean)
	 */
	@Override
	public void setOverwriteAnnotatedValuesFromTracks(boolean overwriteAnnotatedValuesFromTracks) {
		this.overwriteAnnotatedValuesFromTracks = overwriteAnnotatedValuesFromTracks;
	}
	
	

	
}
