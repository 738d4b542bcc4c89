/*
 * Stand-in for the outside library se.lypson.common, which no registry serves: only the
 * members this program calls, written from its callers.
 */
package se.lypson.common.collections;

import java.util.Iterator;

public class LinkedList {

	private final java.util.LinkedList<Object> elements = new java.util.LinkedList<Object>();

	public void addFirst(Object element) {
		elements.addFirst(element);
	}

	public void addLast(Object element) {
		elements.addLast(element);
	}

	/**
	 * Iterates from the first element to the last.
	 */
	public IForwardIterator iterator() {
		final Iterator<Object> iterator = elements.iterator();
		return new IForwardIterator() {
			public boolean hasNext() {
				return iterator.hasNext();
			}

			public Object next() {
				return iterator.next();
			}
		};
	}
}
