package com.pelbenia.cardgame.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import se.lypson.common.collections.IForwardIterator;
import se.lypson.common.thread.IThreadObserver;

public class PokerServerTest {

	private static final long GAME_TIMEOUT = 120000;

	/** Opens at the least when it can, else goes all-in; calls when it can; keeps its cards. */
	private static final Function<String, String> OPENER = line -> {
		String[] q = line.split(" ");
		if (q[0].equals("Open?")) return Integer.parseInt(q[2]) + Integer.parseInt(q[3]) > Integer.parseInt(q[1]) ? "Open " + q[1] : "All-in";
		if (q[0].equals("Call/Raise?")) return Integer.parseInt(q[3]) + Integer.parseInt(q[4]) > Integer.parseInt(q[1]) ? "Call" : "All-in";
		return q[0].equals("Draw?") ? "Throws" : null;
	};

	/** Checks when nobody has opened, calls when it can, else goes all-in; keeps its cards. */
	private static final Function<String, String> CHECKER = line -> line.startsWith("Open?") ? "Check" : OPENER.apply(line);

	private final List<String> log = new CopyOnWriteArrayList<String>();

	private final CountDownLatch started = new CountDownLatch(1);

	private final CountDownLatch finished = new CountDownLatch(1);

	private int port;

	/**
	 * Starts a server on a free port, waits until it listens and records its port. The ante doubles
	 * every round; the server's last messages leave during its sleep before it closes.
	 */
	private PokerServer startServer(int players, int startChips, int ante) throws InterruptedException {
		PokerServer server = new PokerServer(0, players, startChips, ante, 1, 3000, 100);
		server.addTextReceiver((caller, text) -> {
			log.add(text);
			Matcher port = Pattern.compile("Port: (\\d+)").matcher(text);
			if (port.find()) {
				this.port = Integer.parseInt(port.group(1));
				started.countDown();
			}
		});
		server.addThreadObserver(new IThreadObserver() {
			public void threadMessageEvent(se.lypson.common.thread.Thread thread, Object message) {
			}

			public void threadFinishedEvent(se.lypson.common.thread.Thread thread) {
				finished.countDown();
			}
		});
		server.start();
		assertTrue(started.await(10, TimeUnit.SECONDS));
		return server;
	}

	private static Set<String> names(IForwardIterator iterator) {
		Set<String> names = new HashSet<String>();
		while (iterator.hasNext()) {
			Object next = iterator.next();
			names.add(next instanceof PlayerResult ? ((PlayerResult) next).getName() : ((ServerPlayerData) next).getName());
		}
		return names;
	}

	@Test
	public void playsAWholeGameUntilOnePlayerHoldsEveryChip() throws Exception {
		PokerServer server = startServer(2, 10, 5);
		TestClient alice = new TestClient(port, "alice", OPENER);
		assertTrue(alice.awaitLine("Name?", 5000));
		TestClient bob = new TestClient(port, "bob", CHECKER);

		assertTrue(alice.awaitLine("Game_Over", GAME_TIMEOUT));
		assertTrue(finished.await(10, TimeUnit.SECONDS));

		// The chips of the players add up to the start chips at the start of every round.
		List<Integer> roundTotals = new ArrayList<Integer>();
		for (String line : alice.received) {
			if (line.startsWith("Round ")) roundTotals.add(0);
			if (line.startsWith("Chips ")) roundTotals.add(roundTotals.remove(roundTotals.size() - 1) + Integer.parseInt(line.split(" ")[2]));
		}
		assertTrue(roundTotals.size() > 0);
		for (int total : roundTotals) assertEquals(20, total);

		assertTrue(alice.received.stream().anyMatch(line -> line.matches("Cards( [2-9TJQKA][shcd]){5}")));
		assertTrue(alice.received.stream().anyMatch(line -> line.matches("Result (alice|bob) \\d+ 20")));
		assertEquals(Set.of("alice", "bob"), names(server.getFinalResult()));
		assertEquals(Set.of(), names(server.getDisconnectedPlayers()));
		assertTrue(bob.received.contains("Game_Over"));
	}

	@Test
	public void disconnectsAndFoldsAPlayerWhoAnswersWronglyAndPlaysOn() throws Exception {
		PokerServer server = startServer(3, 10, 5);
		TestClient alice = new TestClient(port, "alice", TestClient.ALL_IN);
		// bob answers the betting queries with a word that neither takes; carol throws a card
		// that does not exist.
		new TestClient(port, "bob", line -> line.startsWith("Open?") || line.startsWith("Call/Raise?") ? "Pass" : TestClient.ALL_IN.apply(line));
		new TestClient(port, "carol", line -> line.equals("Draw?") ? "Throws Xx" : TestClient.ALL_IN.apply(line));

		assertTrue(alice.awaitLine("Game_Over", GAME_TIMEOUT));
		assertTrue(finished.await(10, TimeUnit.SECONDS));

		assertEquals(Set.of("bob", "carol"), names(server.getDisconnectedPlayers()));
		assertTrue(alice.received.contains("Player_Fold bob "));
		assertEquals(Set.of("alice", "bob", "carol"), names(server.getFinalResult()));
	}

	@Test
	public void stopsAGameInProgressWithoutWaitingForItsEnd() throws Exception {
		PokerServer server = startServer(2, 10, 5);
		TestClient alice = new TestClient(port, "alice", line -> null);
		new TestClient(port, "bob", line -> null);
		assertTrue(alice.awaitLine("Round 1", 10000));

		Thread closer = new Thread(server::close);
		closer.start();
		closer.join(2000);
		assertFalse(closer.isAlive());
		assertTrue(finished.await(2, TimeUnit.SECONDS));
	}

	@Test
	public void endsTheBettingWhenTheFirstPlayerGoesAllInForExactlyTheMinimumRaise() throws Exception {
		// With 11 chips and an ante of 10, the first player's all-in raises by the minimum of 1, and
		// the second calls with the last chip.
		startServer(2, 11, 10);
		Function<String, String> answers = line -> line.startsWith("Call/Raise?") ? "Call" : TestClient.ALL_IN.apply(line);
		TestClient alice = new TestClient(port, "alice", answers);
		new TestClient(port, "bob", answers);

		assertTrue(alice.awaitLine("Game_Over", 30000));
	}

	@Test
	public void asksTheOpenerToCallAShortAllInThatLiftsTheBet() throws Exception {
		// The first player opens to 15, a raise of 10. The second can only go all-in to 20, a raise
		// of 5, which the opener must still call.
		startServer(2, 20, 5);
		Function<String, String> answers = line -> line.startsWith("Open?") ? "Open 15" : line.startsWith("Call/Raise? 15 ") ? "All-in" : line.startsWith("Call/Raise?") ? "Call" : TestClient.ALL_IN.apply(line);
		TestClient alice = new TestClient(port, "alice", answers);
		TestClient bob = new TestClient(port, "bob", answers);

		assertTrue(alice.awaitLine("Game_Over", GAME_TIMEOUT) && bob.awaitLine("Game_Over", 5000));
		assertTrue(alice.received.contains("Call/Raise? 20 30 15 5") || bob.received.contains("Call/Raise? 20 30 15 5"));
	}

	@Test
	public void drawsForThePlayersInTheHandAfterAFoldedPlayerAnswersWrongly() throws Exception {
		startServer(3, 10, 5);
		// carol joins first, so she is the first to act and the first asked to draw.
		new TestClient(port, "carol", line -> line.startsWith("Open?") ? "Check" : line.startsWith("Call/Raise?") ? "Fold" : line.equals("Draw?") ? "Throws Xx" : null);
		assertTrue(TestClient.awaitLine(log, "Connected player 'carol' (client ID #0).", 5000));
		TestClient alice = new TestClient(port, "alice", OPENER);
		new TestClient(port, "bob", CHECKER);

		assertTrue(alice.awaitLine("Game_Over", GAME_TIMEOUT));
		List<String> firstRound = alice.received.subList(alice.received.indexOf("Round 1"), alice.received.indexOf("Round 2"));
		assertTrue(firstRound.contains("Player_Fold carol "));
		assertTrue(firstRound.contains("Player_Draw alice 0") && firstRound.contains("Player_Draw bob 0"));
	}

	@Test
	public void foldsAPlayerWhoAnswersTheDrawWronglyWhenNoBettingFollows() throws Exception {
		// alice goes all-in and bob calls with his last chips, so no betting follows the draw.
		startServer(2, 10, 5);
		TestClient alice = new TestClient(port, "alice", TestClient.ALL_IN);
		new TestClient(port, "bob", line -> line.startsWith("Open?") ? "Check" : line.startsWith("Call/Raise?") ? "Call" : line.equals("Draw?") ? "Throws Xx" : null);

		assertTrue(alice.awaitLine("Game_Over", GAME_TIMEOUT));
		assertTrue(alice.received.contains("Round_Win_Undisputed alice 20"));
	}
}
