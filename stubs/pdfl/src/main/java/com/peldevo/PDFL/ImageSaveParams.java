// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: how an image is saved.
package com.peldevo.PDFL;

public class ImageSaveParams {

	CompressionCode compression = CompressionCode.NONE;

	public void setCompression(CompressionCode compression) {
		this.compression = compression;
	}
}
