// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: a PDF object, held by PDFBox.
package com.peldevo.PDFL;

import org.apache.pdfbox.cos.COSBase;

public class PDFObject {

	final COSBase cos;

	PDFObject(COSBase cos) {
		this.cos = cos;
	}
}
