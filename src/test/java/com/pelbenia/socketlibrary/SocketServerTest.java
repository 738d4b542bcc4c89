/*
 * Tests SocketServer and StreamLineReaderThread. Observer callbacks are queued as strings and
 * taken in order, so each nextEvent assertion checks the next callback. The tests cover a send to
 * one client and to all, receiving a CRLF-terminated line, and close ending the client streams.
 * They also cover the public address lookup against a local HTTP service, and a line reader
 * limited to two lines.
 */
package com.pelbenia.socketlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SocketServerTest {

	/**
	 * The system property that the address test points at the local address service.
	 */
	private static final String ADDRESS_QUERY_URL = "com.pelbenia.socketlibrary.addressQueryUrl";

	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	private String nextEvent() throws InterruptedException {
		// Gives null after 10 seconds, so a missing callback fails the assertion instead of
		// hanging the test.
		return events.poll(10, TimeUnit.SECONDS);
	}

	private final ISocketServerObserver recorder = new ISocketServerObserver() {
		public void serverStartedEvent(SocketServer server) {
			events.add("started");
		}

		public void clientConnectedEvent(SocketServer server, int clientID) {
			events.add("connected " + clientID);
		}

		public void clientDisconnectedEvent(SocketServer server, int clientID) {
		}

		public void messageSentEvent(SocketServer server, String message) {
		}

		public void messageSentEvent(SocketServer server, int clientID, String message) {
		}

		public void messageReceivedEvent(SocketServer server, int clientID, String message) {
			events.add("received " + clientID + " " + message);
		}
	};

	@Test
	public void exchangesLinesWithOneClientAndWithAll() throws Exception {
		SocketServer server = new SocketServer(0, 2);
		server.addServerObserver(recorder);
		server.start();
		assertEquals("started", nextEvent());

		// Clients are numbered 0 and 1 in the order they connect.
		Socket first = new Socket("127.0.0.1", server.getServerPort());
		assertEquals("connected 0", nextEvent());
		Socket second = new Socket("127.0.0.1", server.getServerPort());
		assertEquals("connected 1", nextEvent());

		server.sendMessage(1, "to the second");
		server.sendMessage("to all");
		BufferedReader firstIn = new BufferedReader(new InputStreamReader(first.getInputStream()));
		BufferedReader secondIn = new BufferedReader(new InputStreamReader(second.getInputStream()));
		// The first client gets only the broadcast. The second gets its own line before the
		// broadcast, which shows the send order is kept.
		assertEquals("to all", firstIn.readLine());
		assertEquals("to the second", secondIn.readLine());
		assertEquals("to all", secondIn.readLine());

		OutputStream secondOut = second.getOutputStream();
		// The client sends a CRLF line, and the received event carries the text without the
		// terminator.
		secondOut.write("from the second\r\n".getBytes());
		secondOut.flush();
		assertEquals("received 1 from the second", nextEvent());

		server.close();
		// A read of -1 means the server closed the connection.
		assertEquals(-1, firstIn.read());
	}

	@Test
	public void asksTheAddressServiceForThePublicAddress() throws Exception {
		int port;
		// Binding port 0 finds a free port. The socket is closed so that the address service can
		// bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		addressservice.AddressService.main(new String[] { String.valueOf(port) });
		// setProperty returns the old value, and the finally block restores it so that later tests
		// see the original setting.
		String setting = System.setProperty(ADDRESS_QUERY_URL, "http://127.0.0.1:" + port + "/");
		try {
			// The request comes over loopback, so the service echoes 127.0.0.1.
			assertEquals("127.0.0.1", new SocketServer(0, 1).getPublicServerAddress());
		} finally {
			if (setting == null) System.clearProperty(ADDRESS_QUERY_URL);
			else System.setProperty(ADDRESS_QUERY_URL, setting);
		}
	}

	@Test
	public void readsNoMoreLinesThanItIsLimitedTo() throws Exception {
		// Three lines mixing CRLF and LF endings, with a limit of 2.
		StreamLineReaderThread reader = new StreamLineReaderThread(new ByteArrayInputStream("one\r\ntwo\nthree\n".getBytes()), 2);
		List<String> lines = new CopyOnWriteArrayList<String>();
		reader.addLineReadObserver((source, line) -> lines.add(line));
		reader.start();
		reader.join(5000);

		assertFalse(reader.isAlive());
		// The stream ends anyway, so the thread finishing proves little on its own. The
		// two-element list is what shows that "three" was never read.
		assertEquals(List.of("one", "two"), lines);
	}
}
