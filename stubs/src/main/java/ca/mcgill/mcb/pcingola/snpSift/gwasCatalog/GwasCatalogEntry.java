// Stand-in written for this project: replaces the variant library's GWAS catalogue entry.
package ca.mcgill.mcb.pcingola.snpSift.gwasCatalog;

/**
 * One line of the GWAS catalogue; only its trait is kept.
 */
public class GwasCatalogEntry {

	private final String trait;

	public GwasCatalogEntry(String trait) {
		this.trait = trait;
	}

	/**
	 * @return the trait fit for an INFO value: trimmed, ';' and '=' removed, whitespace runs
	 *         turned into '_' ("Crohn's disease" gives "Crohn's_disease"); commas stay
	 */
	public String getTraitCode() {
		return trait.trim().replace(";", "").replace("=", "").replaceAll("\\s+", "_");
	}
}
