// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: asked before each page is printed.
package com.peldevo.PDFL;

public abstract class PrintCancelProc {
	/** @return true to stop the printing */
	public abstract boolean Call();
}
