/*
 * Tests PokerEvaluatorExtensions on hands built from space-separated card text. One test gives one
 * hand for each category from 0 (high card) to 8 (straight flush) and checks getHandCategory
 * against its index. It also checks that getHandComparationRank rises strictly across them. The
 * other test checks the ordering between hands of the same category.
 */
package com.pelbenia.cardgame.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ca.ualberta.cs.poker.Card;
import ca.ualberta.cs.poker.Hand;

public class PokerEvaluatorExtensionsTest {

	private static Hand hand(String cards) {
		Hand hand = new Hand();
		// Split on single spaces, with each token given to the Card constructor.
		for (String card : cards.split(" ")) hand.addCard(new Card(card));
		return hand;
	}

	@Test
	public void findsTheCategoryOfEachHandAndRanksTheCategoriesInOrder() {
		// The array index is the expected category. For example, "Ah 2d 3s 4c 5d" at index 4 is
		// the straight with the ace low.
		String[] hands = {
			"2h 3d 5s 9c Kd", "Kh Kd 5s 9c 2d", "Kh Kd 5s 5c 2d", "Kh Kd Ks 5c 2d", "Ah 2d 3s 4c 5d",
			"2h 5h 9h Jh Kh", "Kh Kd Ks 5c 5d", "Kh Kd Ks Kc 2d", "9s Ts Js Qs Ks"
		};
		// Starting at -1 means the first hand only has to rank above -1.
		int previousRank = -1;
		for (int category = 0; category < hands.length; category++) {
			assertEquals(hands[category], category, PokerEvaluatorExtensions.getHandCategory(hand(hands[category])));
			int rank = PokerEvaluatorExtensions.getHandComparationRank(hand(hands[category]));
			assertTrue(hands[category], rank > previousRank);
			previousRank = rank;
		}
	}

	@Test
	public void ranksHandsOfOneCategoryByTheirCards() {
		// Ace high beats king high even though its other cards are all lower.
		assertTrue(rank("Ah 2d 3s 4c 9d") > rank("Kh Qd Js 9c 8d"));
		assertTrue(rank("Kh Kd 5s 9c 2d") > rank("Qh Qd As 9c 2d"));
		assertTrue(rank("Kh Kd 5s 5c 2d") > rank("Qh Qd Js Jc Ad"));
		assertTrue(rank("Kh Kd 6s 6c 2d") > rank("Kh Kd 5s 5c Ad"));
		// The 6-high straight beats the ace-to-five straight, where the ace counts as low.
		assertTrue(rank("2h 3d 4s 5c 6d") > rank("Ah 2d 3s 4c 5d"));
		assertTrue(rank("Ah Ad As 2c 2d") > rank("Kh Kd Ks Qc Qd"));
		assertTrue(rank("3h 3d 3s 3c 2d") > rank("2h 2d 2s 2c Ad"));
	}

	private static int rank(String cards) {
		return PokerEvaluatorExtensions.getHandComparationRank(hand(cards));
	}
}
