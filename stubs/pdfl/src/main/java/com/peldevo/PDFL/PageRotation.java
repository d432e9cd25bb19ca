// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: a page's /Rotate.
package com.peldevo.PDFL;

public enum PageRotation {
	ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270;

	static PageRotation of(int degrees) {
		return values()[(degrees % 360 + 360) % 360 / 90];
	}

	int degrees() {
		return ordinal() * 90;
	}
}
