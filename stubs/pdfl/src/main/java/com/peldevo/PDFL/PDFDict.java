// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: a dictionary object.
package com.peldevo.PDFL;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;

public class PDFDict extends PDFObject {

	PDFDict(COSDictionary cos) {
		super(cos);
	}

	/** @return the value under the key, or null when it has none */
	public PDFObject get(String key) {
		COSBase value = ((COSDictionary) cos).getDictionaryObject(key);
		if (value instanceof COSFloat) {
			return new PDFReal((COSFloat) value);
		}
		if (value instanceof COSInteger) {
			return new PDFInteger((COSInteger) value);
		}
		return value == null ? null : new PDFObject(value);
	}

	public void put(String key, PDFObject value) {
		((COSDictionary) cos).setItem(key, value.cos);
	}
}
