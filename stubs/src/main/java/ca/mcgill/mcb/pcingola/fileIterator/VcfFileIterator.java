// Stand-in written for this project: replaces the variant library's VCF file reader.
package ca.mcgill.mcb.pcingola.fileIterator;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads a plain-text VCF file once, on the first call of load, getHeader, addHeader or iterator:
 * the lines starting with "#" make the header, every other non-empty line one VcfEntry.
 * An unreadable file throws UncheckedIOException.
 */
public class VcfFileIterator implements Iterable<VcfEntry> {

	private final String fileName;
	private List<String> headerLines;
	private List<VcfEntry> entries;

	public VcfFileIterator(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the entries in file order (the same list on every call)
	 */
	public synchronized List<VcfEntry> load() {
		if (entries == null)
			read();
		return entries;
	}

	/**
	 * @return the header lines joined by "\n", without a trailing newline
	 */
	public synchronized String getHeader() {
		load();
		return String.join("\n", headerLines);
	}

	/**
	 * Puts a "##" line just before the "#CHROM" line (at the end when there is none). A line
	 * already in the header, or one not starting with "##", is not added.
	 */
	public synchronized void addHeader(String line) {
		load();
		if (line == null || !line.startsWith("##") || headerLines.contains(line))
			return;
		int index = headerLines.size();
		for (int i = 0; i < headerLines.size(); i++) {
			if (headerLines.get(i).startsWith("#CHROM")) {
				index = i;
				break;
			}
		}
		headerLines.add(index, line);
	}

	@Override
	public Iterator<VcfEntry> iterator() {
		return load().iterator();
	}

	private void read() {
		List<String> header = new ArrayList<String>();
		List<VcfEntry> list = new ArrayList<VcfEntry>();
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#"))
					header.add(line);
				else if (!line.trim().isEmpty())
					list.add(new VcfEntry(this, line));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		headerLines = header;
		entries = list;
	}
}
