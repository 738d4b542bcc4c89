/*
 * Stand-in for the outside library se.lypson.common, which no registry serves: only the
 * members this program calls, written from its callers.
 */
package se.lypson.common.collections;

public interface IForwardIterator {

	boolean hasNext();

	Object next();
}
