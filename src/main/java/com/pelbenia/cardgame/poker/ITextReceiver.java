package com.pelbenia.cardgame.poker;

/**
 * Interface offering generic "text received" callbacks.
 */
public interface ITextReceiver {
	/**
	 * Callback
	 * @param caller Entity that received the text.
	 * @param text Received text. Interpretation is up to the calling party.
	 */
	void textReceived( Object caller, String text );
}
