// Stand-in written for this project: replaces the variant library's genome; the callers only
// hand it to SnpEffectPredictor, so it holds nothing.
package ca.mcgill.mcb.pcingola.interval;

/**
 * The genome the markers belong to (no content in this stand-in).
 */
public class Genome {
}
