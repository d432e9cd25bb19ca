// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: something that a page's
// Content draws.
package com.peldevo.PDFL;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

public abstract class Element {

	/** @return the element's place on the page */
	public abstract Rect getBoundingBox();

	abstract void draw(PDDocument target, PDPageContentStream stream) throws IOException;
}
