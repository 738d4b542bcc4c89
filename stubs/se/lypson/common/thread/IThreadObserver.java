/*
 * Stand-in for the outside library se.lypson.common, which no registry serves: only the
 * members this program calls, written from its callers.
 */
package se.lypson.common.thread;

public interface IThreadObserver {

	void threadMessageEvent(Thread thread, Object message);

	void threadFinishedEvent(Thread thread);
}
