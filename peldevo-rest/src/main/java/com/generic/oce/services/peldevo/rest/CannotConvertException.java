/*
 * Checked exception the rasterizing code throws when drawing a page fails.
 */
package com.generic.oce.services.peldevo.rest;

public class CannotConvertException extends Exception {

	public CannotConvertException() {
		super();
	}
	public CannotConvertException(String errorMessage) {
		super(errorMessage);
	}
}
