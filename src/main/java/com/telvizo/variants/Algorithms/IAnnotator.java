package com.telvizo.variants.Algorithms;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import java.io.IOException;
import java.util.List;

/**
 * All "Annotators" should adhere to this  interface
 *
 */
public interface IAnnotator 
{
	/**
	 * @return true, if connected to the database, else false.
	 */
	public  boolean isConnectedToDatabase();
	/**
	 * @return the vcfFileName
	 */
	public abstract String getVcfFileName();
	/**
	 * @param vcfFileName the vcfFileName to set
	 */
	public abstract void setVcfFileName(String vcfFileName);
	/**
	 * @return the annotationFolder
	 */
	public abstract String getAnnotationFolder();
	/**
	 * @param annotationFolder the annotationFolder to set
	 */
	public abstract void setAnnotationFolder(String annotationFolder);
	/**
	 * @return the design
	 */
	public abstract String getDesign();
	/**
	 * @param design the design to set
	 */
	public abstract void setDesign(String design);
	/**
	 * @return the selectedTrackNameForAnnotation
	 */
	public abstract String getSelectedTrackNameForAnnotation();
	/**
	 * @param selectedTrackNameForAnnotation the selectedTrackNameForAnnotation to set
	 */
	public abstract void setSelectedTrackNameForAnnotation(
			String selectedTrackNameForAnnotation);
	/**
	 * @return the selectedTrackFolderPathForAnnotation
	 */
	public abstract String getSelectedTrackFolderPathForAnnotation();
	/**
	 * @param selectedTrackFolderPathForAnnotation the selectedTrackFolderPathForAnnotation to set
	 */
	public abstract void setSelectedTrackFolderPathForAnnotation(
			String selectedTrackFolderPathForAnnotation);
	/**
	 * @return the isClinVarDatabaseToBeUsed
	 */
	public abstract boolean isClinVarDatabaseToBeUsed();
	/**
	 * @param isClinVarDatabaseToBeUsed the isClinVarDatabaseToBeUsed to set
	 */
	public abstract void setClinVarDatabaseToBeUsed(
			boolean isClinVarDatabaseToBeUsed);
	/**
	 * @return the vcfHeader
	 */
	public abstract String getVcfHeader();
	/**
	 * @param vcfHeader the vcfHeader to set
	 */
	public abstract void setVcfHeader(String vcfHeader);
	/**
	 * @return the vcfEntries
	 */
	public abstract List<VcfEntry> getVcfEntries();
	/**
	 * @param vcfEntries the vcfEntries to set
	 */
	public abstract void setVcfEntries(List<VcfEntry> vcfEntries);
	/**
	 * AbstractAnnotator starts this flag and the filesystem flag as false.
	 */
	public abstract boolean isOverwriteAnnotatedValuesFromTracks();
	public abstract boolean isAnnotateFromFilesystem() ;
	public abstract void setAnnotateFromFilesystem(boolean annotateFromFilesystem);
	public abstract void setOverwriteAnnotatedValuesFromTracks(
			boolean overwriteAnnotatedValuesFromTracks);
	public abstract String getOutputFile();
	public abstract void setOutputFile(String outputFile);
	/**
	 * In AbstractAnnotator this throws IOException when the named file does not exist. Otherwise
	 * it replaces both the entries and the header with the file's contents.
	 */
	public abstract void loadVCFFile() throws IOException;
	/**
	 * Declared to throw Exception, so any checked failure inside an implementation reaches the
	 * caller.
	 */
	public abstract void startAnnotationProcess() throws Exception;
}
