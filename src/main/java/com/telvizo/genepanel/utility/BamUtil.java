package com.telvizo.genepanel.utility;

import java.io.File;

/**
 * File checks.
 */
public class BamUtil {

	/** True when the path names an existing regular file. */
	public static boolean checkFile(String path) {
		return path != null && !path.isEmpty() && new File(path).isFile();
	}
}
