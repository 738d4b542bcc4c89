/*
 * Stand-in for the outside library se.lypson.common, which no registry serves: only the
 * members this program calls, written from its callers.
 */
package se.lypson.common;

import java.util.Collections;
import java.util.Vector;
import java.util.regex.Pattern;

public class Utilities {

	/**
	 * Sorts the vector in place, ascending by the comparator; equal elements keep their order.
	 */
	@SuppressWarnings("unchecked")
	public static void sort(Vector vector, IComparator comparator) {
		Collections.sort(vector, comparator::compare);
	}

	/**
	 * Splits the text at each separator; empty pieces are dropped.
	 */
	public static String[] splitString(String text, String separator) {
		Vector<String> pieces = new Vector<String>();
		for (String piece : text.split(Pattern.quote(separator))) {
			if (!piece.isEmpty()) pieces.addElement(piece);
		}
		return pieces.toArray(new String[pieces.size()]);
	}
}
