// Stand-in written for this project: replaces the variant library's GWAS catalogue reader.
package ca.mcgill.mcb.pcingola.snpSift.gwasCatalog;

import ca.mcgill.mcb.pcingola.interval.Marker;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The UCSC gwasCatalog table, tab-separated: column 1 chrom, 2 chromStart (0-based), ...,
 * 10 trait. Lines starting with "#", with fewer than 11 columns or a start that is not a number
 * are skipped. An unreadable file throws UncheckedIOException.
 */
public class GwasCatalog {

	private final Map<String, List<GwasCatalogEntry>> entries = new HashMap<String, List<GwasCatalogEntry>>();

	public GwasCatalog(String fileName) {
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] columns = line.split("\t");
				if (line.startsWith("#") || columns.length < 11)
					continue;
				try {
					int start = Integer.parseInt(columns[2].trim());
					entries.computeIfAbsent(key(columns[1], start), k -> new ArrayList<GwasCatalogEntry>())
							.add(new GwasCatalogEntry(columns[10]));
				} catch (NumberFormatException e) {
					// not a data line
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String key(String chr, int start) {
		return Marker.dropChr(chr.trim()) + ":" + start;
	}

	/**
	 * @param chr chromosome, with or without "chr"
	 * @param start 0-based position (chromStart)
	 * @return the entries at that position, in file order; empty when none
	 */
	public List<GwasCatalogEntry> get(String chr, int start) {
		List<GwasCatalogEntry> list = entries.get(key(chr, start));
		return list == null ? Collections.<GwasCatalogEntry>emptyList() : list;
	}
}
