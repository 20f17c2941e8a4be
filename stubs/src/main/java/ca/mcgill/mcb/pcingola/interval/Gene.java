// Stand-in written for this project: replaces the variant library's gene, as a plain value.
package ca.mcgill.mcb.pcingola.interval;

/**
 * A gene known by its name.
 */
public class Gene {

	private final String geneName;

	public Gene(String geneName) {
		this.geneName = geneName;
	}

	public String getGeneName() {
		return geneName;
	}
}
