package com.pelbenia.cardgame.poker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * A player for the tests: keeps every line the server sends, answers "Name?" with its name and
 * every other line with what its answers give (null: no answer).
 */
class TestClient extends Thread {

	/** Goes all-in when asked to bet and keeps its cards. */
	static final Function<String, String> ALL_IN = line -> line.startsWith("Open?") || line.startsWith("Call/Raise?") ? "All-in" : line.equals("Draw?") ? "Throws" : null;

	final List<String> received = new CopyOnWriteArrayList<String>();

	private final Socket socket;

	private final String name;

	private final Function<String, String> answers;

	TestClient(int port, String name, Function<String, String> answers) throws IOException {
		this.socket = new Socket("127.0.0.1", port);
		this.name = name;
		this.answers = answers;
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			for (String line; (line = in.readLine()) != null;) {
				received.add(line);
				String answer = line.equals("Name?") ? "Name " + name : answers.apply(line);
				if (answer != null) out.println(answer);
			}
		} catch (IOException ioe) {
			// The server closed the connection.
		}
	}

	/**
	 * Waits until a line equal to the given one has arrived; false when it has not within the time.
	 */
	boolean awaitLine(String line, long timeoutMillis) throws InterruptedException {
		return awaitLine(received, line, timeoutMillis);
	}

	/**
	 * Waits until a line equal to the given one is in the list; false when it is not within the time.
	 */
	static boolean awaitLine(List<String> lines, String line, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!lines.contains(line)) {
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(50);
		}
		return true;
	}
}
