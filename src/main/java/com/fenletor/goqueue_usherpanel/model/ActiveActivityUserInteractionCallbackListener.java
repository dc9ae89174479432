/*
 * Callback contract that signals user interaction in the active activity.
 */
package com.fenletor.goqueue_usherpanel.model;

public interface ActiveActivityUserInteractionCallbackListener {
    public void activeActivityUserInteractionOccurred();
}
