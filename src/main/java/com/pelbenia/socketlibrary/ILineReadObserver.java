package com.pelbenia.socketlibrary;

/**
 * Used by a <code>Thread</code> to send information about a [\r]\n ending line of text
 * read from a socket to observers.
 * 
 */
public interface ILineReadObserver {
	
	/**
	 * Notifies the observers that a text line ending with [\r]\n has been read
	 * from the socket.
	 * 
	 * @param source
	 *                The object that generated the event.
	 * @param line
	 *                The text line read. The string stored in this parameter
	 *                excludes the [\r]\n character.
	 */
	public void lineReadEvent(Object source, String line);
	
}
