// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: an integer object.
package com.peldevo.PDFL;

import org.apache.pdfbox.cos.COSInteger;

public class PDFInteger extends PDFObject {

	PDFInteger(COSInteger cos) {
		super(cos);
	}

	public int getValue() {
		return ((COSInteger) cos).intValue();
	}
}
