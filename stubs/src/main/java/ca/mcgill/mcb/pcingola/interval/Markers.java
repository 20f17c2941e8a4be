// Stand-in written for this project: replaces the variant library's marker collection.
package ca.mcgill.mcb.pcingola.interval;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of markers, as a query returns them.
 */
public class Markers implements Iterable<Marker> {

	private final List<Marker> markers = new ArrayList<Marker>();

	public void add(Marker marker) {
		markers.add(marker);
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public int size() {
		return markers.size();
	}

	public boolean isEmpty() {
		return markers.isEmpty();
	}

	@Override
	public Iterator<Marker> iterator() {
		return markers.iterator();
	}
}
