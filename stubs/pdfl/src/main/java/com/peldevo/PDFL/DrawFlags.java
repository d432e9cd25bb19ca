// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: drawing flags, kept with the draw params.
package com.peldevo.PDFL;

public enum DrawFlags {
	DO_LAZY_ERASE, IS_PRINTING, USE_ANNOT_FACES, DISPLAY_OVER_PRINT_PREVIEW;
}
