/*
 * Holds the settings of one print submission as a mutable bean: the identifiers of the session and
 * the printer driver, the file to print with the preprocessing to apply to it, and the job
 * options. No value is checked or defaulted here, so fields stay null, 0 or false until a setter
 * is called.
 */
package com.generic.oce.services.peldevo.rest;

public class PDFSubmitterData {

	private String submissionSessionId;
	private String printerDriverName;
	private String filePath;
	/**
	 * Its type belongs to SubmitPdfToPrinterHandler; it is null until set.
	 */
	private SubmitPdfToPrinterHandler.PDFPreprocessingInstructions preProcessingInstructions;
	private String iPFJobName;
	/**
	 * Starts at 0; no lower bound is enforced here.
	 */
	private int copyCount;
	private boolean raster;
	private boolean overprint;

	public String getSubmissionSessionId() {
		return submissionSessionId;
	}

	public void setSubmissionSessionId(String submissionSessionId) {
		this.submissionSessionId = submissionSessionId;
	}

	public String getPrinterDriverName() {
		return printerDriverName;
	}

	public void setPrinterDriverName(String printerDriverName) {
		this.printerDriverName = printerDriverName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public SubmitPdfToPrinterHandler.PDFPreprocessingInstructions getPreProcessingInstructions() {
		return preProcessingInstructions;
	}

	public void setPreProcessingInstructions(
			SubmitPdfToPrinterHandler.PDFPreprocessingInstructions preProcessingInstructions) {
		this.preProcessingInstructions = preProcessingInstructions;
	}

	/**
	 * The accessors keep the field's lower-case leading letter after get and set, so a rename must
	 * change both together.
	 */
	public String getiPFJobName() {
		return iPFJobName;
	}

	public void setiPFJobName(String iPFJobName) {
		this.iPFJobName = iPFJobName;
	}

	public int getCopyCount() {
		return copyCount;
	}

	public void setCopyCount(int copyCount) {
		this.copyCount = copyCount;
	}

	public boolean isRaster() {
		return raster;
	}

	public void setRaster(boolean raster) {
		this.raster = raster;
	}

	public boolean isOverprint() {
		return overprint;
	}

	public void setOverprint(boolean overprint) {
		this.overprint = overprint;
	}
}
