/*
 * Stand-in for the outside library se.lypson.common, which no registry serves: only the
 * members this program calls, written from its callers.
 */
package se.lypson.common.collections;

/**
 * First in, first out.
 */
public class Queue {

	private final java.util.LinkedList<Object> elements = new java.util.LinkedList<Object>();

	public void push(Object element) {
		elements.addLast(element);
	}

	public Object pop() {
		return elements.removeFirst();
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}
}
