package com.pelbenia.cardgame.poker;

/**
 * These values are the text tokens exchanged between server and client. Changing one breaks any
 * peer still using the old text. Interface fields are implicitly public, static and final.
 */
public interface PokerServerClientMessages {
	/** Name query request. Client should reply with <code>CLIENT_SERVER_ANSWER_NAME</code> */
	static final String SERVER_CLIENT_QUERY_NAME = "Name?"; // Issued on new connection.
	/** Client answer to <code>SERVER_CLIENT_QUERY_NAME</code>. */
	static final String CLIENT_SERVER_ANSWER_NAME = "Name";
	/** New round flag. If expected results from client, answer by a non-null <code>ok()</code> should be issued */
	static final String SERVER_CLIENT_INFO_NEW_ROUND = "Round";
	/** End of game flag */ 
	static final String SERVER_CLIENT_INFO_GAMEOVER = "Game_Over"; 
	/** Player chip count update */
	static final String SERVER_CLIENT_INFO_PLAYER_CHIPS = "Chips";
	/** Indicates that the ante has changed */
	static final String SERVER_CLIENT_INFO_ANTE_CHANGED = "Ante_Changed";
	/** Forced bet flag */
	static final String SERVER_CLIENT_INFO_FORCED_BET = "Forced_Bet"; // followed by amount to be forced. Value should be same as supplied in Open/Check action or higher if players already opened. If an All-in is already issued this value should be 0
	/** Player open bet flag */
	static final String SERVER_CLIENT_INFO_PLAYER_OPEN = "Player_Open";
	/** Player check flag */
	static final String SERVER_CLIENT_INFO_PLAYER_CHECK = "Player_Check";
	/** Player raise bet flag */
	static final String SERVER_CLIENT_INFO_PLAYER_RAISE = "Player_Raise";
	/** Player call bet flag */
	static final String SERVER_CLIENT_INFO_PLAYER_CALL = "Player_Call";
	/** Player fold bet flag */
	static final String SERVER_CLIENT_INFO_PLAYER_FOLD = "Player_Fold";
	/** Player all-in bet flag */
	static final String SERVER_CLIENT_INFO_PLAYER_ALLIN = "Player_All-in";
	/** Player draw flag */
	static final String SERVER_CLIENT_INFO_PLAYER_DRAW = "Player_Draw";
	/** Player hand flag */
	static final String SERVER_CLIENT_INFO_PLAYER_HAND = "Player_Hand";
	/** Signals an undisputed round won with raw winnings in chips. */
	static final String SERVER_CLIENT_INFO_ROUND_UNDISPUTED_WIN = "Round_Win_Undisputed";
	/** Intermediate round result. */
	static final String SERVER_CLIENT_INFO_ROUND_RESULT = "Round_result";
	/** Final result. If expected results from client, answer by a non-null <code>ok()</code> should be issued */
	static final String SERVER_CLIENT_INFO_PLAYER_FINAL_RESULT = "Result";

	/**
	 * Server questions for a betting decision; the client answers with one of the
	 * CLIENT_SERVER_ACTION values below.
	 */
	static final String SERVER_CLIENT_QUERY_OPEN = "Open?";
	static final String SERVER_CLIENT_QUERY_CALLRAISE = "Call/Raise?";
	
	/**
	 * Client betting answers. Open/Check suit the Open? query; Call/Raise/Fold/All-in suit the
	 * Call/Raise? query.
	 */
	static final String CLIENT_SERVER_ACTION_OPEN = "Open";
	static final String CLIENT_SERVER_ACTION_CHECK = "Check";
	static final String CLIENT_SERVER_ACTION_CALL = "Call";
	static final String CLIENT_SERVER_ACTION_RAISE = "Raise";
	static final String CLIENT_SERVER_ACTION_FOLD = "Fold";
	static final String CLIENT_SERVER_ACTION_ALLIN = "All-in";

	/**
	 * Card dealing and draw exchange: the server sends cards, then asks Draw?; the client answers
	 * with Throws.
	 */
	static final String SERVER_CLIENT_CARDS = "Cards";
	static final String SERVER_CLIENT_QUERY_DRAW = "Draw?";
	static final String CLIENT_SERVER_ANSWER_DRAW = "Throws";
}
