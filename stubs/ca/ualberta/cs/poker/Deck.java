/*
 * Stand-in for the outside library ca.ualberta.cs.poker (a poker hand evaluator), which no
 * registry serves: only the members this program calls, written from its callers.
 */
package ca.ualberta.cs.poker;

import java.util.ArrayList;
import java.util.Collections;

public class Deck {

	private final ArrayList<Card> cards = new ArrayList<Card>();

	public Deck() {
		shuffle();
	}

	/**
	 * Puts all 52 cards back and shuffles them.
	 */
	public void shuffle() {
		cards.clear();
		for (char rank : Card.RANK_LETTERS.toCharArray()) {
			for (char suit : Card.SUIT_LETTERS.toCharArray()) {
				cards.add(new Card("" + rank + suit));
			}
		}
		Collections.shuffle(cards);
	}

	/**
	 * Takes the next card off the deck.
	 */
	public Card deal() {
		return cards.remove(cards.size() - 1);
	}
}
