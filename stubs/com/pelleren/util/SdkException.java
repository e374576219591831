package com.pelleren.util;

/**
 * Stand-in for the crash SDK's missing com.pelleren.util.SdkException.
 * Failure of a request to the SDK's server; the message says what went wrong.
 */
public class SdkException extends Exception {

	private static final long serialVersionUID = 1L;

	public SdkException(String message) {
		super(message);
	}

}
