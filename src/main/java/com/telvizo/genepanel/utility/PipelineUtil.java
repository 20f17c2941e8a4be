package com.telvizo.genepanel.utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Text helpers of the analysis pipeline. The category map string is
 * "name1=item,item,...;name2=item,...": entries split at unescaped ';', name and value at the
 * first unescaped '=', items at unescaped ','; a backslash escapes the next character, so an
 * item writes ',' ';' and '\' as "\," "\;" and "\\".
 */
public class PipelineUtil {

	public static boolean isContainsDigit(String text) {
		return text != null && text.chars().anyMatch(Character::isDigit);
	}

	/** True when the text holds anything other than letters, digits, '_', '-' and '*'. */
	public static boolean checkSpecialCharsInName(String text) {
		return text != null && !text.matches("[A-Za-z0-9_*-]*");
	}

	/** Splits at unescaped ','; escapes are removed and items trimmed. Null gives an empty list. */
	public static ArrayList<String> convertStringToList(String text) {
		ArrayList<String> list = new ArrayList<String>();
		if (text == null || text.trim().isEmpty())
			return list;
		for (String item : splitUnescaped(text, ','))
			list.add(unescape(item).trim());
		return list;
	}

	/** Splits at the separator text; items are trimmed and empty ones dropped. */
	public static ArrayList<String> convertStringToList(String text, String separator) {
		ArrayList<String> list = new ArrayList<String>();
		if (text == null)
			return list;
		for (String item : text.split(java.util.regex.Pattern.quote(separator))) {
			if (!item.trim().isEmpty())
				list.add(item.trim());
		}
		return list;
	}

	/**
	 * The category map string as a map in its order: names unescaped and trimmed, values trimmed
	 * with their escapes kept for convertStringToList. An entry without '=' maps to "".
	 */
	public static Map<String, String> convertStringToMap(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text == null)
			return map;
		for (String entry : splitUnescaped(text, ';')) {
			if (entry.trim().isEmpty())
				continue;
			List<String> keyValue = splitUnescaped(entry, '=');
			String key = unescape(keyValue.get(0)).trim();
			String value = keyValue.size() > 1 ? entry.substring(keyValue.get(0).length() + 1).trim() : "";
			map.put(key, value);
		}
		return map;
	}

	/** The CATEGORY_NAMES setting split at ','. */
	public static String[] getCategoryNames() {
		String names = Settings.get("CATEGORY_NAMES");
		if (names == null || names.trim().isEmpty())
			return new String[0];
		return names.trim().split("\\s*,\\s*");
	}

	/** Splits at each separator not preceded by an escaping backslash; escapes are kept. */
	private static List<String> splitUnescaped(String text, char separator) {
		List<String> parts = new ArrayList<String>();
		StringBuilder part = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				part.append(c).append(text.charAt(++i));
			} else if (c == separator) {
				parts.add(part.toString());
				part.setLength(0);
			} else {
				part.append(c);
			}
		}
		parts.add(part.toString());
		return parts;
	}

	private static String unescape(String text) {
		StringBuilder plain = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length())
				c = text.charAt(++i);
			plain.append(c);
		}
		return plain.toString();
	}
}
