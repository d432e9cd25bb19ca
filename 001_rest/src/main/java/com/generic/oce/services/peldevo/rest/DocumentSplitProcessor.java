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
	
	public static void addPage(String uuid, int i, SplitResult.Page page) {
		processors.get(uuid).pages.put(String.valueOf(i), page);
	}
	
	public SplitResult.Page getPage(int i) {
		String id = String.valueOf(i);
		while (pages.get(id) == null) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
		}	
		return pages.get(id);
	}
}
