/*
 * Drives the real application window from start to finish. It finds components by name through the
 * container tree and first tries a player count the server refuses. It then starts a short game on
 * a free port with two clients that always go all-in. Finally it waits for both names on the table
 * and a result line in the log. Server work runs off the event thread, so each wait is a loop of
 * polls and sleeps.
 */
package com.pelbenia.cardgame.poker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Needs a display: run under Xvfb on a machine without a screen.
 */
public class PokerServerGuiAppTest {

	/**
	 * Depth-first search by component name. It returns the first match, or null when nothing has
	 * that name.
	 */
	private static Component find(Container container, String name) {
		for (Component component : container.getComponents()) {
			if (name.equals(component.getName())) return component;
			if (component instanceof Container) {
				Component found = find((Container) component, name);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Polls the log text up to 200 times, 50 ms apart, for about 10 seconds. It returns the first
	 * match of the pattern, or null.
	 */
	private static String awaitLog(JTextArea log, String pattern) throws Exception {
		Matcher matcher = Pattern.compile(pattern).matcher("");
		for (int i = 0; i < 200; i++) {
			if (matcher.reset(log.getText()).find()) return matcher.group();
			Thread.sleep(50);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<String> playersOnTable(PokerTablePanel table) throws Exception {
		Field standingsField = PokerTablePanel.class.getDeclaredField("playerStandings");
		standingsField.setAccessible(true);
		List<String> names = new CopyOnWriteArrayList<String>();
		for (Object standing : (List<Object>) standingsField.get(table)) {
			Field nameField = standing.getClass().getDeclaredField("playerName");
			nameField.setAccessible(true);
			names.add((String) nameField.get(standing));
		}
		return names;
	}

	@Test
	public void startsAServerFromTheWindowAndSeatsThePlayersOnTheTable() throws Exception {
		PokerServerGuiApp.main(new String[0]);
		// startup runs on the event thread; this runs after it.
		SwingUtilities.invokeAndWait(() -> { });
		Container window = PokerServerGuiApp.getApplication().getMainFrame().getContentPane();
		JTextArea log = (JTextArea) find(window, "logTextArea");
		JTextField players = (JTextField) find(window, "Number of players");
		JButton start = (JButton) find(window, "startButton");

		// doClick on the event thread runs startServer there at once.
		SwingUtilities.invokeAndWait(() -> {
			players.setText("1");
			start.doClick();
		});
		assertTrue(awaitLog(log, "The number of players must be between 2 and 5.") != null);
		// No "Starting" line shows that the refused setting started nothing.
		assertFalse(log.getText().contains("Poker server: Starting"));

		// Port 0 asks for a free port. With 10 chips each and an ante of 5 that doubles every
		// round, the game ends within a few rounds.
		String[][] settings = { { "Number of players", "2" }, { "Port", "0" }, { "Players' start chips", "10" }, { "Ante", "5" }, { "Rounds before the ante doubles", "1" }, { "Time between rounds (ms)", "100" } };
		SwingUtilities.invokeAndWait(() -> {
			for (String[] setting : settings) ((JTextField) find(window, setting[0])).setText(setting[1]);
			start.doClick();
		});
		// The lookbehind makes the match just the port digits.
		String port = awaitLog(log, "(?<=Port: )\\d+");
		TestClient alice = new TestClient(Integer.parseInt(port), "alice", TestClient.ALL_IN);
		TestClient bob = new TestClient(Integer.parseInt(port), "bob", TestClient.ALL_IN);
		assertTrue(alice.awaitLine("Name?", 10000));
		assertTrue(bob.awaitLine("Name?", 10000));

		PokerTablePanel table = (PokerTablePanel) find(window, "Form");
		// Waits up to about 10 seconds for both players to be seated.
		for (int i = 0; i < 200 && playersOnTable(table).size() < 2; i++) Thread.sleep(50);
		assertTrue(playersOnTable(table).containsAll(List.of("alice", "bob")));

		assertTrue(alice.awaitLine("Game_Over", 60000));
		// The winner holds 20 chips: two players times 10 start chips.
		assertTrue(awaitLog(log, "Result: (alice|bob) \\d+ 20") != null);
	}
}
