/*
 * Carries a message, plus the simple class name of the underlying exception, back to REST clients.
 */
package com.generic.oce.services.peldevo.rest;

public class PeldevoException extends Exception {

	private String message;
	private String exceptionType;
	
	public PeldevoException(String message, String exceptionType) {
		this.message = message;
		this.exceptionType = exceptionType;
	}

	/**
	 * Overridden because the constructor never passes the message to super.
	 */
	@Override
	public String getMessage() {
		return message;
	}

	public String getExceptionType() {
		return exceptionType;
	}
	
}
