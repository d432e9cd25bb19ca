/*
 * Carries the outcome of a crop back to the caller as a mutable bean. customCrop fills it in: an
 * integer status, whether the crop was saved, and the box and flag that a later revertCrop call
 * needs to restore the page.
 */
package com.generic.oce.services.peldevo.rest;

public class CropResult {

	/**
	 * Ordinal of SplitResult.Page.PageProcessingResult.
	 */
	private int status;
	/**
	 * Set true only after the cropped document was saved, and stays false when the crop failed.
	 */
	private boolean isCropped;
	/**
	 * What a later revert puts back: the crop box and whether the page had a /CropBox of its own.
	 */
	private double llx;
	private double lly;
	private double urx;
	private double ury;
	private boolean hasCropBox;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isCropped() {
		return isCropped;
	}

	public void setCropped(boolean isCropped) {
		this.isCropped = isCropped;
	}

	public double getLlx() {
		return llx;
	}

	public void setLlx(double llx) {
		this.llx = llx;
	}

	public double getLly() {
		return lly;
	}

	public void setLly(double lly) {
		this.lly = lly;
	}

	public double getUrx() {
		return urx;
	}

	public void setUrx(double urx) {
		this.urx = urx;
	}

	public double getUry() {
		return ury;
	}

	public void setUry(double ury) {
		this.ury = ury;
	}

	public boolean isHasCropBox() {
		return hasCropBox;
	}

	public void setHasCropBox(boolean hasCropBox) {
		this.hasCropBox = hasCropBox;
	}
}
