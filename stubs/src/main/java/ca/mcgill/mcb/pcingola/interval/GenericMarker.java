// Stand-in written for this project: replaces the variant library's marker read from a
// tab-separated file, keeping its whole line.
package ca.mcgill.mcb.pcingola.interval;

/**
 * A marker read from one line of a tab-separated file.
 */
public class GenericMarker extends Marker {

	private final String line;

	public GenericMarker(String chromosome, int start, int end, String id, String line) {
		super(null, start, end, 1, id);
		this.chromosome = chromosome;
		this.line = line;
	}

	/**
	 * @return the whole file line the marker was read from
	 */
	public String getLine() {
		return line;
	}
}
