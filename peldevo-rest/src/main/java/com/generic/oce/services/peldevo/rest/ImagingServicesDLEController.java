/*
 * REST endpoints for thumbnail rasterizing, cancellation and document analysis. Each rasterize
 * call registers a fresh cancel proc under the client's threadID for as long as it runs, and
 * /cancel looks it up to raise its flag. Conversion failures surface as PeldevoException, which
 * the exception handler turns into a 400 response.
 */
package com.generic.oce.services.peldevo.rest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ImagingServicesDLEController {
	
	/**
	 * Shared across request threads; a second rasterize with the same threadID replaces the
	 * earlier entry.
	 */
	private static Map<String, DLECancelProc> cancelProcs = Collections.synchronizedMap(new HashMap<String, DLECancelProc>());
	
	@PostMapping("/rasterize")
	public void rasterize(@RequestParam(value = "threadID") String threadID, @RequestParam(value = "inputFilename") String inputFilename, @RequestParam(value = "pageNumber") int pageNumber, @RequestParam(value = "outputFilename") String outputFilename, @RequestParam(value = "overprint") boolean overprint) throws PeldevoException {
		
		FilesFolder.check(inputFilename, outputFilename);
		DLECancelProc cancelProc = new DLECancelProc();
		cancelProcs.put(threadID, cancelProc);
		try {
			ImagingServiceDLEDelegate.rasterizeForThumbnail(inputFilename, pageNumber, outputFilename, cancelProc, overprint);
		} catch (CannotConvertException e) {
			throw new PeldevoException(e.getMessage(), e.getClass().getSimpleName());
		} finally {
			// Removed in finally, so entries do not outlive the request whether it finished,
			// failed or was cancelled.
			cancelProcs.remove(threadID);
		}
		
	}
	
	@PostMapping("/cancel")
	public void cancel(@RequestParam(value = "threadID") String threadID) {
		
		DLECancelProc cancelProc = cancelProcs.get(threadID);
		// An unknown or already finished threadID is ignored.
		if (cancelProc != null) {
			cancelProc.raiseAbortFlag();
			cancelProcs.remove(threadID);
		}
	}
	
	@GetMapping("/getDocumentInfo")
	public DocumentInfo getDocumentInfo(@RequestParam(value = "threadID") String threadID, @RequestParam(value = "inputFilename") String inputFilename, @RequestParam(value="sourceName") String sourceName, @RequestParam(value = "printerResolutionForAnalysis") int printerResolutionForAnalysis) {
		FilesFolder.check(inputFilename);
		// The result is null when the document has no pages.
		return ImagingServiceDLEDelegate.getDocumentInfo(inputFilename, sourceName, printerResolutionForAnalysis);
	}
}
