/*
 * Keeps one PDF library handle per thread. initInstanceForThread creates or reuses the calling
 * thread's handle and enables licensed behavior, and releaseInstanceForThread deletes that handle.
 * Callers pair the two calls around all library work on the same thread, and release only after
 * deleting their own library objects.
 */
package com.generic.oce.services.peldevo.rest;

import com.peldevo.PDFL.Library;

import java.util.logging.Logger;

import javax.management.RuntimeErrorException;

public class APDFLibLoader {

	private static class APDFLibProxy {
		
		Library libhandle = null;
		
		Library getOrInitLibrary() {

			// A new handle is created when this thread has none or the library reports it is no
			// longer initialized; otherwise the existing handle is returned as is.
			if ( null == libhandle || !Library.initialized() ) {

				libhandle = new Library();

				// Enable licensed behavior
	            if (!Library.enableLicensedBehavior("YOUR_LICENSE_KEY")) {
	                // If licensing fails, the new handle is deleted before throwing, so the next
	                // call starts over.
	                deleteIfInitialized();
	                throw new RuntimeErrorException(new Error("Licensed behavior failure"));
	            }

			}
			return libhandle;
		}

		void deleteIfInitialized() {

			if ( null != libhandle ) {
				libhandle.delete();
				libhandle = null;
			}

		}
	}

	private static final ThreadLocal<APDFLibProxy> instanceForThread = new ThreadLocal<APDFLibProxy>() {
		protected APDFLibProxy initialValue() {
			return new APDFLibProxy();
		}
	};

	public static void initInstanceForThread() {
		// Constructing a "Library" starts the APDFL library
		logger.fine(" Initializing DLE in " +  Thread.currentThread().getId()+ " - "  +  Thread.currentThread().getName() );
		instanceForThread.get().getOrInitLibrary();
	}

	/**
	 * The thread's proxy stays in the ThreadLocal with a null handle, so a later init creates a
	 * fresh Library.
	 */
	public static void releaseInstanceForThread() {
		logger.fine(" Releasing DLE in " +  Thread.currentThread().getId() + " - "  +  Thread.currentThread().getName() );
		instanceForThread.get().deleteIfInitialized();
	}

	private static final Logger logger = Logger.getLogger(APDFLibLoader.class.getCanonicalName());
}
