// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: the render intent, kept with the draw params.
package com.peldevo.PDFL;

public enum RenderIntent {
	PERCEPTUAL;
}
