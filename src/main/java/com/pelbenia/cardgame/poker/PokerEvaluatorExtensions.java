package com.pelbenia.cardgame.poker;

import ca.ualberta.cs.poker.Hand;
import ca.ualberta.cs.poker.HandEvaluator;

/**
 * Splits an evaluator rank into a category and a position within it, assuming the encoding
 * category * 13^5 + rest.
 */
public class PokerEvaluatorExtensions {
	/**
	 * Retrieves the type of hand currently held by the player
	 * @return 0: high
	 * 1: pair
	 * 2: 2 pairs
	 * 3: 3 of a kind
	 * 4: straight
	 * 5: flush
	 * 6: full house (3 + 2)
	 * 7: 4 of a kind
	 * 8: straight flush
	 * 9: 5 of a kind
	 */
	public static int getHandCategory( Hand hand ) {
		// Related constants from Evaluator code
		final int NUM_RANKS        = 13;
		// 13^5 = 371293, the width of one category band in the evaluator's rank.
		final int ID_GROUP_SIZE    = NUM_RANKS*NUM_RANKS*NUM_RANKS*NUM_RANKS*NUM_RANKS;

		int rankResult = HandEvaluator.rankHand(hand);

		// Example: 2 * 371293 + 500 gives 2 (two pairs); the remainder is ignored here.
		int category = rankResult/ID_GROUP_SIZE;
		return category;
	}

	/**
	 * Retrieves a rank relative only to the current hand type. I.e. a value
	 * between [0..n] is returned, with n being higher rank in this hand type.
	 * @return A rank suitable for simple comparisons.
	 */
	public static int getHandComparationRank( Hand hand ) {
		// Related constants from Evaluator code
		final int HIGH             = 0;
		final int PAIR             = 1;
		final int TWOPAIR          = 2;
		final int THREEKIND        = 3;
		final int STRAIGHT         = 4;
		final int FLUSH            = 5;
		final int FULLHOUSE        = 6;
		final int FOURKIND         = 7;
		final int STRAIGHTFLUSH    = 8;
		final int FIVEKIND         = 9;

		final int NUM_RANKS        = 13;
		final int ID_GROUP_SIZE    = NUM_RANKS*NUM_RANKS*NUM_RANKS*NUM_RANKS*NUM_RANKS;

		int rankResult = HandEvaluator.rankHand(hand);

		// Overflow is not a concern: the largest result is 9 * 371293 + 371292 = 3713929.
		int category = rankResult/ID_GROUP_SIZE;
		// rest is below 371293 and read as five base-13 digits, most significant first.
		int rest = rankResult%ID_GROUP_SIZE;
		int rank;

		switch(category){

		// Keeps only the top base-13 digit and adds no category offset. Example: rest = 5 * 28561
		// + 100 gives 5.
		case HIGH: 
			// convert from base-13 to sequential number-- 13^5 -> 1..371293
			rank = rest / (NUM_RANKS*NUM_RANKS*NUM_RANKS*NUM_RANKS);
			break;   

		// Keeps the top two base-13 digits (0..168), so pairs differing only in lower digits
		// compare equal.
		case PAIR:
			// convert from base-13 to sequential number-- 13^4 -> 1..28561
			rank = rest / (NUM_RANKS*NUM_RANKS*NUM_RANKS);
			rank += category * ID_GROUP_SIZE;
			break;   

		case TWOPAIR:
			// convert from base-13 to sequential number
			rank = (rest/(NUM_RANKS*NUM_RANKS));     // first pair
			rest = rest % (NUM_RANKS*NUM_RANKS);
			rank *= NUM_RANKS;                       
			rank += (rest/NUM_RANKS);   // second pair
			rank += category * ID_GROUP_SIZE;
			break;   

		// Drops the two lowest digits.
		case THREEKIND:
			// convert from base-13 to sequential number
			rank = rest / (NUM_RANKS*NUM_RANKS);
			rank += category * ID_GROUP_SIZE;
			break;   

		// The whole remainder is kept, plus the band offset, so any straight outranks any three of
		// a kind.
		case STRAIGHT:
			rank = rest + category * ID_GROUP_SIZE;
			break;   

		case FLUSH:
			// convert from base-13 to sequential number-- 13^5 -> 1..371293
			rank = rest / (NUM_RANKS*NUM_RANKS*NUM_RANKS*NUM_RANKS);
			rank += category * ID_GROUP_SIZE;
			break;   

		// Net effect equals rest: (rest / 13) * 13 + rest % 13 == rest, so no digit is dropped.
		case FULLHOUSE:
			// convert from base-13 to sequential number
			rank = rest/NUM_RANKS;     // 3 of a kind
			rest = rest%NUM_RANKS;
			rank *= NUM_RANKS;                       
			rank += rest;   // pair
			rank += category * ID_GROUP_SIZE;
			break;   

		// Drops the lowest digit.
		case FOURKIND:
			// convert from base-13 to sequential number
			rank = rest / (NUM_RANKS);
			rank += category * ID_GROUP_SIZE;
			break;   

		case STRAIGHTFLUSH:
			// sequential number 1..371293
			//-------------------------------
			rank = rest + category * ID_GROUP_SIZE;
			break;   

		case FIVEKIND:
			// convert from base-13 to sequential number 1..371293
			//----------------------------------------------------
			rank = rest + category * ID_GROUP_SIZE;
			break;   

		// A category outside 0..9 maps to the bottom of its band.
		default:
			rank = category * ID_GROUP_SIZE;
			break;
		}

		// The sequential rank is returned.
		return rank;
	}
}
