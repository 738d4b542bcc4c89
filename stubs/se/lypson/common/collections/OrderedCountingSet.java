/*
 * Stand-in for the outside library se.lypson.common, which no registry serves: only the
 * members this program calls, written from its callers.
 */
package se.lypson.common.collections;

import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeSet;

import se.lypson.common.IComparator;

/**
 * A set ordered by a comparator: elements the comparator finds equal are held once.
 */
public class OrderedCountingSet {

	private final TreeSet<Object> elements;

	public OrderedCountingSet(IComparator comparator) {
		elements = new TreeSet<Object>(comparator::compare);
	}

	public void add(Object element) {
		elements.add(element);
	}

	/**
	 * Each distinct element once, ascending by the comparator.
	 */
	public Enumeration enumeration() {
		return Collections.enumeration(elements);
	}
}
