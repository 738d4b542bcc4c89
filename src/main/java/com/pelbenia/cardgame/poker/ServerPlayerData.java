package com.pelbenia.cardgame.poker;

import ca.ualberta.cs.poker.Hand;

/**
 * Server-side player data structure.
 */
public class ServerPlayerData {
	/**
	 * Status codes for setStatus and getStatus.
	 */
	public static final int STATUS_DEFAULT = 0;
	public static final int STATUS_FOLDED = 1;
	public static final int STATUS_ALL_IN = 2;
	public static final int STATUS_BROKE = 3;

	/** Used for the case that a client has not picked his name yet. */
	private static final String DEFAULT_NAME = "Unknown";
	
	private String name;
	private int clientID;
	/**
	 * Not synchronized: each instance is expected to be used by one thread at a time.
	 */
	private int status;
	private int remainingChips;
	private int chipsInPot;
	/** To be calculated at the end of the round and left to be added to the remaining chips when a single player has won. */
	private int chipsWonCurrentRound;
	private Hand hand;
	private int rank;
	private int playedRounds;
	private int wonRounds;
	private boolean isConnected;
	
	
	public ServerPlayerData( int clientID ) {
		this.clientID = clientID;
		this.status = STATUS_DEFAULT;
		this.remainingChips = 0;
		this.chipsInPot = 0;
		// A client without a chosen name shows as "Unknown" plus the id, for example "Unknown3".
		this.name = DEFAULT_NAME + clientID;
		this.playedRounds = 0;
		this.wonRounds = 0;
		this.hand = new Hand();
		this.isConnected = true;
	}

	public int getClientID() {
		return this.clientID;
	}

	public String getName() {
		return this.name;
	}
	
	public void setName( String name ) {
		this.name = name;
	}
	
	/**
	 * Gets the current player status.
	 * @return The current player status.
	 */
	public int getStatus() {
		return this.status;
	}

	public void setStatus( int status ) {
		this.status = status;
	}
	
	public int getRemainingChips() {
		return this.remainingChips;
	}

	public void setRemainingChips( int remainingChips ) {
		this.remainingChips = remainingChips;
	}

	/**
	 * Moves a given player's amount of chips/tokens to the pot. Does sanity check to see if the values are plausible before changing the values. 
	 * @param chipCount Amount of chips to move.
	 */
	public void moveChipsToPot( int chipCount ) {
		// Rejected amounts leave both fields unchanged. Otherwise remainingChips + chipsInPot
		// stays constant.
		if ( chipCount >= 0 && chipCount <= this.remainingChips ) {
			this.chipsInPot += chipCount;
			this.remainingChips -= chipCount;
		}
		else {
			throw new IllegalArgumentException( "Invalid amount of chips to move: '" + chipCount + "' is not in the interval [0, " + this.remainingChips + "]" );
		}
	}

	public int getChipsInPot() {
		return chipsInPot;
	}

	public void setChipsInPot( int chipsInPot ) {
		this.chipsInPot = chipsInPot;
	}

	public int getRank() {
		return this.rank;
	}
	
	/**
	 * Keeps a rank for the player that can be used to compare superiority to other players.
	 */
	public void calculateRank() {
		// Reads the hand at call time. Call it again after the cards change. Until then getRank
		// returns 0 or the last value.
		this.rank = PokerEvaluatorExtensions.getHandComparationRank( this.hand );
	}
	
	public void resetRank() {
		this.rank = 0;
	}
	
	/**
	 * Returns the live Hand; changes made through it affect this player.
	 */
	public Hand getHand() {
		return this.hand;
	}
	
	public int getChipsWonCurrentRound() {
		return this.chipsWonCurrentRound;
	}
	
	public void increaseChipsWonCurrentRound( int increase ) {
		this.chipsWonCurrentRound += increase;
	}
	
	public void resetChipsWonCurrentRound() {
		this.chipsWonCurrentRound = 0;
	}
	
	/**
	 * Zeroing the winnings afterwards makes a second call add nothing.
	 */
	public void moveChipsWonToRemainingChips() {
		this.remainingChips += this.chipsWonCurrentRound;
		this.chipsWonCurrentRound = 0;
	}
	
	public int getPlayedRounds() {
		return playedRounds;
	}

	public void increasePlayedRounds() {
		this.playedRounds++;
	}

	public int getWonRounds() {
		return wonRounds;
	}

	public void increaseWonRounds() {
		this.wonRounds++;
	}

	public boolean isConnected() {
		return this.isConnected;
	}

	public void setConnected( boolean isConnected ) {
		this.isConnected = isConnected;
	}
}
