/*
 * Two no-argument callbacks, one invoked for success and one for failure.
 */
package com.fenletor.goqueue_usherpanel.model;

public interface IPopupCallbackAfterRemoteService {
	public void onSuccess();
	public void onFail();
}
