/*
 * Starts the Spring Boot application after setting this class's logger to log every level; its
 * handlers may still filter what actually appears.
 */
package com.generic.oce.services.peldevo.rest;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class PeldevoRESTApplication {
	
	private static Logger log;
	
	public static void main(String[] args) throws Exception {
		log = Logger.getLogger(PeldevoRESTApplication.class.getCanonicalName());
		log.setLevel(Level.ALL);
		SpringApplication.run(PeldevoRESTApplication.class, args);
	}
}
