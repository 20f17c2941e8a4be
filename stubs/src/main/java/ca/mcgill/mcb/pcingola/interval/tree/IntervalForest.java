// Stand-in written for this project: replaces the variant library's interval forest (one tree
// per chromosome).
package ca.mcgill.mcb.pcingola.interval.tree;

import ca.mcgill.mcb.pcingola.interval.Marker;
import ca.mcgill.mcb.pcingola.interval.Markers;

import java.util.HashMap;
import java.util.Map;

/**
 * One IntervalTree per chromosome; "chr1" and "1" name the same chromosome.
 */
public class IntervalForest {

	private final Map<String, IntervalTree> trees = new HashMap<String, IntervalTree>();

	/**
	 * Adds the marker to the tree of its own chromosome.
	 */
	public synchronized void add(Marker marker) {
		trees.computeIfAbsent(Marker.dropChr(marker.getChromosomeName()), k -> new IntervalTree()).add(marker);
	}

	/**
	 * @return the tree of the chromosome, an empty one when the chromosome has no marker
	 */
	public synchronized IntervalTree getTree(String chr) {
		IntervalTree tree = trees.get(Marker.dropChr(chr));
		return tree == null ? new IntervalTree() : tree;
	}

	/**
	 * @param chr the chromosome to search, null for the marker's own
	 * @param intersect true: markers overlapping the query; false: markers containing it
	 */
	public Markers query(Marker marker, String chr, boolean intersect) {
		return getTree(chr == null ? marker.getChromosomeName() : chr).queryForTrack(marker, intersect);
	}
}
