package com.pelbenia.cardgame.poker;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class PokerServerGuiApp extends SingleFrameApplication {

	/**
	 * At startup create and show the main frame of the application.
	 */
	@Override 
	protected void startup() {
		// Under the Swing Application Framework, startup runs on the event dispatch thread after
		// launch has created the application instance.
		show(new PokerServerGuiView(this));
	}

	/**
	 * This method is to initialize the specified window by injecting resources.
	 * Windows shown in our application come fully initialized from the GUI
	 * builder, so this additional configuration is not needed.
	 */
	@Override 
	protected void configureWindow(Window root) {
	}

	/**
	 * A convenient static getter for the application instance.
	 * @return the instance of PokerServerGuiApp
	 */
	public static PokerServerGuiApp getApplication() {
		// Returns the instance created by launch.
		return Application.getInstance(PokerServerGuiApp.class);
	}

	/**
	 * Main method launching the application.
	 */
	public static void main(String[] args) {
		// Creates the application instance and schedules startup.
		launch(PokerServerGuiApp.class, args);
	}
}
