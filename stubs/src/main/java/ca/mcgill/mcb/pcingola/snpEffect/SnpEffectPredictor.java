// Stand-in written for this project: replaces the variant library's effect predictor; only its
// interval look-ups are kept.
package ca.mcgill.mcb.pcingola.snpEffect;

import ca.mcgill.mcb.pcingola.interval.Genome;
import ca.mcgill.mcb.pcingola.interval.Marker;
import ca.mcgill.mcb.pcingola.interval.Markers;
import ca.mcgill.mcb.pcingola.interval.tree.IntervalForest;

/**
 * Holds markers by chromosome and finds those overlapping or containing a query.
 */
public class SnpEffectPredictor {

	private final IntervalForest intervalForest = new IntervalForest();

	/**
	 * @param genome accepted for the callers; the markers come from add
	 */
	public SnpEffectPredictor(Genome genome) {
	}

	public void add(Marker marker) {
		intervalForest.add(marker);
	}

	public IntervalForest getIntervalForest() {
		return intervalForest;
	}

	/**
	 * @return the markers overlapping the query on its chromosome
	 */
	public Markers intersects(Marker marker) {
		return intervalForest.query(marker, null, true);
	}

	/**
	 * @return the markers overlapping the query on its chromosome (same as intersects)
	 */
	public Markers intersectsForTrack(Marker marker) {
		return intervalForest.query(marker, null, true);
	}

	/**
	 * @return the markers containing the query on its chromosome
	 */
	public Markers encompass(Marker marker) {
		return intervalForest.query(marker, null, false);
	}
}
