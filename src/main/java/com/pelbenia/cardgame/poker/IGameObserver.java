package com.pelbenia.cardgame.poker;

import ca.ualberta.cs.poker.Hand;

/**
 * Interface to get updated about certain aspects of the game.
 */
public interface IGameObserver {
	/**
	 * Player information for the dealers' hand changed.
	 * @param caller Entity changing the information.
	 * @param playerName Name of the player to be updated.
	 * @param chipCount Number of remaining chips of this player.
	 */
	void Standing( Object caller, String playerName, int chipCount );
	
	/**
	 * Hand for the dealers changed.
	 * @param caller Entity changing the information.
	 * @param playerName Name of the player to be updated.
	 * @param hand New hand.
	 */
	void Hand( Object caller, String playerName, Hand hand );
}
