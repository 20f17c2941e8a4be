// Stand-in written for this project: replaces the variant library's predicted effect, as a plain
// value a caller builds (no effect prediction here).
package ca.mcgill.mcb.pcingola.snpEffect;

import ca.mcgill.mcb.pcingola.interval.Gene;
import ca.mcgill.mcb.pcingola.interval.Transcript;

/**
 * One effect of a variant on a transcript.
 */
public class ChangeEffect {

	/** Functional class of a coding change. */
	public enum FunctionalClass {
		NONE, SILENT, MISSENSE, NONSENSE
	}

	private final Gene gene;
	private final Transcript transcript;
	private final String effectType;
	private final String effectImpact;
	private final FunctionalClass functionalClass;
	private final String codonChange;
	private final String aaChangeHgvs;

	/**
	 * @param effectType e.g. "NON_SYNONYMOUS_CODING"; effectImpact e.g. "MODERATE"; codonChange e.g. "gGt/gAt";
	 *            aaChangeHgvs e.g. "p.Gly12Asp"
	 */
	public ChangeEffect(Gene gene, Transcript transcript, String effectType, String effectImpact,
			FunctionalClass functionalClass, String codonChange, String aaChangeHgvs) {
		this.gene = gene;
		this.transcript = transcript;
		this.effectType = effectType;
		this.effectImpact = effectImpact;
		this.functionalClass = functionalClass;
		this.codonChange = codonChange;
		this.aaChangeHgvs = aaChangeHgvs;
	}

	public Gene getGene() {
		return gene;
	}

	public Transcript getTranscript() {
		return transcript;
	}

	public String getEffectType() {
		return effectType;
	}

	public String getEffectImpact() {
		return effectImpact;
	}

	public FunctionalClass getFunctionalClass() {
		return functionalClass;
	}

	public String getCodonChange() {
		return codonChange;
	}

	public String getAaChangeHgvs() {
		return aaChangeHgvs;
	}
}
