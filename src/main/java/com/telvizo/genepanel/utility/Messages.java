package com.telvizo.genepanel.utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Numbered texts from the catalogue resource /config/messages.properties (key = number). Patterns
 * for applyPattern follow java.text.MessageFormat.
 */
public class Messages {
	private static Logger objLogger = Logger.getLogger(Messages.class.getName());
	private static Properties catalogue;

	/** The text of the number, or "Message &lt;n&gt;" when the catalogue lacks it. */
	public static String getMessage(int number) {
		String text = load().getProperty(String.valueOf(number));
		return text != null ? text : "Message " + number;
	}

	public static String applyPattern(int number, Object[] arguments) {
		return MessageFormat.format(getMessage(number), arguments);
	}

	private static synchronized Properties load() {
		if (catalogue == null) {
			catalogue = new Properties();
			try (InputStream in = Messages.class.getResourceAsStream("/config/messages.properties")) {
				if (in != null)
					catalogue.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (IOException e) {
				objLogger.error("Cannot read the message catalogue", e);
			}
		}
		return catalogue;
	}
}
