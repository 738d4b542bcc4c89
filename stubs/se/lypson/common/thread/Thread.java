/*
 * Stand-in for the outside library se.lypson.common, which no registry serves: only the
 * members this program calls, written from its callers.
 */
package se.lypson.common.thread;

import java.util.Vector;

/**
 * A thread whose work is threadMain(). When threadMain() ends, normally or by an exception,
 * every observer is told so.
 */
public abstract class Thread extends java.lang.Thread {

	private final Vector<IThreadObserver> threadObservers = new Vector<IThreadObserver>();

	public abstract Object threadMain() throws Exception;

	public void addThreadObserver(IThreadObserver observer) {
		threadObservers.addElement(observer);
	}

	@Override
	public final void run() {
		try {
			threadMain();
		} catch (Exception e) {
			// The subclasses report their own errors.
		} finally {
			for (IThreadObserver observer : threadObservers) {
				observer.threadFinishedEvent(this);
			}
		}
	}
}
