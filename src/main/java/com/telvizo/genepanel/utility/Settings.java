package com.telvizo.genepanel.utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Program settings from the resource /config/settings.properties; a Java system property of the
 * same name overrides each. Keys: GENOME_BUILDS, DEFAULT_GENOME_BUILD, ANNOTATION_FOLDER_&lt;build&gt;,
 * CATEGORY_NAMES, DATABASE_URL, USER_DOMAIN, CONSOLE_FILE.
 */
public class Settings {
	private static Logger objLogger = Logger.getLogger(Settings.class.getName());
	private static Properties properties;

	public static String get(String key) {
		String value = System.getProperty(key);
		return value != null ? value : load().getProperty(key);
	}

	private static synchronized Properties load() {
		if (properties == null) {
			properties = new Properties();
			try (InputStream in = Settings.class.getResourceAsStream("/config/settings.properties")) {
				if (in != null)
					properties.load(in);
			} catch (IOException e) {
				objLogger.error("Cannot read settings", e);
			}
		}
		return properties;
	}
}
