/*
 * Stand-in for the outside library ca.ualberta.cs.poker (a poker hand evaluator), which no
 * registry serves: only the members this program calls, written from its callers.
 */
package ca.ualberta.cs.poker;

/**
 * A playing card written as rank then suit, for example "Ah" or "Td".
 */
public class Card {

	public static final int SPADES = 0;
	public static final int HEARTS = 1;
	public static final int CLUBS = 2;
	public static final int DIAMONDS = 3;

	/** Ranks run from 0 for a deuce to 12 for an ace. */
	public static final int ACE = 12;

	static final String RANK_LETTERS = "23456789TJQKA";
	static final String SUIT_LETTERS = "shcd";

	private final int rank;
	private final int suit;

	/**
	 * @throws IllegalArgumentException If the text is not a rank letter followed by a suit letter.
	 */
	public Card(String text) {
		if (text.length() != 2 || RANK_LETTERS.indexOf(text.charAt(0)) < 0 || SUIT_LETTERS.indexOf(text.charAt(1)) < 0)
			throw new IllegalArgumentException("Not a card: '" + text + "'.");
		rank = RANK_LETTERS.indexOf(text.charAt(0));
		suit = SUIT_LETTERS.indexOf(text.charAt(1));
	}

	public int getRank() {
		return rank;
	}

	public int getSuit() {
		return suit;
	}

	/**
	 * A number from 0 to 51, different for each card.
	 */
	public int getIndex() {
		return suit * RANK_LETTERS.length() + rank;
	}

	@Override
	public String toString() {
		return "" + RANK_LETTERS.charAt(rank) + SUIT_LETTERS.charAt(suit);
	}
}
