/*
 * Builds the server window: a two-column grid of labelled setting fields with Start and Stop
 * buttons, the poker table in the center, and a read-only log below. Start parses the fields in
 * the order of SETTING_NAMES, builds a PokerServer from them and registers this view for its text
 * and game events. It also adds a thread observer that logs the final results and the disconnected
 * players when the server finishes, then starts the server. Log text is appended on the event
 * thread whatever thread sends it. Stop closes the last started server on a new thread.
 */
package com.pelbenia.cardgame.poker;

import ca.ualberta.cs.poker.Hand;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

import se.lypson.common.collections.IForwardIterator;
import se.lypson.common.thread.IThreadObserver;

/**
 * The main window: the game settings with Start and Stop, the poker table, and a log of what the
 * server does.
 */
public class PokerServerGuiView extends FrameView implements ITextReceiver, IGameObserver {

	/**
	 * The arguments of the PokerServer constructor, in its order, with their defaults.
	 */
	private static final String[] SETTING_NAMES = new String[] {
		"Port", "Number of players", "Players' start chips", "Ante", "Rounds before the ante doubles", "Maximum response time (ms)", "Time between rounds (ms)"
	};
	/**
	 * Matched by index with SETTING_NAMES. initComponents reads SETTING_DEFAULTS[i] for every
	 * name, so a name added without a default throws ArrayIndexOutOfBoundsException while the
	 * window is built.
	 */
	private static final String[] SETTING_DEFAULTS = new String[] {
		"4444", "2", "1000", "10", "10", "30000", "1000"
	};

	/**
	 * Field i holds setting i. It is sized from SETTING_NAMES, and startServer relies on that
	 * order for the constructor arguments.
	 */
	private final JTextField[] settingFields = new JTextField[SETTING_NAMES.length];

	private PokerTablePanel pokerTablePanel;

	private JTextArea logTextArea;

	/**
	 * The server started last, or null before the first start.
	 */
	private PokerServer pokerServer;

	public PokerServerGuiView(SingleFrameApplication app) {
		super(app);

		initComponents();
	}

	private void initComponents() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setName("mainPanel"); // NOI18N

		// Zero rows means any number of rows in two columns. Each label and field fills one row,
		// and the Start and Stop buttons share the last row.
		JPanel settingsPanel = new JPanel(new GridLayout(0, 2, 4, 4));
		settingsPanel.setName("settingsPanel"); // NOI18N
		for (int i = 0; i < settingFields.length; i++) {
			settingFields[i] = new JTextField(SETTING_DEFAULTS[i], 8);
			// The component name is the setting text, which is how the window test finds a field
			// such as "Number of players".
			settingFields[i].setName(SETTING_NAMES[i]); // NOI18N
			settingsPanel.add(new JLabel(SETTING_NAMES[i]));
			settingsPanel.add(settingFields[i]);
		}

		JButton startButton = new JButton("Start");
		startButton.setName("startButton"); // NOI18N
		startButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				startServer();
			}
		});
		settingsPanel.add(startButton);

		JButton stopButton = new JButton("Stop");
		stopButton.setName("stopButton"); // NOI18N
		stopButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				stopServer();
			}
		});
		settingsPanel.add(stopButton);

		JPanel settingsColumn = new JPanel(new BorderLayout());
		// In the NORTH of a BorderLayout the grid keeps its preferred height instead of stretching
		// down the whole WEST side.
		settingsColumn.add(settingsPanel, BorderLayout.NORTH);

		pokerTablePanel = new PokerTablePanel();

		logTextArea = new JTextArea(12, 60);
		logTextArea.setName("logTextArea"); // NOI18N
		logTextArea.setEditable(false);

		mainPanel.add(settingsColumn, BorderLayout.WEST);
		mainPanel.add(pokerTablePanel, BorderLayout.CENTER);
		mainPanel.add(new JScrollPane(logTextArea), BorderLayout.SOUTH);

		setComponent(mainPanel);
	}

	/**
	 * Starts a server with the settings in the form. A setting that is not a number, or that the
	 * server refuses, is written to the log and nothing starts.
	 */
	private void startServer() {
		final PokerServer server;
		// NumberFormatException from Integer.parseInt extends IllegalArgumentException, so this
		// one catch covers both text that is not a number and values the constructor refuses.
		try {
			int[] settings = new int[settingFields.length];
			for (int i = 0; i < settings.length; i++) {
				settings[i] = Integer.parseInt(settingFields[i].getText().trim());
			}
			server = new PokerServer(settings[0], settings[1], settings[2], settings[3], settings[4], settings[5], settings[6]);
		} catch (IllegalArgumentException iae) {
			// The refusal is logged through textReceived, so it also reaches the log by way of
			// invokeLater.
			textReceived(this, "Cannot start the poker server: " + iae.getMessage());
			return;
		}

		// The table is cleared only once the server is built, so a refused start leaves the
		// previous game's table in place.
		pokerTablePanel.clearPlayers();
		server.addTextReceiver(this);
		server.addGameObserver(this);
		// This observer writes only through textReceived, which moves the work to the event
		// thread, so it may be called from any thread.
		server.addThreadObserver(new IThreadObserver() {
			public void threadMessageEvent(se.lypson.common.thread.Thread thread, Object message) {
			}

			public void threadFinishedEvent(se.lypson.common.thread.Thread thread) {
				try {
					// An IllegalStateException from getFinalResult is logged as "No final result"
					// instead of leaving the observer. The disconnected players are listed in
					// either case.
					IForwardIterator results = server.getFinalResult();
					while (results.hasNext()) {
						textReceived(server, "Result: " + results.next());
					}
				} catch (IllegalStateException ise) {
					textReceived(server, "No final result: " + ise.getMessage());
				}

				IForwardIterator disconnectedPlayers = server.getDisconnectedPlayers();
				while (disconnectedPlayers.hasNext()) {
					textReceived(server, "Disconnected: " + ((ServerPlayerData) disconnectedPlayers.next()).getName());
				}
			}
		});
		// The field is set before start, so Stop can reach the server at once. A later Start
		// replaces the reference, and Stop then closes only the newest server.
		pokerServer = server;
		server.start();
	}

	/**
	 * PokerServer.close closes the sockets, so it is called off the event thread.
	 */
	private void stopServer() {
		// The local copy makes the closing thread act on the server chosen at click time, even if
		// Start replaces the field meanwhile. Before the first start the field is null and Stop
		// does nothing.
		final PokerServer server = pokerServer;
		if (server == null) return;

		new java.lang.Thread() {
			public void run() {
				server.close();
			}
		}.start();
	}

	/**
	 * The append and caret move are queued on the event thread. Putting the caret at the
	 * document's length scrolls the log to the newest line.
	 */
	public void textReceived(Object caller, final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				logTextArea.append(text + "\n");
				logTextArea.setCaretPosition(logTextArea.getDocument().getLength());
			}
		});
	}

	/**
	 * Forwarded directly, on the caller's thread, to the table panel, as Hand below is too.
	 */
	public void Standing(Object caller, String playerName, int chipCount) {
		pokerTablePanel.setPlayerStanding(playerName, chipCount);
	}

	public void Hand(Object caller, String playerName, Hand hand) {
		pokerTablePanel.setPlayerHand(playerName, hand);
	}
}
