/*
 * Single callback an implementer receives when an idle timeout happens.
 */
package com.fenletor.goqueue_usherpanel.model;

public interface IdleTimerCallbackListener {
	public void idleTimeoutOccurred();
}
