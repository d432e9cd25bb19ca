// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: the compression of a saved image.
package com.peldevo.PDFL;

public enum CompressionCode {
	NONE;
}
