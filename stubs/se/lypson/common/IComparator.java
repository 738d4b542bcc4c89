/*
 * Stand-in for the outside library se.lypson.common, which no registry serves: only the
 * members this program calls, written from its callers.
 */
package se.lypson.common;

public interface IComparator {

	/**
	 * Negative when first comes before second, 0 when they are equal, positive otherwise.
	 */
	int compare(Object first, Object second);
}
