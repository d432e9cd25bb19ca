/*
 * Passes pages, split from a document by a background worker, to the callers that ask for them by
 * uuid. Building a processor registers it in the static map and starts a thread that runs
 * PDFFileHandler.splitAndLoadAllPages. addPage stores pages by index and wakes any thread waiting
 * in getPage, which blocks until its page is present or the worker has ended. Callers remove the
 * processor by uuid when they are done.
 */
package com.generic.oce.services.peldevo.rest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DocumentSplitProcessor {

	private static Map<String, DocumentSplitProcessor> processors = Collections.synchronizedMap(new HashMap<String, DocumentSplitProcessor>());
	private Map<String, SplitResult.Page> pages = Collections.synchronizedMap(new HashMap<String, SplitResult.Page>());
	private Thread worker;
	
	DocumentSplitProcessor(String pageSuffix, String subDirPath, int numberOfPages, String uuid, boolean shouldCrop) {
		worker = new Thread(new Runnable() {
			public void run() {
				PDFFileHandler.splitAndLoadAllPages(pageSuffix, subDirPath, numberOfPages, uuid, shouldCrop);
			}
		});
		// Registered before the thread starts, so an addPage call from the worker finds this
		// processor.
		processors.put(uuid, this);
		worker.start();
	}
	
	public static void createProcessor(String uuid, String pageSuffix, String subDirPath, int numberOfPages, boolean shouldCrop) {
		processors.put(uuid, new DocumentSplitProcessor(pageSuffix, subDirPath, numberOfPages, uuid, shouldCrop));
	}
	
	public static DocumentSplitProcessor getProcessor(String uuid) {
		return processors.get(uuid);
	}
	
	public static void removeProcessor(String uuid) {
		processors.remove(uuid);
	}
	
	/**
	 * Requires a processor registered under uuid. It locks that processor, the same monitor
	 * getPage holds, so notifyAll wakes a waiting getPage; page indexes are kept as string keys.
	 */
	public static void addPage(String uuid, int i, SplitResult.Page page) {
		DocumentSplitProcessor processor = processors.get(uuid);
		synchronized (processor) {
			processor.pages.put(String.valueOf(i), page);
			processor.notifyAll();
		}
	}
	
	/**
	 * @return the page once the worker hands it on; FAILED_CREATE_PDF when the worker ends without it
	 *         or the waiting thread is interrupted
	 */
	public synchronized SplitResult.Page getPage(int i) {
		String id = String.valueOf(i);
		while (pages.get(id) == null && worker.isAlive()) {
			try {
				// woken by addPage; the timeout notices a worker that ended without the page
				wait(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}	
		}	
		SplitResult.Page page = pages.get(id);
		return page != null ? page : new SplitResult.Page(null, SplitResult.Page.PageProcessingResult.FAILED_CREATE_PDF);
	}
}
