package com.pelbenia.socketlibrary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import se.lypson.common.collections.Queue;

/**
 * A server that accepts connections and retrieves data from the client socket.
 * 
 */
public class SocketServer extends se.lypson.common.thread.Thread implements ILineReadObserver {

	/**
	 * Socket connection handler.
	 */
	private ServerSocket serverSocket;

	/**
	 * Client acceptor thread.
	 */
	private ClientAcceptorThread clientAcceptorThread;

	/**
	 * Accepts incoming client connections.
	 */
	private class ClientAcceptorThread extends se.lypson.common.thread.Thread {

		/**
		 * Whether the server will continue to accept clients or not.
		 */
		private boolean unlimitedAcceptance;

		/**
		 * How mand clients we still need to wait for, if we don't wait
		 * indefinetely.
		 */
		private int numberOfClientsToAccept;

		/**
		 * Constructs the ClientAcceptorThread.
		 */
		public ClientAcceptorThread() {
			this.unlimitedAcceptance = true;
			this.numberOfClientsToAccept = -1;
		}

		/**
		 * Constructs the ClientAcceptorThread.
		 * 
		 * @param numberOfClientsToAccept
		 *            The number of clients to wait for.
		 */
		public ClientAcceptorThread(int numberOfClientsToAccept) {
			this.unlimitedAcceptance = false;
			this.numberOfClientsToAccept = numberOfClientsToAccept;
		}

		/**
		 * Waits for all clients to connect, or for the server to be closed.
		 * 
		 * @throws Exception
		 *             If any error occurs.
		 */
		public Object threadMain() throws Exception {
			while (unlimitedAcceptance || (numberOfClientsToAccept-- > 0)) {
				waitForClient();
			}

			return null;
		}
	}

	/**
	 * Reads the text lines sent by a client.
	 */
	private class ClientLineReaderThread extends StreamLineReaderThread {

		/**
		 * The ID of the client for which the thread works.
		 */
		private int clientID;

		/**
		 * Constructs the thread.
		 * 
		 * @param inputStream
		 *            The input stream from which lines should be read.
		 */
		public ClientLineReaderThread(InputStream inputStream) {
			super(inputStream);
		}

		/**
		 * Starts the thread.
		 * 
		 * @param clientID
		 *            The ID of the client for which the thread works.
		 */
		public void start(int clientID) {
			this.clientID = clientID;
			start();
		}

		/**
		 * Returns the ID of the client for which the thread works.
		 * 
		 * @return The ID of the client for which the thread works.
		 */
		public int getClientID() {
			return clientID;
		}
	}

	/**
	 * Used to store client data. An individual client connection is represented
	 * by:
	 * <ol>
	 * <li>A TCP/IP socket.
	 * <li>A line reader thread.
	 * </ol>
	 */
	private class ClientData {

		/**
		 * The client's socket.
		 */
		public Socket socket;

		/**
		 * The client's input stream.
		 */
		public InputStream inputStream;

		/**
		 * The client's output stream.
		 */
		public OutputStream outputStream;

		/**
		 * The client's text line reader thread.
		 */
		public ClientLineReaderThread lineReaderThread;

		/**
		 * Whether the client is still connected to this server.
		 */
		public boolean isConnected;

		/**
		 * Creates an instance of ClientData.
		 * 
		 * @param socket
		 *            The client socket connection that should be represented
		 *            by this instance.
		 * 
		 * @throws IOException
		 *             If the socket's streams cannot be obtained.
		 */
		public ClientData(Socket socket) throws IOException {
			this.socket = socket;
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			lineReaderThread = new ClientLineReaderThread(inputStream);
			isConnected = true;
		}

		/**
		 * Closes the client connection.
		 * 
		 * @throws IOException
		 *             If any error occurs.
		 */
		public void close() throws IOException {
			lineReaderThread.close();

			socket.close();
			inputStream.close();
			outputStream.close();

			isConnected = false;
		}

	}

	/**
	 * Holds a message bound for a client, along with information about the
	 * client.
	 */
	private class ClientMessage {

		/**
		 * The ID of the client to which the packet should be sent.
		 * <code>ID_ALL_CLIENTS</code> means that the packet should be sent to
		 * all clients connected to the server.
		 */
		public int clientID;

		/**
		 * The message to be sent.
		 */
		public String message;

		/**
		 * Creates an instance of ClientMessage.
		 * 
		 * @param clientID
		 *            The ID of the client to which the packet should be sent.
		 *            <code>ID_ALL_CLIENTS</code> means that the packet should
		 *            be sent to all clients connected to the server.
		 * @param message
		 *            The message to be sent.
		 */
		public ClientMessage(int clientID, String message) {
			this.clientID = clientID;
			this.message = message;
		}

	}

	/**
	 * A <code>Vector</code> containing information about all the clients that are
	 * connected to this server.
	 * 
	 * @supplierCardinality 0..*
	 * @clientCardinality 0..*
	 */
	// @ Associates ClientData
	private Vector clients = new Vector();

	/**
	 * A vector of objects implementing the ISocketServerObserver
	 * interface, that will be notified every time an important server
	 * event occurs.
	 * 
	 * @supplierCardinality 0..*
	 * @clientCardinality 0..*
	 */
	// @ Associates ISocketServerObserver
	private Vector serverObservers = new Vector();

	/**
	 * The port on which the server is listening for incoming clients.
	 */
	private int port;

	/**
	 * The number of clients that the server accepts. A negative number means
	 * no limit.
	 */
	private int numberOfClients;

	/**
	 * Whether the local server is stopped or not.
	 */
	// @ Refers Thread
	private volatile boolean stop = false;

	/**
	 * The messages that still needs to be sent to clients.
	 */
	private Queue messagesToSend = new Queue();

	/**
	 * A number representing all clients, for the <code>sendMessage</code>
	 * method.
	 */
	private final int ID_ALL_CLIENTS = -1;

	/**
	 * The the public IP address of the server. Will be initialized by the
	 * getPublicServerAddress() method.
	 */
	private String publicIpAddress = null;

	/**
	 * The address for obtaining the public IP of the current server. The system property
	 * com.pelbenia.socketlibrary.addressQueryUrl sets another.
	 */
	private final String ADDRESS_QUERY_IP = System.getProperty("com.pelbenia.socketlibrary.addressQueryUrl", "http://www.whatismyip.org/");

	/**
	 * The name of the User-Agent header.
	 */
	private final String HEADER_NAME_USERAGENT = "User-Agent";

	/**
	 * The vallue of the User-Agent header.
	 */
	private final String HEADER_VALUE_USERAGENT = new StringBuilder().append(
			"Profile/").append(System.getProperty("microedition.profiles"))
			.append(" ").append("Configuration/").append(
					System.getProperty("microedition.configuration"))
			.toString();

	/**
	 * Constructs a SocketServer that listens for incomming connections at the
	 * specified port.
	 * 
	 * @param port
	 *            The port on which the server should listen.
	 * @param numberOfClients
	 *            The number of clients that should be able to connect to the
	 *            server, If this number is negative, the server will be able to
	 *            handle an infinite number of connections.
	 * 
	 * @throws IllegalArgumentException
	 *             If the port number is not in the range [0, 65535].
	 */
	public SocketServer(int port, int numberOfClients) {
		if ((port < 0) || (port > 65535)) {
			throw new IllegalArgumentException("Illegal port number: " + port
					+ " is not in the range [0, 65535].");
		}

		this.port = port;
		this.numberOfClients = numberOfClients;
	}

	/**
	 * Constructs a SocketServer that listens for incomming connections at a
	 * random accessible port.
	 * 
	 * @param numberOfClients
	 *            The number of clients that should be able to connect to the
	 *            server, If this number is negative, the server will be able to
	 *            handle an infinite number of connections.
	 */
	public SocketServer(int numberOfClients) {
		this.port = -1;
		this.numberOfClients = numberOfClients;
	}

	/**
	 * Obtains the public server address.
	 * 
	 * @return The public server address.
	 */
	public synchronized String getPublicServerAddress() {
		if (publicIpAddress == null) {

			try {
				URL url = new URL(ADDRESS_QUERY_IP);
				HttpURLConnection httpConnection = (HttpURLConnection) url
						.openConnection();
				httpConnection.addRequestProperty(HEADER_NAME_USERAGENT,
						HEADER_VALUE_USERAGENT);

				httpConnection.connect();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						httpConnection.getInputStream()));
				publicIpAddress = in.readLine();
				in.close();
			} catch (IOException ioe) {
				System.out
						.println("Error retrieving public server address: "
								+ ioe);
				ioe.printStackTrace();
			}
		}

		return publicIpAddress;
	}

	/**
	 * Obtains the local server address.
	 * 
	 * @return The local server address.
	 * 
	 * @throws IOException
	 *             If any error occurs.
	 */
	public String getLocalServerAddress() throws IOException {
		InetAddress address = serverSocket.getInetAddress();
		return address.getHostName();
	}

	/**
	 * Obtains the local server port.
	 * 
	 * @return The local server port.
	 * 
	 * @throws IOException
	 *             If any error occurs.
	 */
	public int getServerPort() throws IOException {
		return serverSocket.getLocalPort();
	}

	/**
	 * Adds a new client connection to the list of clients that are currently
	 * connected to this server and starts a StreamLineReaderThread for the
	 * newly connected client.
	 * 
	 * @param socketConnection
	 *            The new client's socket connection.
	 * 
	 * @return The index in the list of clients at which the new client is
	 *         stored.
	 * 
	 * @throws IOException
	 *             If any error occurs.
	 */
	private synchronized int addClientForConnection(Socket socketConnection)
			throws IOException {
		int clientIndex;
		ClientData client = new ClientData(socketConnection);

		clients.addElement(client);
		clientIndex = clients.lastIndexOf(client);

		notifyObserversClientConnected(clientIndex);

		client.lineReaderThread.addLineReadObserver(this);
		client.lineReaderThread.start(clientIndex);

		return clientIndex;
	}

	/**
	 * Waits for a client (socket) connection.
	 * 
	 * @return The index in the list of clients at which the new client is
	 *         stored.
	 * 
	 * @throws IOException
	 *             If any error occurs.
	 */
	private int waitForClient() throws IOException {
		int clientIndex;
		Socket socket = serverSocket.accept();

		clientIndex = addClientForConnection(socket);

		return clientIndex;
	}

	/**
	 * Waits for multiple clients (socket) connections.
	 * 
	 * @param numberOfClients
	 *            The number of client connections to wait for.
	 * 
	 * @throws IOException
	 *             If any error occurs.
	 */
	private void waitForClients(int numberOfClients) throws IOException {
		while (numberOfClients-- > 0) {
			waitForClient();
		}
	}

	/**
	 * Closes a client connection.
	 * 
	 * @param clientID
	 *            The ID of the client for which the connection should be
	 *            closed.
	 * 
	 */
	public synchronized void closeClientConnection(int clientID) {
		ClientData client = (ClientData) clients.elementAt(clientID);

		if (!client.isConnected) {
			return;
		}

		try {
			client.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			notifyObserversClientDisconnected(clientID);
		}
	}

	/**
	 * Closes this server.
	 */
	private synchronized void closeServer() {
		for (int i = clients.size() - 1; i >= 0; i--) {
			closeClientConnection(i);
		}

		try {
			serverSocket.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Obtains the number of clients connected to the local server.
	 * 
	 * @return The number of clients connected to the local server.
	 */
	public int getNumberOfClients() {
		int numberOfConnectedClients = 0;
		for (int i = 0; i < clients.size(); i++) {
			if (((ClientData) clients.elementAt(i)).isConnected) {
				numberOfConnectedClients++;
			}
		}
		return numberOfConnectedClients;
	}

	/**
	 * Schedules sending a message to a specific client.
	 * 
	 * @param clientID
	 *            The ID of the client to which the packet should be sent.
	 * @param message
	 *            The message to be sent.
	 */
	public synchronized void sendMessage(int clientID, String message) {
		messagesToSend.push(new ClientMessage(clientID, message));
		notify();
	}

	/**
	 * Schedules sending a packet to all clients.
	 * 
	 * @param message
	 *            The message to be sent.
	 */
	public synchronized void sendMessage(String message) {
		messagesToSend.push(new ClientMessage(ID_ALL_CLIENTS, message));
		notify();
	}

	/**
	 * Sends a message to a specific client, identified by its connection
	 * index. Nothing is sent if the client is disconnected.
	 * 
	 * @param clientID
	 *            The ID of the client to which the packet should be sent.
	 * @param message
	 *            The message to be sent.
	 */
	private void transmitMessage(int clientID, String message) {
		OutputStream outputStream;

		ClientData client = (ClientData) clients.elementAt(clientID);

		if (!client.isConnected) {
			return;
		}

		try {
			outputStream = client.outputStream;

			outputStream.write(message.getBytes());
			outputStream.write('\n');
			outputStream.flush();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			closeClientConnection(clientID);
		}
	}

	/**
	 * Sends a message to all clients.
	 * 
	 * @param message
	 *            The message to be sent.
	 */
	private void transmitMessage(String message) {
		for (int i = clients.size() - 1; i >= 0; i--) {
			transmitMessage(i, message);
		}
	}

	/**
	 * Adds an <code>ISocketServerObserver</code> to the local server. This observer will
	 * be notified every time an important event occurs.
	 * 
	 * @param observer
	 *                The observer to be added.
	 * 
	 * @throws NullPointerException
	 *                 If the input argument is <code>null</code>.
	 */
	public void addServerObserver(ISocketServerObserver observer) {
		if (observer == null) {
			throw new NullPointerException("Observer cannot be null.");
		}

		if (!serverObservers.contains(observer)) {
			serverObservers.addElement(observer);
		}
	}

	/**
	 * Removes an <code>ISocketServerObserver</code> from the local server.
	 * If the observer is not found in the notification list, no action is taken.
	 * 
	 * @param observer
	 *                The observer to be removed.
	 */
	public void removeServerObserver(ISocketServerObserver observer) {
		serverObservers.removeElement(observer);
	}

	/**
	 * Notifies the observers of the local server that the server started.
	 */
	private void notifyObserversServerStarted() {
		System.out.println("Observer information: Server started.");
		Enumeration observersEnum = serverObservers.elements();
		while (observersEnum.hasMoreElements()) {
			try {
				ISocketServerObserver observer = (ISocketServerObserver) observersEnum
						.nextElement();
				observer.serverStartedEvent(this);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Notifies the observers of the local server that a new client has connected.
	 * 
	 * @param clientID
	 *                The ID of the newly connected client.
	 */
	private void notifyObserversClientConnected(int clientID) {
		System.out.println("Observer information: Client connected: "
				+ clientID + ".");
		Enumeration observersEnum = serverObservers.elements();
		while (observersEnum.hasMoreElements()) {
			try {
				ISocketServerObserver observer = (ISocketServerObserver) observersEnum
						.nextElement();
				observer.clientConnectedEvent(this, clientID);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Notifies the observers of the local server that a client has disconnected.
	 * 
	 * @param clientID
	 *                The ID of the disconnected client.
	 */
	private void notifyObserversClientDisconnected(int clientID) {
		System.out.println("Observer information: Client disconnected: "
				+ clientID + ".");
		Enumeration observersEnum = serverObservers.elements();
		while (observersEnum.hasMoreElements()) {
			try {
				ISocketServerObserver observer = (ISocketServerObserver) observersEnum
						.nextElement();
				observer.clientDisconnectedEvent(this, clientID);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Notifies the observers of the local server that a message has been sent to all clients.
	 * 
	 * @param message
	 *                The sent message.
	 */
	private void notifyObserversMessageSent(String message) {
		System.out.println("Observer information: Message sent: '" + message
				+ "'.");
		Enumeration observersEnum = serverObservers.elements();
		while (observersEnum.hasMoreElements()) {
			try {
				ISocketServerObserver observer = (ISocketServerObserver) observersEnum
						.nextElement();
				observer.messageSentEvent(this, message);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Notifies the observers of the local server that a message has been sent to a specific client.
	 * 
	 * @param clientID
	 *                The ID of the client to which the message was sent.
	 * @param message
	 *                The sent message.
	 */
	private void notifyObserversMessageSent(int clientID, String message) {
		System.out.println("Observer information: Message sent: " + clientID
				+ ", '" + message + "'.");
		Enumeration observersEnum = serverObservers.elements();
		while (observersEnum.hasMoreElements()) {
			try {
				ISocketServerObserver observer = (ISocketServerObserver) observersEnum
						.nextElement();
				observer.messageSentEvent(this, clientID, message);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Notifies the observers of the local server that a message has been received form a client.
	 * 
	 * @param clientID
	 *                The ID of the client that sent the message.
	 * @param message
	 *                The sent message.
	 */
	private void notifyObserversMessageReceived(int clientID, String message) {
		System.out.println("Observer information: Message received: "
				+ clientID + ", '" + message + "'.");
		Enumeration observersEnum = serverObservers.elements();
		while (observersEnum.hasMoreElements()) {
			try {
				ISocketServerObserver observer = (ISocketServerObserver) observersEnum
						.nextElement();
				observer.messageReceivedEvent(this, clientID, message);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Redirects an ILineReadObserver notification. Made to be used by client line reader threads.
	 * 
	 * @param source
	 *                The client line reader thread that created the event. It
	 *                is used to obtain the ID of the client.
	 * @param line
	 *                The new line read by the thread.
	 */
	public void lineReadEvent(Object source, String line) {
		notifyObserversMessageReceived(((ClientLineReaderThread) source)
				.getClientID(), line);
	}

	// inherited from Thread
	public synchronized Object threadMain() throws Exception {
		try {
			getPublicServerAddress();

			if (port >= 0) {
				serverSocket = new ServerSocket(port);
			} else {
				serverSocket = new ServerSocket(0);
			}

			// A negative number of clients means accepting clients without limit.
			if (numberOfClients < 0) {
				clientAcceptorThread = new ClientAcceptorThread();
			} else {
				clientAcceptorThread = new ClientAcceptorThread(numberOfClients);
			}
			clientAcceptorThread.start();

			notifyObserversServerStarted();

			System.out.println("Server address: " + getLocalServerAddress());
			System.out.println("Server port: " + getServerPort());

			while (true) {
				if (!stop) {
					while (!messagesToSend.isEmpty()) {
						ClientMessage clientMessage = (ClientMessage) messagesToSend
								.pop();
						if (clientMessage.clientID != ID_ALL_CLIENTS) {
							transmitMessage(clientMessage.clientID,
									clientMessage.message);
							if (((ClientData) clients.elementAt(clientMessage.clientID)).isConnected) {
								notifyObserversMessageSent(clientMessage.clientID,
										clientMessage.message);
							}
						} else {
							transmitMessage(clientMessage.message);
							notifyObserversMessageSent(clientMessage.message);
						}
					}

					try {
						wait();
					} catch (InterruptedException ie) {
					}
				} else {
					break;
				}
			}

			return null;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		}
	}

	/**
	 * Stops this server.
	 */
	public synchronized void close() {
		if (!stop) {
			stop = true;
			notify();
			closeServer();
		}
	}

}
