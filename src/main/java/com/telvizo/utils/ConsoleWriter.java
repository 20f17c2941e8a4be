package com.telvizo.utils;

import com.telvizo.genepanel.utility.Settings;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

/**
 * Console messages of a run: printed, and appended as a line to the file named by the
 * CONSOLE_FILE setting when it is set.
 */
public class ConsoleWriter {
	private static Logger objLogger = Logger.getLogger(ConsoleWriter.class.getName());

	public static synchronized void writeToFile(boolean isError, String message) {
		if (isError)
			System.err.println(message);
		else
			System.out.println(message);
		String consoleFile = Settings.get("CONSOLE_FILE");
		if (consoleFile == null || consoleFile.trim().isEmpty())
			return;
		try (PrintWriter out = new PrintWriter(new FileWriter(consoleFile, true))) {
			out.println(message);
		} catch (IOException e) {
			objLogger.error("Cannot write to " + consoleFile, e);
		}
	}
}
