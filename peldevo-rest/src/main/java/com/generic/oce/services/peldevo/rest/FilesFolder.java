/*
 * Guards request paths: check reads the folder property afresh on every call, so a value set at
 * runtime takes effect at once, and it throws on the first path that lies outside.
 */
package com.generic.oce.services.peldevo.rest;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * The folder that the files named in requests must lie in: the system property peldevo.files.folder,
 * else java.io.tmpdir.
 */
public class FilesFolder {

	private static final String FOLDER_KEY = "peldevo.files.folder";

	private FilesFolder() {
	}

	/**
	 * @throws ResponseStatusException FORBIDDEN when a path lies outside the folder
	 */
	static void check(String... paths) {
		Path folder = Paths.get(System.getProperty(FOLDER_KEY, System.getProperty("java.io.tmpdir"))).toAbsolutePath().normalize();
		for (String path : paths) {
			// Both sides are made absolute and normalized first, so segments such as ".." are
			// resolved before startsWith compares whole path elements.
			if (!Paths.get(path).toAbsolutePath().normalize().startsWith(folder)) {
				throw new ResponseStatusException(HttpStatus.FORBIDDEN, path + " is outside " + folder);
			}
		}
	}
}
