package com.telvizo.genepanel.utility;

/**
 * Genome-build settings, and values that differ per build. Such a value is written
 * "hg19::valueA||hg38::valueB"; a value without "::" holds for every build.
 */
public class GenomeBuildUtil {

	public static String getDefaultGenomeBuild() {
		return Settings.get("DEFAULT_GENOME_BUILD");
	}

	/** The ANNOTATION_FOLDER_&lt;build&gt; setting. */
	public static String getAnnotationFolderPath(String build) {
		return Settings.get("ANNOTATION_FOLDER_" + build);
	}

	/**
	 * The build's part of a multi-build value (null when the build is not named); a plain value
	 * passes unchanged and null stays null.
	 */
	public static String getValueForGenomeBuild(String value, String build) {
		if (value == null || !value.contains("::"))
			return value;
		for (String part : value.split("\\|\\|")) {
			int sep = part.indexOf("::");
			if (sep >= 0 && part.substring(0, sep).trim().equals(build))
				return part.substring(sep + 2);
		}
		return null;
	}
}
