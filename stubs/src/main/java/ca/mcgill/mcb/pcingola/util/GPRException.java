// Stand-in written for this project: replaces the variant library's checked exception
// (thrown by VcfEntry.updateInfo).
package ca.mcgill.mcb.pcingola.util;

/**
 * Checked exception of the stand-in library.
 */
public class GPRException extends Exception {

	private static final long serialVersionUID = 1L;

	public GPRException(String message) {
		super(message);
	}
}
