/*
 * Translates numeric values from a poker source into emulation names, colour flags and lengths.
 * Format codes index the mRafLanguages table, and getLanguageIndex does the reverse lookup by
 * name, so the two agree for every name that is listed. The colour helpers reduce a colour code to
 * yes or no, with PDF always counted as colour. All members are static and the constructor is
 * private.
 */
package com.generic.oce.services.peldevo.rest;

import java.util.Arrays;

public class PokerHelper {

	private PokerHelper() {
	}

	/******* Constants *******/
	private static final int IS_LANGUAGE_UNKNOWN = 12;

	private static final String UNKNOWN = "Unknown";
	private static final String HPGL = "ID_Emulation_HPGL";
	private static final String HPGL2 = "ID_Emulation_HPGL2";
	private static final String CALCOMP = "ID_Emulation_Calcomp";
	private static final String TIFF = "ID_Emulation_TIFF";
	private static final String CALS = "ID_Emulation_CALS";
	private static final String POSTSCRIPT = "ID_Emulation_PS";
	private static final String PDF = "ID_Emulation_PDF";
	private static final String NIRS = "ID_Emulation_NIRS";
	private static final String ASCII = "ID_Emulation_ASCII";
	private static final String DWF = "ID_Emulation_DWF";
	private static final String JPEG = "ID_Emulation_JPEG";
	private static final String PCL = "ID_Emulation_PCL";

	public static final String RTL = "HP-RTL";
	public static final String EDMICS = "EDMICS";

	// color modes from the poker machine
	private static final int COLOR_BW = 0;
	private static final int COLOR_CMY = 1;
	private static final int COLOR_CMYK = 2;
	private static final int COLOR_GREYLEVELS = 3;
	private static final int COLOR_RGB = 4;

	private static final float INCH_TO_UNIT = 72000.0f;

	/*
	 * Used to convert values from Poker (Format, Color...) to String
	 */
	public static String[] mRafLanguages = new String[]{
    /* 00 */ HPGL2, RTL, HPGL, UNKNOWN, UNKNOWN, CALS, TIFF, CALCOMP,
    /* 08 */ POSTSCRIPT, UNKNOWN, UNKNOWN, ASCII, UNKNOWN, PCL, NIRS,
    /* 15 */ UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, PDF, UNKNOWN, JPEG, UNKNOWN,
    /* 23 */ UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, DWF };

	/******* Public Methods *******/

	public static int getLanguageIndex( String emulation ) {

		// Null or Unknown yields 12 instead of indexOf, which would find the first UNKNOWN at
		// position 3. A name not in the table yields -1, and "HP-RTL" gives 1.
		return ( emulation == null ) || emulation.equals( UNKNOWN ) ? IS_LANGUAGE_UNKNOWN
				: Arrays.asList( mRafLanguages ).indexOf( emulation );
	}

	/**
	 * Only CMY, CMYK and RGB count as colour; black and white, grey levels and any unrecognised
	 * code return false.
	 */
	public static boolean getContainsColor( int pokerColor ) {
		boolean containsColor = false;
		switch ( pokerColor ) {
		case COLOR_BW:
			containsColor = false;
			break;
		case COLOR_GREYLEVELS:
			containsColor = false;
			break;
		case COLOR_CMY:
		case COLOR_CMYK:
		case COLOR_RGB:
			containsColor = true;
			break;
		default:
			containsColor = false;
			break;
		}
		return containsColor;
	}

	public static boolean getContainsColor( final String dataFormat, final int pokerColor ) {
		boolean containsColor = getContainsColor( pokerColor );

		// dataFormat must not be null, because equals is called on it, and only the exact PDF name
		// matches.
		if ( dataFormat.equals( PDF ) ) { // PDF jobs are always treated as containing color
			containsColor = true;
		}

		return containsColor;
	}

	public static long getLength( long pokerLength, int resolution ) {
		// The multiplication and division run in float, and Math.round(float) returns an int that
		// is widened to long. For example, 600 at resolution 600 gives 72000.
		return Math.round( pokerLength * INCH_TO_UNIT / resolution );
	}

	public static String getDataFormat( int pokerFormat ) {
		String dataFormat;
		// Negative or too-large codes fall back to Unknown instead of throwing.
		if ( ( pokerFormat < 0 ) || ( pokerFormat >= mRafLanguages.length ) ) {
			dataFormat = UNKNOWN;
		}
		else {
			dataFormat = mRafLanguages[pokerFormat];
		}
		return dataFormat;
	}
}
