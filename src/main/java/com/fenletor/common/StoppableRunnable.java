package com.fenletor.common;

/**
 * Runnable that can be stopped after it has been posted: once stop() is called, a later run()
 * does nothing.
 */
public abstract class StoppableRunnable implements Runnable {

	private volatile boolean stopped = false;

	// the work, done only while not stopped
	public abstract void stoppableRun();

	public void stop() {
		stopped = true;
	}

	@Override
	public void run() {
		if (!stopped)
			stoppableRun();
	}
}
