// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: printer settings, kept
// and otherwise unused, since the stand-in's printer writes a PDF file.
package com.peldevo.PDFL;

public class PrintParams {

	private boolean setPageSize;
	private boolean rotateAndCenter;
	private boolean centerCropBox;

	public void setSetPageSize(boolean setPageSize) {
		this.setPageSize = setPageSize;
	}

	public void setRotateAndCenter(boolean rotateAndCenter) {
		this.rotateAndCenter = rotateAndCenter;
	}

	public void setCenterCropBox(boolean centerCropBox) {
		this.centerCropBox = centerCropBox;
	}
}
