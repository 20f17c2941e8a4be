// Stand-in written for this project: replaces the variant library's transcript, as a plain value.
package ca.mcgill.mcb.pcingola.interval;

/**
 * A transcript known by its id, e.g. "NM_000546".
 */
public class Transcript {

	private final String id;

	public Transcript(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
