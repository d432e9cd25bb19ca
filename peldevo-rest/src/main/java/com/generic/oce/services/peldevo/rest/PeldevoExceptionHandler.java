/*
 * Turns every PeldevoException thrown by a controller into an HTTP 400 response whose body is the
 * exception object itself, serialized as the response body.
 */
package com.generic.oce.services.peldevo.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@ControllerAdvice
public class PeldevoExceptionHandler {
	
	@ExceptionHandler(PeldevoException.class)
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	@ResponseBody
	public PeldevoException handleException(PeldevoException e) {
	    return e;
	}
}
