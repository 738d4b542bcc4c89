package com.pelbenia.socketlibrary;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads [\r]\n ending lines of text from an input stream. The setting
 * <code>limitLinesToRead</code> decides whether an effort should be made to
 * read only a specified number of text lines from the input stream or not.
 * 
 */
public class StreamLineReaderThread extends se.lypson.common.thread.Thread {

	/**
	 * The input stream from which lines should be read.
	 */
	private InputStream inputStream;

	/**
	 * Whether the text line reader is stopped or not.
	 */
	// @ Refers Thread
	private volatile boolean stop = false;

	/**
	 * The default amount of time, in milliseconds, this
	 * <code>StreamLineReaderThread</code> waits between character polls with
	 * the <code>available()</code> method of the
	 * <code>InputStream</code> class.
	 */
	private final int DEFAULT_POLLING_INTERVAL = 1000;

	/**
	 * The amount of time, in milliseconds, to wait between character polls with
	 * the <code>available()</code> method of the
	 * <code>InputStream</code> class.
	 */
	private int pollingTime;

	/**
	 * Whether we try to limit the number of lines to be read or not.
	 */
	private boolean limitLinesToRead;

	/**
	 * If we try to limit the number of lines read from the input stream, how
	 * many lines do we expect to read before stopping.
	 */
	private int numberOfLinesToRead;

	/**
	 * A vector of objects implementing the ILineReadObserver interface, that
	 * will be notified every time a new line has been read.
	 * 
	 * @supplierCardinality 0..*
	 * @clientCardinality 0..*
	 */
	// @ Associates ILineReadObserver
	private Vector lineReadObservers = new Vector();

	/**
	 * Constructs a <code>StreamLineReaderThread</code> object that
	 * continuously reads [\r]\n ending lines from the specified input stream.
	 * The pollig time for the input stream is the value defined by the
	 * <code>DEFAULT_POLLING_INTERVAL</code> constant.
	 * 
	 * @param inputStream
	 *            The input stream from which text lines should be read.
	 */
	public StreamLineReaderThread(InputStream inputStream) {
		// Use the default polling time.
		this.pollingTime = DEFAULT_POLLING_INTERVAL;

		this.inputStream = inputStream;
		limitLinesToRead = false;
		numberOfLinesToRead = -1;
	}

	/**
	 * Constructs a <code>StreamLineReaderThread</code> object that reads a
	 * specified number of [\r]\n ending lines from the specified input stream.
	 * The polling time for the data source is the value defined by the
	 * <code>DEFAULT_POLLING_INTERVAL</code> constant.
	 * <p>
	 * If the input stream is empty, the thread keeps polling until data
	 * arrives.
	 * 
	 * @param inputStream
	 *            The input stream from which lines should be read.
	 * @param numberOfLinesToRead
	 *            The number of text lines to read from this data source.
	 */
	public StreamLineReaderThread(InputStream inputStream,
			int numberOfLinesToRead) {
		// Use the default polling time.
		this.pollingTime = DEFAULT_POLLING_INTERVAL;

		this.inputStream = inputStream;
		limitLinesToRead = true;
		this.numberOfLinesToRead = numberOfLinesToRead;
	}

	// inherited from Thread
	public Object threadMain() throws Exception {
		int inputChar;
		StringBuffer lineReadBuffer;

		try {
			lineReadBuffer = new StringBuffer();

			while (!limitLinesToRead || (numberOfLinesToRead != 0)) {
				while ((!limitLinesToRead || (numberOfLinesToRead != 0))
						&& (inputStream.available() > 0)) {
					inputChar = inputStream.read();

					if (inputChar == -1) {
						stop = true;
						break;
					}

					if (inputChar == '\n') {
						// Remove the '\r' at the end of the line of text, if
						// any
						// exists.
						if ((lineReadBuffer.length() > 0)
								&& (lineReadBuffer
										.charAt(lineReadBuffer.length() - 1) == '\r')) {
							lineReadBuffer
									.deleteCharAt(lineReadBuffer.length() - 1);
						}

						notifyObserversLineRead(lineReadBuffer.toString());
						lineReadBuffer.setLength(0);

						numberOfLinesToRead--;
					} else {
						lineReadBuffer.append((char) inputChar);
					}
				}

				if (stop) {
					return null;
				}

				try {
					Thread.sleep(pollingTime);
				} catch (InterruptedException ie) {
				}
			}

			return null;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		}
	}

	/**
	 * Stops this <code>StreamLineReaderThread</code>.
	 */
	public void close() {
		stop = true;
	}

	/**
	 * Adds an <code>ILineReadObserver</code> to the invoking
	 * <code>StreamLineReaderThread</code>. This observer will be notified every
	 * time a new line of text is read from the input stream.
	 * 
	 * @param observer
	 *            The observer to be added.
	 * 
	 * @throws NullPointerException
	 *             If the input argument is <code>null</code>.
	 */
	public void addLineReadObserver(ILineReadObserver observer) {
		if (observer == null) {
			throw new NullPointerException("Observer cannot be null.");
		}

		if (!lineReadObservers.contains(observer)) {
			lineReadObservers.addElement(observer);
		}
	}

	/**
	 * Removes an <code>ILineReadObserver</code> from the invoking
	 * <code>StreamLineReaderThread</code>. If the observer is not found in the
	 * notification list, no action is taken.
	 * 
	 * @param observer
	 *            The observer to be removed.
	 */
	public void removeLineReadObserver(ILineReadObserver observer) {
		lineReadObservers.removeElement(observer);
	}

	/**
	 * Notifies the observers that a new line has been read.
	 * 
	 * @param newLineRead
	 *            The new text line.
	 */
	private void notifyObserversLineRead(String newLineRead) {
		Enumeration observersEnum = lineReadObservers.elements();
		while (observersEnum.hasMoreElements()) {
			try {
				ILineReadObserver observer = (ILineReadObserver) observersEnum
						.nextElement();
				observer.lineReadEvent(this, newLineRead);
			} catch (Exception ex) {
			}
		}
	}

}
