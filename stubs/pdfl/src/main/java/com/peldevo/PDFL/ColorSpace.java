// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: the colour space of raw image data.
package com.peldevo.PDFL;

public enum ColorSpace {
	DEVICE_RGB;
}
