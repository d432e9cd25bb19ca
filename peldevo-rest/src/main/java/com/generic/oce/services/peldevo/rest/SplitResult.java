/*
 * Response model for the split endpoints. The outer object carries a document-level Status, a
 * processable flag and a page count, while the nested Page describes one produced page by its
 * path, processing result and crop flag. Status starts at OK, isProcessable at false and
 * numberOfPages at 0 until their setters change them.
 */
package com.generic.oce.services.peldevo.rest;

public class SplitResult {
	public enum Status {

		/**
		 * Everything is ok
		 */
		OK,
		/**
		 * Something went wrong with the initalization
		 */
		INIT_ERROR,
		/**
		 * Doc not printable
		 */
		NOT_PRINTABLE,

		/**
		 * Page width exceeds the IPF maximum width
		 */
		PAGEWIDTH_EXCEEDS_IPF_MAXWIDTH,
		/**
		 * Could not create the pdf object
		 */
		FAILED_TO_CREATE_DOC;
	}

	public static class Page {
		public enum PageProcessingResult {
			FAILED_AUTOCROP, FAILED_CREATE_PDF, OK, FAILED_INIT;
		}

		private String path;
		private PageProcessingResult status;
		private boolean isCropped;

		/**
		 * Leaves path and status null and isCropped false until the setters fill them.
		 */
		public Page() {
			
		}
		public boolean isCropped() {
			return isCropped;
		}
		public void setCropped(boolean isCropped) {
			this.isCropped = isCropped;
		}
		/**
		 * Same as the three-argument constructor with isCropped false.
		 */
		public Page(String path, PageProcessingResult status) {
			super();
			this.path = path;
			this.status = status;
			this.isCropped = false;
		}
		public Page(String path, PageProcessingResult status, boolean isCropped) {
			super();
			this.path = path;
			this.status = status;
			this.isCropped = isCropped;
		}
		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public PageProcessingResult getStatus() {
			return status;
		}

		public void setStatus(PageProcessingResult status) {
			this.status = status;
		}

	}

	/**
	 * Status of this object.
	 */
	private Status status = Status.OK;

	private boolean isProcessable;

	private int numberOfPages;

	public int getNumberOfPages() {
		return numberOfPages;
	}

	public void setNumberOfPages(int numberOfPages) {
		this.numberOfPages = numberOfPages;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public boolean isProcessable() {
		return isProcessable;
	}

	public void setProcessable(boolean isProcessable) {
		this.isProcessable = isProcessable;
	}
}
