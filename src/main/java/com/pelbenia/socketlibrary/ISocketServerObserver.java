package com.pelbenia.socketlibrary;

/**
 * Used by a <code>Thread</code> to send information about native socket connections from/to
 * to observers.
 * 
 */
public interface ISocketServerObserver {
	
	/**
	 * Notifies the observers that the server is initialized.
	 * 
	 * @param server
	 *                The server object that generated the event.
	 */
	public void serverStartedEvent(SocketServer server);
	
	/**
	 * Notifies the observers that a client is connected.
	 * 
	 * @param server
	 *                The server object that generated the event.
	 * @param clientID
	 *                The client's identification number.
	 */
	public void clientConnectedEvent(SocketServer server, int clientID);
	
	/**
	 * Notifies the observers that a client is disconnected.
	 * 
	 * @param server
	 *                The server object that generated the event.
	 * @param clientID
	 *                The client's identification number.
	 */
	public void clientDisconnectedEvent(SocketServer server, int clientID);
	
	/**
	 * Notifies the observers that a message is sent to all clients.
	 * 
	 * @param server
	 *                The server object that generated the event.
	 * @param message
	 *                The message that was sent to all clients.
	 */
	public void messageSentEvent(SocketServer server, String message);
	
	/**
	 * Notifies the observers that a message is sent to a specific client.
	 * 
	 * @param server
	 *                The server object that generated the event.
	 * @param clientID
	 *                The client's identification number.
	 * @param message
	 *                The message that was sent to the client.
	 */
	public void messageSentEvent(SocketServer server, int clientID, String message);
	
	/**
	 * Notifies the observers that a message is received from a specific client.
	 * 
	 * @param server
	 *                The server object that generated the event.
	 * @param clientID
	 *                The ID of the client that sent the message.
	 * @param message
	 *                The message that was received.
	 */
	public void messageReceivedEvent(SocketServer server, int clientID, String message);
	
}
