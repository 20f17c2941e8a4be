// Stand-in written for this project: replaces the variant library's reader of markers from a
// tab-separated file (BED and the like).
package ca.mcgill.mcb.pcingola.fileIterator;

import ca.mcgill.mcb.pcingola.interval.GenericMarker;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads one GenericMarker per tab-separated line. The file holds BED positions (0-based start,
 * exclusive end); a marker gets start = start column and end = end column - 1. Lines starting
 * with "#", lines too short for the chromosome, start and end columns and lines whose start or
 * end is not a number are skipped. The id is the idCol value (null when the line is shorter).
 */
public class GenericMarkerFileIterator implements Iterable<GenericMarker> {

	private final String fileName;
	private final int chrCol, startCol, endCol, idCol;

	public GenericMarkerFileIterator(String fileName, int chrCol, int startCol, int endCol, int idCol) {
		this.fileName = fileName;
		this.chrCol = chrCol;
		this.startCol = startCol;
		this.endCol = endCol;
		this.idCol = idCol;
	}

	/**
	 * Reads the whole file.
	 * @throws UncheckedIOException when the file cannot be read
	 */
	@Override
	public Iterator<GenericMarker> iterator() {
		List<GenericMarker> markers = new ArrayList<GenericMarker>();
		int needed = Math.max(chrCol, Math.max(startCol, endCol));
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] columns = line.split("\t");
				if (line.startsWith("#") || columns.length <= needed)
					continue;
				try {
					int start = Integer.parseInt(columns[startCol].trim());
					int end = Integer.parseInt(columns[endCol].trim()) - 1;
					String id = idCol < columns.length ? columns[idCol] : null;
					markers.add(new GenericMarker(columns[chrCol].trim(), start, end, id, line));
				} catch (NumberFormatException e) {
					// not a data line
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return markers.iterator();
	}
}
