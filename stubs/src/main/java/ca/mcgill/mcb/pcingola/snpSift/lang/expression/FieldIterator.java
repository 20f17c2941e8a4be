// Stand-in written for this project: replaces the variant library's iterator over the passes
// of a filter condition.
package ca.mcgill.mcb.pcingola.snpSift.lang.expression;

import java.util.NoSuchElementException;

/**
 * Walks the passes a condition is evaluated in. In this stand-in a comparison on EFF[*] already
 * looks at every item itself, so there is a single pass: type 0 (neither "any" -1 nor "all" -2)
 * and nothing after the first pass.
 */
public class FieldIterator {

	private static final int PASSES = 1;

	private int pass;

	/**
	 * Goes back to the first pass.
	 */
	public void reset() {
		pass = 0;
	}

	/**
	 * @return how the passes combine: -1 any, -2 all, 0 a single pass
	 */
	public int getType() {
		return 0;
	}

	public boolean hasNext() {
		return pass + 1 < PASSES;
	}

	/**
	 * @return the number of the next pass
	 */
	public int next() {
		if (!hasNext())
			throw new NoSuchElementException();
		return ++pass;
	}
}
