/*
 * Document formats exchanged as ordinals; getDocumentFormat relies on the order of declaration.
 */
package com.generic.oce.services.peldevo.rest;

public enum DocumentFormat {
	HPGL_2,
	HPRTL,
	HPGL,
	BGL,
	VDF,
	CALS,
	TIFF,
	CALCOMP,
	POSTSCRIPT,
	CGM,
	CCRF,
	ASCII,
	UNKNOWN,
	C4,
	NIRS,
	RCF,
	OJT,
	OJS,
	PJL,
	PDF,
	CDCL,
	JPEG,
	DOC,
	RTF,
	DGN,
	DWG,
	VIC,
	TEXT,
	DWF;
	
	/**
	 * For example, 19 gives PDF; any index outside 0..28 throws.
	 */
	public static DocumentFormat getDocumentFormat(int format) {
		return values()[format];
	}
}
