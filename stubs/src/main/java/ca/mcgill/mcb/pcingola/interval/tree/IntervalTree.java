// Stand-in written for this project: replaces the variant library's interval tree of one
// chromosome with a list sorted by start.
package ca.mcgill.mcb.pcingola.interval.tree;

import ca.mcgill.mcb.pcingola.interval.Marker;
import ca.mcgill.mcb.pcingola.interval.Markers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The markers of one chromosome, sorted by start before the first query after an add.
 */
public class IntervalTree {

	private final List<Marker> markers = new ArrayList<Marker>();
	private volatile boolean sorted = true;

	public synchronized void add(Marker marker) {
		markers.add(marker);
		sorted = false;
	}

	/**
	 * @param isStrict true: the markers overlapping the query; false: the markers containing it
	 * @return the matching markers in start order, never null
	 */
	public Markers queryForTrack(Marker query, boolean isStrict) {
		if (!sorted)
			sort();
		Markers result = new Markers();
		for (Marker marker : markers) {
			if (marker.getStart() > query.getEnd())
				break;
			boolean matches = isStrict ? marker.getEnd() >= query.getStart()
					: marker.getStart() <= query.getStart() && marker.getEnd() >= query.getEnd();
			if (matches)
				result.add(marker);
		}
		return result;
	}

	private synchronized void sort() {
		if (!sorted) {
			markers.sort(Comparator.comparingInt(Marker::getStart));
			sorted = true;
		}
	}
}
