package com.fenletor.goqueue_usherpanel.webservice;

/**
 * Failure of a web service call, carrying the text shown to the user.
 */
public class WebServiceException extends Exception {

	public WebServiceException(String message) {
		super(message);
	}
}
