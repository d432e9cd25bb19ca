// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: the file format of a saved image, written through Java's ImageIO.
package com.peldevo.PDFL;

public enum ImageType {
	TIFF;
}
