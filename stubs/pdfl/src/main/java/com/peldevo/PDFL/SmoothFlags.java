// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: smoothing flags, kept with the draw params.
package com.peldevo.PDFL;

public enum SmoothFlags {
	LINE_ART, IMAGE, TEXT;
}
