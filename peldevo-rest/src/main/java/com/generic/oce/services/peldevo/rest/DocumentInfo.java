/*
 * Holds the result of analysing a document: its name, data format, per-page information, and
 * printable and preprocessable flags, all tied to the resolution at which the pages were measured.
 */
package com.generic.oce.services.peldevo.rest;

import java.util.ArrayList;
import java.util.List;

public class DocumentInfo {

	private String name;
	private String dataFormat;

	private List<PageInformation> pageInformationList;

	/**
	 * The resolution at which the page sizes in pageInformationList were computed; it is fixed at
	 * construction.
	 */
	private final int printerResolutionForAnalysis;
	
	private boolean printable;

	private boolean preprocessable;

	/**
	 * The object starts printable and preprocessable, with empty strings and an empty page list;
	 * the assert only runs when assertions are enabled.
	 */
	public DocumentInfo(final int printerResolutionForAnalysis) {
		this.printable = true;
		this.preprocessable = true;
		this.name = "";
		this.dataFormat = "";
		this.pageInformationList = new ArrayList<PageInformation>();
		this.printerResolutionForAnalysis = printerResolutionForAnalysis;
		assert (printerResolutionForAnalysis > 0);
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes by the caller show here; with
	 * assertions enabled, an empty list fails.
	 */
	public void setPageInformationList(final List<PageInformation> pageInformationList) {
		assert (pageInformationList.size() > 0);

		this.pageInformationList = pageInformationList;
	}

	public void setDocumentName(String name) {

		this.name = name;
	}

	public String getDocumentName() {

		return name;
	}
	
	public boolean isPrintable() {
		return printable;
	}

	
	public void setPrintable(boolean printable) {
		this.printable=printable;
	}
	
	public boolean isPreprocessable() {
		return preprocessable;
	}

	
	public void setPreprocessable(boolean preprocessable) {
		this.preprocessable=preprocessable;
	}
	
	

	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	public String getDataFormat() {
		return dataFormat;
	}

	public int getPrinterResolutionForAnalysis() {

		return printerResolutionForAnalysis;
	}

	public List<PageInformation> getPageInformationList() {

		return pageInformationList;
	}

}
