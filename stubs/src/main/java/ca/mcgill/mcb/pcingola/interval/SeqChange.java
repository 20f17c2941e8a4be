// Stand-in written for this project: replaces the variant library's sequence change; only its
// change kinds are used.
package ca.mcgill.mcb.pcingola.interval;

/**
 * Holds the kinds of change a REF/ALT pair can make.
 */
public class SeqChange {

	/** Single base, several bases of equal length, insertion, deletion, anything else. */
	public enum ChangeType {
		SNP, MNP, INS, DEL, MIXED
	}
}
