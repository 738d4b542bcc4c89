/*
 * Runs a five-card draw poker game over sockets on its own thread. Callbacks from the socket
 * server register each client by name, and threadMain waits until the configured number of players
 * have joined. It then loops over rounds: standings, shuffle, deal, ante, betting, draw, betting,
 * showdown, then removal of broke players. The loop ends when no active player remains. Each query
 * to a player is a handshake on lock: the game thread sets expectingAnswerFromClientID, sends the
 * question and waits with a timeout, and the callback stores the split reply and notifies.
 * Listeners get log lines and game observers get standings and hands; getFinalResult is only valid
 * once the game has ended.
 */
package com.pelbenia.cardgame.poker;

import ca.ualberta.cs.poker.Card;
import ca.ualberta.cs.poker.Deck;
import ca.ualberta.cs.poker.Hand;

import com.pelbenia.socketlibrary.ISocketServerObserver;
import com.pelbenia.socketlibrary.SocketServer;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import se.lypson.common.IComparator;
import se.lypson.common.StandardComparators;
import se.lypson.common.Utilities;
import se.lypson.common.collections.IForwardIterator;
import se.lypson.common.collections.LinkedList;
import se.lypson.common.collections.OrderedCountingSet;
import se.lypson.common.thread.IThreadObserver;

/**
 * A poker server.
 * The class handles the player connections and runs the game.
 * The class is based on the thread class
 */
public class PokerServer extends se.lypson.common.thread.Thread {

	/**
	 * Separator used to split each incoming message into words; the first word is the command and
	 * the rest are its arguments.
	 */
	private static final String SPACE_STRING = " ";
	
	/**
	 * Upper bound checked by the constructor; it also sizes the player vector of each PotData.
	 */
	public static final int MAXIMUM_NUMBER_OF_PLAYERS = 5;
	
	/**
	 * Cards dealt to each player at the start of a round; the draw only replaces cards, so hands
	 * keep this size.
	 */
	private static final int CARDS_IN_FULL_HAND = 5;

	/**
	 * Value of expectingAnswerFromClientID while no reply is awaited, so incoming messages are not
	 * taken as answers.
	 */
	private static final int CLIENT_ID_NO_CLIENT = -1;
	
	/**
	 * Connection count at which threadMain starts the game; any further Name message is rejected
	 * in messageReceivedEvent.
	 */
	private final int numberOfPlayers;
	
	private final int startChips;
			
	/**
	 * Rounds between ante doublings; it is used only when raisingAnte is true, which keeps the
	 * modulo in threadMain from dividing by zero.
	 */
	private final int raiseAnteAfterRoundsCount;
	
	private final boolean raisingAnte;
	
	/**
	 * Milliseconds that each lock.wait gives a player to reply before the player is treated as
	 * unresponsive.
	 */
	private final int maximumResponseTime;
		
	private SocketServer socketServer;
	
	/**
	 * Index into activePlayers of the player who is dealt to first, pays the ante first and acts
	 * first; it is advanced each round and shifted when earlier players are removed.
	 */
	private int startPlayerIndex;
	
	/**
	 * Every player who sent a name, in join order; it is never shrunk and is used for standings,
	 * observers and client ID lookup.
	 */
	private Vector connectedPlayers;
	
	/**
	 * Players still in the game; broke players are removed, and the game loop ends when this
	 * becomes empty.
	 */
	private Vector activePlayers;
	
	/**
	 * One layer of a main or side pot at showdown: every member put playerInput chips into this
	 * layer.
	 */
	private class PotData {
		int playerInput;
		Vector players = new Vector(MAXIMUM_NUMBER_OF_PLAYERS);
		
		public PotData(int playerInput) {
			this.playerInput = playerInput;
		}
		
		/**
		 * For example, 3 members contributing 20 chips each give a pot of 60.
		 */
		public int getPotSize() {
			return playerInput * players.size();
		}
		
		/**
		 * The comparator returns second rank minus first rank, so the vector ends up ordered by
		 * descending rank with the best hands first.
		 */
		public void orderPlayersByHands() {
			Utilities.sort(players, getPlayerOrderByHandComparator());
		}
		
		/**
		 * Counts the leading members that share the top rank, so it needs orderPlayersByHands
		 * first; for example, ranks 9, 9, 4 give 2 winners. An empty pot gives 0, and a pot of one
		 * gives 1.
		 */
		public int getNumberOfWinners() {
			if (players.size() <= 1) return players.size();

			int highestRank = ((ServerPlayerData)players.elementAt(0)).getRank();
			for (int i = 1; i < players.size(); ++i)
				if (((ServerPlayerData)players.elementAt(i)).getRank() != highestRank)
					return i;
			
			return players.size();
		}
	}
	
	/**
	 * Minimal iterator over ServerPlayerData, used for the connected, the single-pass and the
	 * endless ring traversals below.
	 */
	private interface IPlayerIterator {
		boolean hasNext();
	
		ServerPlayerData next();
	}

	/**
	 * Results are added at the front, both when a player goes broke and for the last survivor, so
	 * iteration runs from the last player standing back to the first one eliminated.
	 */
	private LinkedList gameOverPlayers = new LinkedList();
	
	/**
	 * Filled by setPlayerDisconnected when a query fails; a socket-level disconnect only clears
	 * the player's connected flag.
	 */
	private LinkedList disconnectedPlayers = new LinkedList();
	
	private Deck deckOfCards = new Deck();
	
	private int ante;
	
	/**
	 * Highest chipsInPot among active players in the current round; it is reset at round start,
	 * raised by the antes, and kept across both betting rounds.
	 */
	private int maximumBet = 0;

	/**
	 * Smallest allowed raise; it is set to 1 before each betting round and then becomes the size
	 * of the last full raise.
	 */
	private int minimumRaise = 0;

	/**
	 * Default pause, overwritten by the constructor's argument.
	 */
	private long timeToSleep = 1000;

	/**
	 * Volatile because the socket callback reads it without the lock before its locked
	 * double-check.
	 */
	private volatile int expectingAnswerFromClientID = CLIENT_ID_NO_CLIENT;
	
	/**
	 * Reply words from the awaited client; null until a reply arrives, which lets the game thread
	 * tell an answer from a timeout.
	 */
	private volatile String[] receivedAnswerFromClientID = null;

	/**
	 * Set by close; checked in the connection wait loop and at the start of each round.
	 */
	private volatile boolean stop = false;
	
	/**
	 * Monitor for the query handshake between the game thread and the socket callbacks; it is
	 * separate from this object's monitor, which threadMain holds for the whole game.
	 */
	private final Object lock = new Object();
	
	/**
	 * ITextReceiver listeners that get every log line from notifyTextReceivers.
	 */
	private Vector textReceivers = new Vector();
	
	/**
	 * IGameObserver listeners that get standings and hands.
	 */
	private Vector gameObservers = new Vector();
	
	/**
	 * Constructor with all the parameters.
	 * @param port The port on which the server will listen for incoming connections.
	 * @param numberOfClients The number of clients that will participate in the game.
	 * @param playersStartChips The number of chips that each player will start with.
	 * @param ante The ante (the forced bet to play the next round) that each player will be initially be charged.
	 * @param raiseAnteAfterRoundsCount The number of rounds after which the ante will be doubled. A value of 0 means the ante will stay the same.
	 * @param maximumResponseTime The time in milliseconds that a player has to respond to a particular question.
	 * @param timeToSleep The time in milliseconds to wait between the end of a game round and the start of the next one.
	 */
	public PokerServer(int port, int numberOfClients, int playersStartChips, int ante, int raiseAnteAfterRoundsCount, int maximumResponseTime, int timeToSleep) {
		// The checks below reject bad arguments before any socket server is created.
		super();
		
		if (port < 0) throw new IllegalArgumentException("Port must be positive.");

		if (numberOfClients < 2 || numberOfClients > MAXIMUM_NUMBER_OF_PLAYERS) throw new IllegalArgumentException("The number of players must be between 2 and " + MAXIMUM_NUMBER_OF_PLAYERS + ".");

		if (playersStartChips <= 0) throw new IllegalArgumentException("The players must have a posititive amount of start chips.");

		if (ante < 0) throw new IllegalArgumentException("The ante cannot be negative.");

		if (maximumResponseTime <= 0) throw new IllegalArgumentException("The maximum response time must be strictly positive.");
		
		if (timeToSleep < 0) throw new IllegalArgumentException("The time to sleep cannot be negative.");
		
		this.numberOfPlayers = numberOfClients;
		this.startChips = playersStartChips;
		this.ante = ante;
		this.raiseAnteAfterRoundsCount = raiseAnteAfterRoundsCount;
		// A count of zero or below turns ante raising off, so the modulo in threadMain never
		// divides by zero.
		this.raisingAnte = (raiseAnteAfterRoundsCount > 0);
		this.maximumResponseTime = maximumResponseTime;
		this.timeToSleep = timeToSleep;
		connectedPlayers = new Vector(numberOfClients);
		activePlayers = new Vector(numberOfClients);
		
		socketServer = new SocketServer(port, numberOfClients);
		// The socket server reports connections, disconnections and messages through these
		// callbacks; any state they share with threadMain is guarded by lock or by volatile
		// fields.
		socketServer.addServerObserver(new ISocketServerObserver() {
			public void serverStartedEvent(SocketServer sender) {
				try {
					notifyTextReceivers("Poker server started.\nLocal address: " + sender.getLocalServerAddress() + "\n" + "Public address: " + sender.getPublicServerAddress() + "\n" + "Port: " + sender.getServerPort());
				} catch (IOException ioe) {
					notifyTextReceivers("Server started, but there was an error retrieving the server address:\n" + ioe);
				}
			}
			
			public void clientConnectedEvent(SocketServer sender, int clientID) {
				notifyTextReceivers("Player #" + clientID + " connected. Requesting player name.");
				// The client's reply, "Name <name>", is handled by the Name branch of
				// messageReceivedEvent, which creates the player.
				socketServer.sendMessage(clientID, "Name?");
			}
			
			public void clientDisconnectedEvent(SocketServer sender, int clientID) {
				notifyTextReceivers("Disconnected player #" + clientID + ".");
				// The flag makes later betting rounds fold the player without asking and makes the
				// draw skip them; the lookup throws for a client that never sent a name.
				getPlayerForClientID(clientID).setConnected(false);
			}
			
			public void messageSentEvent(SocketServer sender, String message) {
				notifyTextReceivers("Sent message '" + message + "' to all players.");
			}
			
			public void messageSentEvent(SocketServer sender, int clientID, String message) {
				notifyTextReceivers("Sent message '" + message + "' to player #" + clientID + ".");
			}
			
			public void messageReceivedEvent(SocketServer sender, int clientID, String message) {
				notifyTextReceivers("Received message '" + message + "' from player #" + clientID);
				
				try {
					// For example, "Raise 40" becomes {"Raise", "40"}; a missing argument later
					// causes an index exception, which is logged and rethrown below.
					String[] messageParts = Utilities.splitString(message, SPACE_STRING);
					// Checked again under the lock, because after a timeout the game thread resets
					// the expected ID while it holds the lock. A late reply that waits for the
					// lock then fails the second check and is dropped rather than taken for the
					// next query.
					if (clientID == expectingAnswerFromClientID) {
						synchronized (lock) {
							if (clientID == expectingAnswerFromClientID) {
								notifyTextReceivers("Received expected message from client #" + clientID + ". Message is '" + message + "'.");
								receivedAnswerFromClientID = messageParts;
								// Wakes the game thread's lock.wait before its timeout; it then
								// reads receivedAnswerFromClientID.
								lock.notify();
							}
						}
					} else if (clientID != expectingAnswerFromClientID && messageParts[0].equals("Name")) {
						if (connectedPlayers.size() == numberOfPlayers) throw new IllegalStateException("Cannot receive new player connections after the maximum amount of players have connected.");
						// Registration only happens while this client's reply is not being
						// awaited; the capacity check above throws once the table is full.
						addNewPlayer(clientID, messageParts[1]);
						notifyTextReceivers("Connected player '" + messageParts[1] + "' (client ID #" + clientID + ").");
						// Wakes threadMain's wait() on this object's monitor once the last needed
						// player has joined.
						if (connectedPlayers.size() == numberOfPlayers) notifyServer();
					} else {
						notifyTextReceivers("Poker server: Unexpected message '" + message + "' from client #" + clientID + ".");
						throw new IllegalArgumentException("Unexpected message '" + message + "' from client #" + clientID + ".");						
					}
				} catch (RuntimeException re) {
					notifyTextReceivers("Poker server: Error in messageReceivedEvent: " + re);
					throw re;
				}
			}
		});
		
		// Only logs when the socket server's thread finishes; thread messages are ignored.
		socketServer.addThreadObserver(new IThreadObserver() {
			public void threadMessageEvent(se.lypson.common.thread.Thread thread, Object message) {
			}
			
			public void threadFinishedEvent(se.lypson.common.thread.Thread thread) {
				notifyTextReceivers("Poker Server: The socket server has closed.");
			}
		});
	}

	/**
	 * Synchronized because notify() needs this object's monitor. threadMain's wait() releases that
	 * monitor while awaiting players, so this call can get it then.
	 */
	private synchronized void notifyServer() {
		notify();
	}

	/**
	 * Free the resources owned by the object. Not synchronized, since threadMain holds this
	 * object's monitor for the whole game; a running game stops at the start of its next round.
	 */
	public void close() {
		// Checked by the connection loop and at each round start; the socket server is then closed
		// so that no more messages come in.
		stop = true;
		interrupt();
		socketServer.close();
	}

	/**
	 * Holds this object's monitor for the whole run. It returns null if stopped before all players
	 * joined or at a round start, otherwise the final result iterator, and rethrows any exception
	 * after logging it.
	 */
	public synchronized Object threadMain() throws Exception {
		notifyTextReceivers("Poker server: Starting...");
		socketServer.start();
		try {
			//Wait for all players to connect
			notifyTextReceivers("Poker server: Awaiting players...");
			boolean allPlayersConnected = false;
			do {
				// The count is checked before each wait. Because notifyServer needs the monitor, a
				// join that completes before wait() is seen here, and one that completes after it
				// is delivered by notify. Wake-ups for other reasons just loop and re-check.
				if (connectedPlayers.size() == numberOfPlayers) {
					notifyTextReceivers("Poker server: All players connected.");
					allPlayersConnected = true;
					break;
				}
				try {wait();} catch (InterruptedException ie) {}
			} while (!stop);
			
			if (!allPlayersConnected) {
				notifyTextReceivers("Poker server: Shutting down before all players have joined.");
				return null;
			}
			
			int roundsPlayed = 0;
			// One below the first index, since it is incremented at round start; for example, 3
			// players give 2, which becomes 3, and wraps to 0.
			startPlayerIndex = activePlayers.size() - 1; //Incremented at the start of each round
			//Repeat the game until only one player remains
			while (activePlayers.size() > 0) {
				if (stop) return null;
				++roundsPlayed;
				// Counted for every active player at round start, so a player who goes broke this
				// round still has it counted in their result.
				increasePlayedRoundsCount();
				notifyPlayersNewRound(roundsPlayed);
				notifyTextReceivers("Poker server: Round " + roundsPlayed + " started.");
	
				notifyTextReceivers("Poker server: Sending current standing.");
				notifyPlayersStandings();
				notifyGameObserversStandings();
				
				notifyTextReceivers("Poker server: Shuffling deck.");
				deckOfCards.shuffle();
				
				resetPlayersBet();
				maximumBet = 0;
				
				++startPlayerIndex;
				// Wraps past the end and also recovers from -1, which setBrokePlayersToNotActive
				// can leave when the first player is removed.
				if (startPlayerIndex >= activePlayers.size() || startPlayerIndex < 0)
					startPlayerIndex = 0;
				
				notifyTextReceivers("Poker server: Dealing cards.");
				sendPlayersNewHands(deckOfCards);
				notifyGameObserversHands();
				
				if (raisingAnte) {
					// Changes on rounds 1, N+1, 2N+1 and so on, and doubles on all of these except
					// round 1. With N = 3 and ante 10, round 1 announces 10, round 4 raises it to
					// 20 and round 7 to 40.
					if ((roundsPlayed - 1) % raiseAnteAfterRoundsCount == 0) {
						if (roundsPlayed > 1)
							ante <<= 1;
						socketServer.sendMessage("Ante_Changed " + ante);
					}
				}
				
				// Antes lift maximumBet above 0, and the betting round below uses that level to
				// tell an unopened pot from an opened one.
				forceBetAnte();
				
				minimumRaise = 1;
				// Passing the post-ante maximum means players are asked Open? until someone bets
				// above it, and Call/Raise? after that.
				doBettingRound(maximumBet);
				
				if (timeToSleep > 0) sleep(timeToSleep);

				doDraw();
				notifyGameObserversHands();

				minimumRaise = 1;
				// maximumBet and chipsInPot carry over from the first betting round, so an open
				// here must exceed the whole round's highest bet so far.
				doBettingRound(maximumBet);
									
				doShowdown();
				
				// Folded and all-in statuses are cleared first, so only players with no chips left
				// are marked broke and removed.
				restoreNormalPlayerStatus();
				setBrokePlayersToNotActive();
				
				// The lone survivor is recorded at the front of the results and removed, which
				// empties activePlayers and ends the loop.
				if (activePlayers.size() == 1) {
					ServerPlayerData player = getActivePlayer(0);
					activePlayers.removeElementAt(0); //Note: getActivePlayer is currently invalid
					gameOverPlayers.addFirst(new PlayerResult(player.getName(), player.getPlayedRounds(), player.getRemainingChips()));
				}
				
				if (timeToSleep > 0) sleep(timeToSleep);
			}
			
			// Sent to every connected player, including those who went broke, before Game_Over.
			notifyPlayersFinalStandings();
			
			sendInfoGameOver();
			
			//TODO Allow client(s) to reconnect?
			return getFinalResult();
		} catch (Exception e) {
			notifyTextReceivers("Poker server: Exiting abruptly due to a thrown exception: " + e);
			throw e;
		} finally {
			// Runs on every exit path, including early returns and exceptions, so the pause always
			// comes before the socket server is closed.
			if (timeToSleep > 0)
				sleep(timeToSleep);
			socketServer.close();
		}
	}
	
	private void addNewPlayer(int clientID, String playerName) {
		// The same object goes into both vectors, so chip and status changes made through
		// activePlayers also show in connectedPlayers.
		ServerPlayerData player = new ServerPlayerData(clientID);
		player.setName(playerName);
		player.setRemainingChips(startChips);
		player.setChipsInPot(0);
		connectedPlayers.addElement(player);
		activePlayers.addElement(player);
	}

	private ServerPlayerData getConnectedPlayer(int connectedPlayerIndex) {
		return ((ServerPlayerData)connectedPlayers.elementAt(connectedPlayerIndex));
	}

	private ServerPlayerData getActivePlayer(int activePlayerIndex) {
		return ((ServerPlayerData)activePlayers.elementAt(activePlayerIndex));
	}

	/**
	 * Starts the search at index clientID, since players may join in client ID order, then scans
	 * the whole ring once. For example, 3 players and ID 5 start at 0. An empty list makes
	 * elementAt(0) throw before any comparison.
	 */
	private ServerPlayerData getPlayerForClientID(int clientID) {
		//Optimistic approach
		int startIndex = (clientID >= connectedPlayers.size()) ? 0 : clientID;
		int i = startIndex;
		
		do {
			ServerPlayerData player = (ServerPlayerData)connectedPlayers.elementAt(i);
			if (player.getClientID() == clientID) return player;
			
			++i;
			if (i >= connectedPlayers.size()) {
				i = 0;
			}
		} while (i != startIndex);
		
		throw new IllegalArgumentException("No player has the client ID " + clientID + ".");
	}

	/**
	 * Counts over one full pass of activePlayers starting at index 0.
	 */
	private int getActiveStatusCount(int status) {
		int count = 0;
		IPlayerIterator players = getActivePlayerIterator(0);
		
		while (players.hasNext())
			if (players.next().getStatus() == status)
				++count;
		
		return count;
	}

	private int getActiveNotStatusCount(int status) {
		int count = 0;
		IPlayerIterator players = getActivePlayerIterator(0);
		
		while (players.hasNext())
			if (players.next().getStatus() != status)
				++count;
		
		return count;
	}

	private void increasePlayedRoundsCount() {
		for (int i = 0; i < activePlayers.size(); ++i) {
			ServerPlayerData player = getActivePlayer(i);
			player.increasePlayedRounds();
		}
	}

	/**
	 * Call this method when the game is over to retrieve the results.
	 * @return Returns an IForwardIterator containing PlayerResult objects.
	 */
	public IForwardIterator getFinalResult() {
		// Throws while any player is still active, that is, until threadMain's loop has emptied
		// activePlayers.
		if (activePlayers.size() > 0) throw new IllegalStateException("There is not yet a final result to return.");
		return gameOverPlayers.iterator();
	}
		
	/**
	 * Returns an IForwardIterator with the players that have disconnected.
	 */
	public IForwardIterator getDisconnectedPlayers() {
		return disconnectedPlayers.iterator();
	}

	public void addTextReceiver(ITextReceiver receiver) {
		textReceivers.addElement(receiver);
	}
	
	public void removeTextReceiver(ITextReceiver receiver) {
		textReceivers.removeElement(receiver);
	}
	
	/**
	 * Exceptions from a receiver are swallowed, so a failing receiver stops neither the game nor
	 * the other receivers.
	 */
	public void notifyTextReceivers(String messageText) {
		Enumeration receivers = textReceivers.elements();
		while (receivers.hasMoreElements()) {
			try {
				((ITextReceiver)receivers.nextElement()).textReceived(this, messageText);
			} catch (Exception e) {
				//TODO Insert code that handle this exception?
			}
		}
	}
	
	public void addGameObserver(IGameObserver observer) {
		gameObservers.addElement(observer);
	}
	
	public void removeGameObserver(IGameObserver observer) {
		gameObservers.removeElement(observer);
	}
	
	/**
	 * Each observer gets one Standing call per connected player, including broke and disconnected
	 * ones; observer exceptions are ignored.
	 */
	public void notifyGameObserversStandings() {
		Enumeration observers = gameObservers.elements();
		while (observers.hasMoreElements()) {
			IGameObserver currentObserver = (IGameObserver)observers.nextElement();
			IPlayerIterator players = getConnectedPlayerIterator();
			while (players.hasNext()) {
				ServerPlayerData player = players.next();
				try {
					currentObserver.Standing(this, player.getName(), player.getRemainingChips());
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Broke players are reported with a null hand, since their hand is no longer dealt or cleared;
	 * every other connected player's current hand is passed.
	 */
	public void notifyGameObserversHands() {
		Enumeration observers = gameObservers.elements();
		while (observers.hasMoreElements()) {
			IGameObserver currentObserver = (IGameObserver)observers.nextElement();
			IPlayerIterator players = getConnectedPlayerIterator();
			while (players.hasNext()) {
				ServerPlayerData player = players.next();
				try {
					currentObserver.Hand(this, player.getName(), (player.getStatus() != ServerPlayerData.STATUS_BROKE ? player.getHand() : null));
				} catch (Exception e) {
				}
			}
		}
	}

	private void notifyPlayersNewRound(int round) {
		socketServer.sendMessage("Round " + round);
	}

	/**
	 * Broadcast to all clients, one Chips message per connected player, broke players included.
	 */
	private void notifyPlayersStandings() {
		for (int i = 0; i < connectedPlayers.size(); ++i) {
			ServerPlayerData player = getConnectedPlayer(i);
			socketServer.sendMessage("Chips " + player.getName() + " " + player.getRemainingChips());
		}
	}
	
	private void resetPlayersBet() {
		for (int i = 0; i < activePlayers.size(); ++i) {
			ServerPlayerData player = getActivePlayer(i);
			player.setChipsInPot(0);
		}
	}

	/**
	 * Hands are emptied first, then dealt one card per player per pass, starting at
	 * startPlayerIndex. For example, 3 players starting at 1 are dealt in the order 1, 2, 0, five
	 * times over, for 15 cards. Each hand is then sent privately to its owner.
	 */
	private void sendPlayersNewHands(Deck deckOfCards) {
		for (int i = 0; i < activePlayers.size(); ++i) {
			ServerPlayerData player = getActivePlayer(i);
			player.getHand().makeEmpty();
		}
		
		for (int cardIndex = 0; cardIndex < CARDS_IN_FULL_HAND; ++cardIndex) {
			for (int playerIndexOffset = 0; playerIndexOffset < activePlayers.size(); ++playerIndexOffset) {
				ServerPlayerData player = getActivePlayer((startPlayerIndex + playerIndexOffset) % activePlayers.size());
				player.getHand().addCard(deckOfCards.deal());
			}
		}

		for (int i = 0; i < activePlayers.size(); ++i) {
			ServerPlayerData player = getActivePlayer(i);
			socketServer.sendMessage(player.getClientID(), "Cards" + player.getHand().toString());
		}
	}

	private void forceBetAnte() {
		notifyTextReceivers("Poker server: Forcing ante bets.");
		for (int playerIndexOffset = 0; playerIndexOffset < activePlayers.size(); ++playerIndexOffset) {
			ServerPlayerData player = getActivePlayer((startPlayerIndex + playerIndexOffset) % activePlayers.size());
			// Only a player with more than the ante pays it and stays in. A player with exactly
			// the ante or less puts in everything and goes all-in; for example, 10 chips against
			// an ante of 10 goes all-in with 10.
			if (player.getRemainingChips() > ante) {
				player.moveChipsToPot(ante);
				sendInfoPlayerForcedBet(player, player.getChipsInPot());
			} else {
				player.moveChipsToPot(player.getRemainingChips());
				setPlayerStatus(player, ServerPlayerData.STATUS_ALL_IN);
				sendInfoPlayerAllIn(player, player.getChipsInPot());
			}
			
			// maximumBet ends as the ante, or as the largest short all-in if every player was
			// short.
			if (player.getChipsInPot() > maximumBet)
				maximumBet = player.getChipsInPot();
		}
	}
	
	private void doBettingRound(int maxBetAtBettingRoundStart) {
		notifyTextReceivers("Poker server: Betting round started.");
		// With at most one player still able to bet, for example when the others are all-in or
		// folded, no one is asked anything.
		if (getActiveStatusCount(ServerPlayerData.STATUS_DEFAULT) <= 1) {
			notifyTextReceivers("Poker server: Betting round ended due to not enough players that can make additional bets.");
			return;
		}
		
		// The player whose return ends the round; set by an open, a full raise or the first check.
		ServerPlayerData lastRaiserPlayer = null;
		// Starts the ring at startPlayerIndex and never ends on its own; the breaks below end the
		// round.
		IPlayerIterator playerIterator = getActivePlayerRingIterator(startPlayerIndex);
		
		while (true) {
			notifyTextReceivers("Maximum bet is " + maximumBet + ", minimum raise is " + minimumRaise + " (to " + (maximumBet + minimumRaise) + ").");
			// Ends when at most one player has not folded, since that player wins without further
			// betting.
			if (getActiveNotStatusCount(ServerPlayerData.STATUS_FOLDED) <= 1) break;

			// Ends when every remaining player is folded or all-in.
			if (getActiveStatusCount(ServerPlayerData.STATUS_DEFAULT) == 0) break;
			
			ServerPlayerData player = playerIterator.next();
			// Tested before the folded/all-in skip, so the round still ends when the ring comes
			// back to a raiser who has since gone all-in or folded. A raiser still below the
			// maximum bet, after a short all-in lifted it, is asked to call the difference first.
			if (player == lastRaiserPlayer && (player.getStatus() != ServerPlayerData.STATUS_DEFAULT || player.getChipsInPot() == maximumBet)) break;
			
			if (player.getStatus() == ServerPlayerData.STATUS_FOLDED || player.getStatus() == ServerPlayerData.STATUS_ALL_IN) continue;
			
			// Players disconnected earlier, for example when their connection closed, are folded
			// here without being asked.
			if (!player.isConnected()) {
				setPlayerStatus(player, ServerPlayerData.STATUS_FOLDED);
				sendInfoPlayerFold(player);
				continue;
			}
			
			// The lock is held from setting the expected ID until wait() releases it, so a quick
			// reply cannot be stored and notified before the game thread is waiting.
			synchronized(lock) {
				// No one has bet above the level at the start of this round, so the player may
				// open, go all-in or check.
				if (maximumBet == maxBetAtBettingRoundStart) {
					try {
						expectingAnswerFromClientID = player.getClientID();
						receivedAnswerFromClientID = null;
						sendQueryPlayerOpenAction(expectingAnswerFromClientID, maximumBet + minimumRaise, player.getChipsInPot(), player.getRemainingChips());
	
						try {lock.wait(maximumResponseTime);} catch (InterruptedException ie) {}
	
						expectingAnswerFromClientID = CLIENT_ID_NO_CLIENT;
						
						if (receivedAnswerFromClientID == null)
							throw new IOException("No response from player.");
						
						if (receivedAnswerFromClientID[0].equals("Open")) {
							//TODO Verify integrity of response
							int openPlayerTotalAmount = Integer.parseInt(receivedAnswerFromClientID[1]);
							// Amounts are totals for the round. With maximumBet 10, minimumRaise
							// 1, 10 in pot and 90 left, any total from 11 to 100 is valid; opening
							// to 30 moves 20 chips, sets minimumRaise to 20 and maximumBet to 30.
							if (openPlayerTotalAmount < (maximumBet + minimumRaise) || openPlayerTotalAmount > (player.getChipsInPot() + player.getRemainingChips()))
								throw new IllegalStateException("Player cannot open to less than the specified raise; nor to more than the players total amount of chips.");
							int raise = openPlayerTotalAmount - player.getChipsInPot();
							minimumRaise = openPlayerTotalAmount - maximumBet;
							maximumBet = openPlayerTotalAmount;
							player.moveChipsToPot(raise);
							lastRaiserPlayer = player;
							
							if (player.getRemainingChips() > 0) {
								sendInfoPlayerOpen(player, openPlayerTotalAmount);
							} else {
								setPlayerStatus(player, ServerPlayerData.STATUS_ALL_IN);
								sendInfoPlayerAllIn(player, openPlayerTotalAmount);
							}
						} else if (receivedAnswerFromClientID[0].equals("All-in")) {
							int allInChipCount = player.getRemainingChips();
							player.moveChipsToPot(allInChipCount);
							int raise = player.getChipsInPot() - maximumBet;
							// An all-in counts as a full raise only if it reaches the current
							// minimum raise. A smaller all-in still lifts the maximum bet but does
							// not move the end of the round; the last raiser is asked to call it.
							if (raise >= minimumRaise) {
								minimumRaise = raise;
								lastRaiserPlayer = player;
							}
							
							if (maximumBet < player.getChipsInPot())
								maximumBet = player.getChipsInPot();
							
							setPlayerStatus(player, ServerPlayerData.STATUS_ALL_IN);
							sendInfoPlayerAllIn(player, player.getChipsInPot());
						} else {
							//TODO Allow the client to choose actions such as showdown?
							if (receivedAnswerFromClientID[0].equals("Check")) {
								sendInfoPlayerCheck(player);
								// The first checker becomes the round's end marker, so if everyone
								// checks the round ends when the ring reaches them again.
								if (lastRaiserPlayer == null) lastRaiserPlayer = player;
							} else {
								throw new IllegalArgumentException("Expected opening action, received answer '" + receivedAnswerFromClientID[0] + "'.");						
							}
						}
					} catch (Exception e) {
						//TODO Send notification to game observers
						notifyTextReceivers("Poker server: Disconnecting player '" + player.getName() + "'. Error during betting round: '" + e + "'.");
						// Timeouts, malformed numbers, missing arguments and illegal amounts all
						// land here: the player is folded, marked disconnected and no longer
						// asked.
						setPlayerStatus(player, ServerPlayerData.STATUS_FOLDED);
						setPlayerDisconnected(player);
						sendInfoPlayerFold(player);
					}
				} else {
					// Someone has opened, so the player must call, raise, go all-in or fold.
					try {
						expectingAnswerFromClientID = player.getClientID();
						receivedAnswerFromClientID = null;
						sendQueryPlayerCallRaiseAction(expectingAnswerFromClientID, maximumBet, maximumBet + minimumRaise, player.getChipsInPot(), player.getRemainingChips());
	
						try {lock.wait(maximumResponseTime);} catch (InterruptedException ie) {}
	
						expectingAnswerFromClientID = CLIENT_ID_NO_CLIENT;
						
						if (receivedAnswerFromClientID == null)
							throw new IOException("No response from player.");
						
						if (receivedAnswerFromClientID[0].equals("Call")) {
							// A call needs enough chips to match maximumBet in full; a shorter
							// stack has to answer All-in instead.
							if (maximumBet > (player.getChipsInPot() + player.getRemainingChips()))
								throw new IllegalStateException("Player cannot call; has to few chips.");
							player.moveChipsToPot(maximumBet - player.getChipsInPot());

							sendInfoPlayerCall(player);
						} else if (receivedAnswerFromClientID[0].equals("Raise")) {
							//TODO Verify integrity of response
							int amountRaisedTo = Integer.parseInt(receivedAnswerFromClientID[1]);
							if (amountRaisedTo > (player.getChipsInPot() + player.getRemainingChips()))
								throw new IllegalStateException("Player cannot raise to " + amountRaisedTo + "; has to few chips.");
							// For example, with maximumBet 30 and minimumRaise 20, a raise must
							// reach at least 50; raising to 60 then sets minimumRaise to 30 and
							// maximumBet to 60.
							if (amountRaisedTo < maximumBet + minimumRaise)
								throw new IllegalArgumentException("Player cannot raise to " + amountRaisedTo + "; must raise with at least " + minimumRaise + ".");
							player.moveChipsToPot(amountRaisedTo - player.getChipsInPot());
							minimumRaise = amountRaisedTo - maximumBet;
							maximumBet = amountRaisedTo;
							lastRaiserPlayer = player;
							
							if (player.getRemainingChips() > 0) {
								sendInfoPlayerRaise(player, amountRaisedTo);
							} else {
								setPlayerStatus(player, ServerPlayerData.STATUS_ALL_IN);
								sendInfoPlayerAllIn(player, amountRaisedTo);
							}
						} else if (receivedAnswerFromClientID[0].equals("All-in")) {
							int allInChipCount = player.getRemainingChips();
							player.moveChipsToPot(allInChipCount);
							// A short all-in below maximumBet gives a negative raise, so neither
							// minimumRaise nor maximumBet changes.
							int raise = player.getChipsInPot() - maximumBet;
							if (raise >= minimumRaise) {
								minimumRaise = raise;
								lastRaiserPlayer = player;
							}
							
							if (maximumBet < player.getChipsInPot())
								maximumBet = player.getChipsInPot();
							
							setPlayerStatus(player, ServerPlayerData.STATUS_ALL_IN);
							sendInfoPlayerAllIn(player, player.getChipsInPot());
						} else {
							//TODO Allow the client to choose actions such as showdown?
							if (receivedAnswerFromClientID[0].equals("Fold")) {
								setPlayerStatus(player, ServerPlayerData.STATUS_FOLDED);
								sendInfoPlayerFold(player);
							} else {
								throw new IllegalArgumentException("Expected raising action, received answer '" + receivedAnswerFromClientID[0] + "'.");						
							}
						}
					} catch (Exception e) {
						//TODO Send notification to game observers
						notifyTextReceivers("Poker server: Disconnecting player '" + player.getName() + "'. Error during betting round: " + e + ".");
						// As in the open branch, any failure folds the player and marks them
						// disconnected.
						setPlayerDisconnected(player);
						setPlayerStatus(player, ServerPlayerData.STATUS_FOLDED);
						sendInfoPlayerFold(player);
					}
				}
			}
		}
		
		notifyTextReceivers("Poker server: Betting round ended.");
		return;
	}
	
	private void doDraw() {
		notifyTextReceivers("Poker server: Draw started...");
		// Tracks how many can still contest the pot; lowered when a draw failure folds someone.
		int activeNotFoldedCount = getActiveNotStatusCount(ServerPlayerData.STATUS_FOLDED);
		
		if (activeNotFoldedCount > 1) {
			// Every active player is visited from startPlayerIndex, folded and all-in ones
			// included; disconnected players are not asked, but their zero-card draw is still
			// announced.
			for (int playerIndexOffset = 0; playerIndexOffset < activePlayers.size(); ++playerIndexOffset) {
				ServerPlayerData player = getActivePlayer((startPlayerIndex + playerIndexOffset) % activePlayers.size());
				int cardsExchanged = 0;
				if (player.isConnected()) {
					synchronized(lock) {
						try {
							expectingAnswerFromClientID = player.getClientID();
							receivedAnswerFromClientID = null;
							socketServer.sendMessage(expectingAnswerFromClientID, "Draw?");
	
							try {lock.wait(maximumResponseTime);} catch (InterruptedException ie) {}
	
							expectingAnswerFromClientID = CLIENT_ID_NO_CLIENT;
							
							if (receivedAnswerFromClientID == null)
								throw new IOException("No response from player.");
								
							if (receivedAnswerFromClientID[0].equals("Throws")) {
								//TODO Check if it really was the same hand that was dealt?
								//The validity of the discarded cards is checked before any card is discarded
								
								Hand hand = player.getHand();
								
								// Words after "Throws" name the cards; "Throws" alone keeps the
								// hand, and in that case no new Cards message is sent.
								int thrownCount = receivedAnswerFromClientID.length - 1;
								if (thrownCount > hand.size())
									throw new IllegalArgumentException("Cannot throw " + thrownCount + " cards; the hand only holds " + hand.size() + " cards.");
								
								// Every thrown card is checked for presence in the hand and for
								// repetition before any card is replaced, so a bad reply leaves
								// the hand unchanged.
								int[] thrownIndexes = new int[thrownCount];
								for (int i = 0; i < thrownCount; ++i) {
									Card thrownCard = new Card(receivedAnswerFromClientID[i + 1]);
									
									int indexOfCard = getIndexOfCard(hand, thrownCard);
									
									if (indexOfCard < 0)
										throw new IllegalArgumentException("The card '" + thrownCard + "' cannot be thrown; it is not in the hand '" + hand + "'.");
									
									for (int j = 0; j < i; ++j) {
										if (thrownIndexes[j] == indexOfCard)
											throw new IllegalArgumentException("The card '" + thrownCard + "' cannot be thrown more than once.");
									}
									
									thrownIndexes[i] = indexOfCard;
								}
								
								for (int i = 0; i < thrownCount; ++i) {
									// Replaced in place at the 1-based positions found by
									// getIndexOfCard, so untouched cards keep their slots.
									hand.setCard(thrownIndexes[i], deckOfCards.deal());
									++cardsExchanged;
								}
								
								if (receivedAnswerFromClientID.length > 1)
									socketServer.sendMessage(player.getClientID(), "Cards" + player.getHand().toString());
							} else {
								throw new IllegalArgumentException("Expected answer 'Throws', received answer '" + receivedAnswerFromClientID[0] + "'.");						
							}
						} catch (Exception e) {
							//TODO Send notification to game observers
							notifyTextReceivers("Poker server: Disconnecting player '" + player.getName() + "'. Error during draw: " + e + ".");
							setPlayerDisconnected(player);
							// Folded here, as the next betting round may not reach the player.
							// Players already folded, or all-in, keep their status and count.
							if (player.getStatus() == ServerPlayerData.STATUS_DEFAULT) {
								setPlayerStatus(player, ServerPlayerData.STATUS_FOLDED);
								sendInfoPlayerFold(player);
								--activeNotFoldedCount;
							}

							//No point continuing the draw stage, since only one active non-folded player remains
							if (activeNotFoldedCount < 2) break;
						}
					}
				}
				sendInfoPlayerDraw(player, cardsExchanged);
			}
		}
		
		notifyTextReceivers("Poker server: Draw ended.");
	}
	
	private void doShowdown() {
		notifyTextReceivers("Poker server: Showdown started...");
		//Note: If the betting loop would have been implemented differently, it would not be necessary to calculate the total yet
		int totalPotValue = 0;
		int notFoldedCount = 0;
		// Gathers every active player's total contribution, folded players included, to split the
		// pot into layers.
		OrderedCountingSet playersBet = new OrderedCountingSet(StandardComparators.getIntegerComparator());
		
		for (int i = 0; i < activePlayers.size(); ++i) {
			ServerPlayerData player = getActivePlayer(i);
			notifyTextReceivers("Player " + player.getName() + ": Status is " + player.getStatus() + ", chips in pot is " + player.getChipsInPot() + ".");
			totalPotValue += player.getChipsInPot();
			// Folded players still add their chips to the pot but get a reset rank instead of a
			// calculated one.
			playersBet.add(new Integer(player.getChipsInPot()));
			
			if (player.getStatus() != ServerPlayerData.STATUS_FOLDED) {
				++notFoldedCount;
				player.calculateRank();
			} else {
				player.resetRank();
			}
		}

		//Early result; if one player has not folded, then that player wins the round
		if (notFoldedCount == 1) {
			for (int i = 0; i < activePlayers.size(); ++i) {
				ServerPlayerData player = getActivePlayer(i);
				if (player.getStatus() != ServerPlayerData.STATUS_FOLDED) {
					player.setRemainingChips(player.getRemainingChips() + totalPotValue);
					sendInfoRoundUndisputedWin(player, totalPotValue);
					notifyTextReceivers("Poker server: Player " + player.getName() + " won " + totalPotValue + " chips undisputed.");
					break;
				}
			}
		} else {
			//Note: More than one active non-folded player
			int previousPotInput = 0;
			// Contributions are taken from smallest up, and each step takes the next layer of
			// chips from every player still holding at least that much. For example, inputs 10,
			// 30, 30 give a layer of 10 from three players, a pot of 30, and then a layer of 20
			// from two players, a pot of 40.
			Enumeration playerPotInputs = playersBet.enumeration();
			while (playerPotInputs.hasMoreElements()) {
				int thisPotInput = ((Integer)playerPotInputs.nextElement()).intValue();
				int raise = thisPotInput - previousPotInput;
				PotData currentPot = new PotData(raise);
				
				for (int i = 0; i < activePlayers.size(); ++i) {
					ServerPlayerData player = getActivePlayer(i);
					
					// Compares against what is left after earlier layers were taken, so a short
					// all-in player drops out of the higher side pots.
					if (player.getChipsInPot() >= raise) {
						currentPot.players.addElement(player);
						
						//Note: Must update the chips in pot here, since the code below relies on this
						player.setChipsInPot(player.getChipsInPot() - raise);
					}
				}

				//Distribute pot to players
				currentPot.orderPlayersByHands();
				int numberOfPotWinners = currentPot.getNumberOfWinners();
				// Chips that do not divide evenly go one each to the first winners in rank order;
				// for example, a pot of 25 with 2 winners pays 13 and 12.
				int chipsWonPerPlayer = currentPot.getPotSize() / numberOfPotWinners;
				int roundOffChips = currentPot.getPotSize() - (chipsWonPerPlayer * numberOfPotWinners);

				// A layer paid only by a single folded player goes back to that player, since they
				// are its only member.
				for (int i = 0; i < numberOfPotWinners; ++i) {
					ServerPlayerData player = (ServerPlayerData)currentPot.players.elementAt(i);
					player.increaseChipsWonCurrentRound(chipsWonPerPlayer);
					if (roundOffChips > 0) {
						player.increaseChipsWonCurrentRound(1);
						--roundOffChips;
					}
				}
				
				notifyTextReceivers("Poker server: Pot data: " + currentPot.players.size() + " player(s), " + raise + " chips/player, " + numberOfPotWinners + " winner(s).");
				
				previousPotInput = thisPotInput;
			}
			
			for (int i = 0; i < activePlayers.size(); ++i) {
				ServerPlayerData player = getActivePlayer(i);
				
				if (player.getStatus() == ServerPlayerData.STATUS_FOLDED) continue;

				// Only hands that were not folded are revealed, and this happens before any
				// winnings are announced.
				sendInfoPlayerHand(player, player.getHand());
			}
			
			for (int i = 0; i < activePlayers.size(); ++i) {
				ServerPlayerData player = getActivePlayer(i);

				int amountWon = player.getChipsWonCurrentRound();
				
				if (amountWon > 0) {
					sendInfoRoundResult(player, amountWon);
					notifyTextReceivers("Poker server: Player " + player.getName() + " won " + amountWon + " chips.");
					// Winnings are first gathered across all layers, then credited once per
					// player.
					player.moveChipsWonToRemainingChips();
				}
			}
		}

		// Clears rank and pot contributions for the next round; a player's own chip count was
		// already updated above.
		for (int i = 0; i < activePlayers.size(); ++i) {
			ServerPlayerData player = getActivePlayer(i);
			player.resetRank();
			player.setChipsInPot(0);
		}
		
		notifyTextReceivers("Poker server: Showdown ended.");
	}
	
	/**
	 * Hand positions are 1-based and cards match by getIndex; the method returns -1 when the card
	 * is absent.
	 */
	private int getIndexOfCard(Hand hand, Card card) {
		for (int i = 1; i <= hand.size(); ++i) {
			if (hand.getCard(i).getIndex() == card.getIndex()) return i;
		}
		
		return -1;
	}
	
	/**
	 * Broke players are left alone; folded and all-in players become eligible to act again next
	 * round.
	 */
	private void restoreNormalPlayerStatus() {
		for (int i = 0; i < activePlayers.size(); ++i) {
			ServerPlayerData player = getActivePlayer(i);
			if (player.getStatus() == ServerPlayerData.STATUS_FOLDED || player.getStatus() == ServerPlayerData.STATUS_ALL_IN)
				setPlayerStatus(player, ServerPlayerData.STATUS_DEFAULT);
		}
	}
	
	private void setBrokePlayersToNotActive() {
		int i = 0;
		while (i < activePlayers.size()) {
			ServerPlayerData player = getActivePlayer(i);
			// Runs after statuses are restored, so any active player with no chips left is marked
			// broke, recorded at the front of the results and removed.
			if (player.getStatus() != ServerPlayerData.STATUS_BROKE && player.getRemainingChips() <= 0) {
				setPlayerStatus(player, ServerPlayerData.STATUS_BROKE);
				gameOverPlayers.addFirst(new PlayerResult(player.getName(), player.getPlayedRounds(), player.getRemainingChips()));
				activePlayers.removeElementAt(i);
				// Keeps the next round's increment landing on the player after the current
				// starter. With [A, B, C] and start 1 (B), removing A gives 0, and the increment
				// then selects C. Removing B itself also gives 0, so C follows too.
				if (i <= startPlayerIndex) {
					--startPlayerIndex;
				}
			} else {
				++i;
			}
		}
	}
	
	private void notifyPlayersFinalStandings() {
		for (int i = 0; i < connectedPlayers.size(); ++i) {
			ServerPlayerData player = getConnectedPlayer(i);
			socketServer.sendMessage("Result " + player.getName() + " " + player.getPlayedRounds() + " " + player.getRemainingChips());
		}
	}
	
	private void setPlayerDisconnected(ServerPlayerData player) {
		// Only the player's flag and list are updated; the socket connection itself is left to the
		// socket server.
		player.setConnected(false);
		disconnectedPlayers.addLast(player);
		notifyTextReceivers("Player " + player.getName() + " disconnected.");
	}
	
	private void setPlayerStatus(ServerPlayerData player, int status) {
		player.setStatus(status);
		notifyTextReceivers("Player " + player.getName() + ": State changed to " + player.getStatus());
	}
	
	private void sendQueryPlayerOpenAction(int clientID, int minimumPotAfterOpen, int playersCurrentBet, int playersRemainingChips) {
		// Sent to one client as "Open? <minimum total after opening> <chips already in pot>
		// <remaining chips>".
		socketServer.sendMessage(clientID, "Open? " + minimumPotAfterOpen + " " + playersCurrentBet + " " + playersRemainingChips);
	}

	private void sendQueryPlayerCallRaiseAction(int clientID, int maximumBet, int minimumAmountToRaiseTo, int playersCurrentBet, int playersRemainingChips) {
		// Sent to one client as "Call/Raise? <total to call> <minimum total to raise to> <chips
		// already in pot> <remaining chips>".
		socketServer.sendMessage(clientID, "Call/Raise? " + maximumBet + " " + minimumAmountToRaiseTo + " " + playersCurrentBet + " " + playersRemainingChips);
	}
	
	private void sendInfoGameOver() {
		socketServer.sendMessage("Game_Over");
	}

	private void sendInfoPlayerForcedBet(ServerPlayerData player, int chipCount) {
		socketServer.sendMessage("Forced_Bet " + player.getName() + " " + chipCount);
	}
	
	private void sendInfoPlayerOpen(ServerPlayerData player, int chipCount) {
		socketServer.sendMessage("Player_Open " + player.getName() + " " + chipCount);
	}

	private void sendInfoPlayerCheck(ServerPlayerData player) {
		socketServer.sendMessage("Player_Check " + player.getName() + " ");
	}
	
	private void sendInfoPlayerRaise(ServerPlayerData player, int chipCount) {
		socketServer.sendMessage("Player_Raise " + player.getName() + " " + chipCount);
	}

	private void sendInfoPlayerCall(ServerPlayerData player) {
		socketServer.sendMessage("Player_Call " + player.getName() + " ");
	}

	private void sendInfoPlayerFold(ServerPlayerData player) {
		socketServer.sendMessage("Player_Fold " + player.getName() + " ");
	}

	private void sendInfoPlayerAllIn(ServerPlayerData player, int chipCount) {
		socketServer.sendMessage("Player_All-in " + player.getName() + " " + chipCount);
	}
	
	private void sendInfoPlayerDraw(ServerPlayerData player, int cardsExchangedCount) {
		socketServer.sendMessage("Player_Draw " + player.getName() + " " + cardsExchangedCount);
	}
	
	private void sendInfoPlayerHand(ServerPlayerData player, Hand hand) {
		// The hand's text is appended directly to the name, with no separator added here.
		socketServer.sendMessage("Player_Hand " + player.getName() + hand);
	}

	private void sendInfoRoundUndisputedWin(ServerPlayerData player, int winAmount) {
		socketServer.sendMessage("Round_Win_Undisputed " + player.getName() + " " + winAmount);
	}

	private void sendInfoRoundResult(ServerPlayerData player, int winAmount) {
		socketServer.sendMessage("Round_result " + player.getName() + " " + winAmount);
	}

	private IPlayerIterator getConnectedPlayerIterator() {
		return new IPlayerIterator() {
			int currentIndex = 0;
			public boolean hasNext() {
				return currentIndex < connectedPlayers.size();
			}
			
			public ServerPlayerData next() {
				return ((ServerPlayerData)connectedPlayers.elementAt(currentIndex++));
			}
		};
	}
	
	/**
	 * Visits each active player exactly once, wrapping from the start index; the step count is
	 * fixed when the iterator is created.
	 */
	private IPlayerIterator getActivePlayerIterator(int iterationStartIndex) {
		final int startIndex = iterationStartIndex;
		
		return new IPlayerIterator() {
			int currentIndex = startIndex;
			int remainingIterationSteps = activePlayers.size();
			
			public boolean hasNext() {
				return remainingIterationSteps > 0;
			}
			
			public ServerPlayerData next() {
				--remainingIterationSteps;
				ServerPlayerData nextPlayer = ((ServerPlayerData)activePlayers.elementAt(currentIndex));
				++currentIndex;
				if (currentIndex >= activePlayers.size()) currentIndex = 0;
				return nextPlayer;
			}
		};
	}
	
	/**
	 * Endless traversal for the betting loop. It starts one before startIndex so that the first
	 * next returns startIndex, and it wraps using the list's current size, so it stays in bounds
	 * if the list shrinks.
	 */
	private IPlayerIterator getActivePlayerRingIterator(int iterationStartIndex) {
		final int startIndex = iterationStartIndex;
		
		return new IPlayerIterator() {
			int currentIndex = startIndex - 1;
			
			public boolean hasNext() {
				return activePlayers.size() > 0; //Always has a next when there are active players
			}
			
			public ServerPlayerData next() {
				currentIndex = (currentIndex + 1 < activePlayers.size()) ? currentIndex + 1 : 0;
				return ((ServerPlayerData)activePlayers.elementAt(currentIndex));
			}
		};
	}
	
	private IComparator getPlayerOrderByHandComparator() {	
		return new IComparator() {
			public int compare(Object first, Object second) {
				ServerPlayerData firstPlayer = (ServerPlayerData)first;
				ServerPlayerData secondPlayer = (ServerPlayerData)second;
				// Subtraction orders higher ranks first when sorting, as
				// PotData.getNumberOfWinners requires.
				return secondPlayer.getRank() - firstPlayer.getRank();
			}
		};
	}
}
