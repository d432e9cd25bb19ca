/*
 * Exposes the print handler over HTTP with three endpoints: a check of whether a file can be
 * preprocessed, a print submission and a cancel. Each file path is checked with FilesFolder before
 * the library touches it. A submission registers a DLEPrintCancelProc under its session id for the
 * length of the call, which is how the cancel endpoint reaches it.
 */
package com.generic.oce.services.peldevo.rest;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SubmitPdfToTPrinterHandlerController {
	/**
	 * Shared across request threads, since submit and cancel arrive separately. A reused session
	 * id replaces the earlier entry.
	 */
	private static Map<String, DLEPrintCancelProc> cancelProcs = Collections.synchronizedMap(new HashMap<>());
	
    @GetMapping("/isPreprocessable")
    public boolean isPreprocessable(@RequestParam("pdfFilePath") final String pdfFilePath) {
    	FilesFolder.check(pdfFilePath);
    	return SubmitPdfToPrinterHandler.isPreprocessable(pdfFilePath);
    }

    @PostMapping("/submitFile")
    public boolean submitFile(@RequestBody final PDFSubmitterData pdfSubmitterData) throws CannotConvertException {
    	FilesFolder.check(pdfSubmitterData.getFilePath());
    	DLEPrintCancelProc cancelProc = new DLEPrintCancelProc();
    	// Registered before submitting, so a cancel can find it while the call waits on the
    	// handler's class lock or while it prints.
    	cancelProcs.put(pdfSubmitterData.getSubmissionSessionId(), cancelProc);
    
    	boolean result = false;
    	try {
			result = SubmitPdfToPrinterHandler.submitFile(
				          pdfSubmitterData.getPrinterDriverName()
				        , pdfSubmitterData.getFilePath()
				        , pdfSubmitterData.getPreProcessingInstructions()
				        , pdfSubmitterData.getiPFJobName()
				        , pdfSubmitterData.getCopyCount()
				        , cancelProc
						, pdfSubmitterData.isRaster()
						, pdfSubmitterData.isOverprint());
		} catch (IOException e) 
    	{
			e.printStackTrace();
			// Only IOException is converted; runtime exceptions from the library reach the caller
			// unchanged.
			throw new CannotConvertException(e.getMessage());
		} finally {
			// Removed on every exit, so finished sessions do not build up in the map.
			cancelProcs.remove(pdfSubmitterData.getSubmissionSessionId());
		}
		return result;
    }

    @PostMapping("/cancelPrint")
    public void cancel(@RequestParam("submissionSessionId") final String submissionSessionId) {
    	DLEPrintCancelProc cancelProc = cancelProcs.get(submissionSessionId);
    	if (null != cancelProc) {
    		// An unknown or already finished session id is ignored without error.
    		cancelProc.raiseAbortFlag();
        	cancelProcs.remove(submissionSessionId);
    	}        	
    }
 }
