/*
 * Stand-in for the outside library ca.ualberta.cs.poker (a poker hand evaluator), which no
 * registry serves: only the members this program calls, written from its callers.
 */
package ca.ualberta.cs.poker;

import java.util.Vector;

/**
 * Cards in a hand are at positions counted from 1.
 */
public class Hand {

	private final Vector<Card> cards = new Vector<Card>();

	public void addCard(Card card) {
		cards.addElement(card);
	}

	public void makeEmpty() {
		cards.clear();
	}

	public int size() {
		return cards.size();
	}

	public Card getCard(int position) {
		return cards.elementAt(position - 1);
	}

	public void setCard(int position, Card card) {
		cards.setElementAt(card, position - 1);
	}

	/**
	 * Each card preceded by a space, for example " Ah Kd 2c 3s 4h".
	 */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (Card card : cards) {
			text.append(' ').append(card);
		}
		return text.toString();
	}
}
