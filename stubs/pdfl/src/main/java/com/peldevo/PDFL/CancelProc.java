// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: asked while a page is drawn.
package com.peldevo.PDFL;

public abstract class CancelProc {
	/** @return true to stop the drawing */
	public abstract boolean Call();
}
