/*
 * Stand-in for the outside library se.lypson.common, which no registry serves: only the
 * members this program calls, written from its callers.
 */
package se.lypson.common;

public class StandardComparators {

	public static IComparator getIntegerComparator() {
		return new IComparator() {
			public int compare(Object first, Object second) {
				return ((Integer) first).compareTo((Integer) second);
			}
		};
	}
}
