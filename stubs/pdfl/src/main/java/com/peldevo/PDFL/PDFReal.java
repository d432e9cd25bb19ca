// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: a real number object.
package com.peldevo.PDFL;

import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSNumber;

public class PDFReal extends PDFObject {

	public PDFReal(double value, Document doc, boolean indirect) {
		super(new COSFloat((float) value));
	}

	PDFReal(COSNumber cos) {
		super(cos);
	}

	public double getValue() {
		return ((COSNumber) cos).floatValue();
	}
}
