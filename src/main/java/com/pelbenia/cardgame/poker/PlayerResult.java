/*
 * Holds one player's name, rounds played and remaining chips as fields set once in the constructor
 * and only read afterwards.
 */
package com.pelbenia.cardgame.poker;

/**
 * Immutable class containing the play results for a single player.
 */
public class PlayerResult {
	private final String name;
	private final int playedRounds;
	private final int remainingChips;
	
	public PlayerResult( String name, int playedRounds, int remainingChips ) {
		this.name = name;
		this.playedRounds = playedRounds;
		this.remainingChips = remainingChips;
	}
	
	public String getName() {
		return this.name;
	}

	public int getPlayedRounds() {
		return this.playedRounds;
	}

	public int getRemainingChips() {
		return this.remainingChips;
	}
	
	@Override
	public String toString() {
		// Fields are joined by single spaces with no labels, so name "P1" with 12 rounds and 300
		// chips prints as "P1 12 300".
		return name + " " + playedRounds + " " + remainingChips;
	}
}
