/*
 * Stand-in for the outside library ca.ualberta.cs.poker (a poker hand evaluator), which no
 * registry serves: only the members this program calls, written from its callers.
 */
package ca.ualberta.cs.poker;

import java.util.ArrayList;

public class HandEvaluator {

	private static final int NUM_RANKS = 13;

	private static final int HIGH = 0;
	private static final int PAIR = 1;
	private static final int TWOPAIR = 2;
	private static final int THREEKIND = 3;
	private static final int STRAIGHT = 4;
	private static final int FLUSH = 5;
	private static final int FULLHOUSE = 6;
	private static final int FOURKIND = 7;
	private static final int STRAIGHTFLUSH = 8;

	/**
	 * Ranks a five-card hand: a greater value for a better hand. The value is
	 * category * 13^5 + the ranks of the hand's groups as base-13 digits, most significant first.
	 * The groups are ordered by size, then by rank from the highest (the pair before its kickers,
	 * the trips before the pair of a full house); a straight gives only the rank of its top card,
	 * which is the five in A-2-3-4-5.
	 */
	public static int rankHand(Hand hand) {
		int[] counts = new int[NUM_RANKS];
		boolean flush = true;
		for (int i = 1; i <= hand.size(); ++i) {
			++counts[hand.getCard(i).getRank()];
			flush &= hand.getCard(i).getSuit() == hand.getCard(1).getSuit();
		}

		// The ranks held, largest group first, each group's ranks from the highest.
		ArrayList<Integer> groups = new ArrayList<Integer>();
		for (int size = 4; size >= 1; --size) {
			for (int rank = Card.ACE; rank >= 0; --rank) {
				if (counts[rank] == size) groups.add(rank);
			}
		}

		int straightTop = -1;
		if (groups.size() == 5) {
			if (groups.get(0) - groups.get(4) == 4) {
				straightTop = groups.get(0);
			} else if (groups.get(0) == Card.ACE && groups.get(1) == 3) {
				straightTop = 3;
			}
		}

		int category;
		if (straightTop >= 0) {
			category = flush ? STRAIGHTFLUSH : STRAIGHT;
			groups.clear();
			groups.add(straightTop);
		} else if (flush) {
			category = FLUSH;
		} else {
			int largest = counts[groups.get(0)];
			int second = groups.size() > 1 ? counts[groups.get(1)] : 0;
			if (largest == 4) category = FOURKIND;
			else if (largest == 3) category = (second == 2) ? FULLHOUSE : THREEKIND;
			else if (largest == 2) category = (second == 2) ? TWOPAIR : PAIR;
			else category = HIGH;
		}

		int rest = 0;
		for (int rank : groups) {
			rest = rest * NUM_RANKS + rank;
		}
		return category * NUM_RANKS * NUM_RANKS * NUM_RANKS * NUM_RANKS * NUM_RANKS + rest;
	}
}
