/*
 * Converts lengths between tenths of a millimetre, PDF units, inches and device dots. It also
 * reads and writes a page's UserUnit scale, interprets document permission flags, and decides on
 * and performs a page-by-page copy into a new document. Every conversion takes a userUnit factor,
 * such as the one getUserUnit returns, so results stay right for pages whose UserUnit is not 1.
 * All members are static and share no state.
 */
package com.generic.oce.services.peldevo.rest;

import com.peldevo.PDFL.Document;
import com.peldevo.PDFL.PDFInteger;
import com.peldevo.PDFL.PDFObject;
import com.peldevo.PDFL.PDFReal;
import com.peldevo.PDFL.Page;
import com.peldevo.PDFL.PageInsertFlags;
import com.peldevo.PDFL.PermissionFlags;

import java.util.EnumSet;

public class PDFUtils {

	private static final double DTPPOINT_PER_INCH = 72.0;
	private static final double TENTHMM_PER_INCH = 254.0;
	/**
	 * At UserUnit 1 this is 14400 / 72 = 200 inches; it is also the limit used for 1.4 and 1.5
	 * documents in shouldConvertToPDF16.
	 */
	public static final int MAXSIZE_PDFUNIT = 14400;
	private static final String UserUnit_DICTKEY = "UserUnit";
	private static final double UserUnit_DefaultValue = 1.0;

	/**
	 * 254 tenths of a millimetre make one inch of 72 points, and the result is then divided by
	 * userUnit; e.g. 2540 with userUnit 1 gives 720, and with userUnit 2 gives 360.
	 */
	public static double tenthOfMm2PdfUnit( final int valueInTenthOfMM, final double userUnit ) {
		return valueInTenthOfMM / TENTHMM_PER_INCH * DTPPOINT_PER_INCH / userUnit;
	}

	/**
	 * Gives a length in device dots at the given resolution: 72 units with userUnit 1 at
	 * resolution 300 give 300.
	 */
	public static double pdfUnit2Point( final double valueInPdfUnit, final double userUnit, final int resolution ) {
		return valueInPdfUnit * resolution / DTPPOINT_PER_INCH * userUnit;
	}

	/**
	 * Reverse of tenthOfMm2PdfUnit: 720 units with userUnit 1 give 10 inches, that is 2540.
	 */
	public static double pdfUnit2TenthOfMm( final double valueInPdfUnit, final double userUnit ) {
		return valueInPdfUnit / DTPPOINT_PER_INCH * userUnit * TENTHMM_PER_INCH;
	}

	public static double pdfUnit2Inch( final double valueInPdfUnit, final double userUnit ) {
		return valueInPdfUnit / DTPPOINT_PER_INCH * userUnit;
	}

	/**
	 * Returns 1.0 when the page dictionary has no UserUnit entry, or holds it as anything other
	 * than a real or an integer.
	 */
	public static double getUserUnit( final Page page ) {
		double userUnit = UserUnit_DefaultValue;
		final PDFObject userUnitObj = page.getPDFDict().get( UserUnit_DICTKEY );
		if ( userUnitObj != null ) {
			if ( userUnitObj instanceof PDFReal ) {
				userUnit = ( (PDFReal) userUnitObj ).getValue();
			}
			else if ( userUnitObj instanceof PDFInteger ) {
				userUnit = ( (PDFInteger) userUnitObj ).getValue();
			}
		}
		return userUnit;
	}

	/**
	 * Always stores a real and replaces any existing entry; getUserUnit reads it back through the
	 * PDFReal branch.
	 */
	public static void setUserUnit( final Document doc, final Page page, final double userUnit ) {
		page.getPDFDict().put( UserUnit_DICTKEY, new PDFReal( userUnit, doc, false ) );
	}

	/**
	 * A document that reports the NONE flag counts as printable, as does one that grants PRINT.
	 */
	public static boolean isPrintable( final Document doc ) {
		final EnumSet<PermissionFlags> permissions = doc.getPermissionFlags();
		if ( permissions.contains( PermissionFlags.PRINT ) || permissions.contains( PermissionFlags.NONE ) ) {
			return true;
		}
		return false;
	}

	/**
	 * && binds tighter than ||, so NONE, OWNER or USER alone is enough, while EDIT and COPY count
	 * only when both are present.
	 */
	public static boolean isPreprocessable( final Document doc ) {
		final EnumSet<PermissionFlags> permissions = doc.getPermissionFlags();
		//@formatter:off
		return permissions.contains( PermissionFlags.NONE ) ||
				permissions.contains( PermissionFlags.OWNER ) ||
				permissions.contains( PermissionFlags.USER ) ||
				permissions.contains( PermissionFlags.EDIT ) && permissions.contains( PermissionFlags.COPY );
		//@formatter:on
	}

	/**
	 * Only 1.x versions below 1.6 can give true: up to 1.3, any crop box side of 3240 units or
	 * more triggers it, and for 1.4 and 1.5 the limit is MAXSIZE_PDFUNIT. Crop box sizes are
	 * compared without UserUnit. Any exception stops the scan and returns the value gathered so
	 * far.
	 */
	public static boolean shouldConvertToPDF16( final Document pdfDocument ) {
		boolean shouldConvertToPDF16 = false;
		try {
			for ( int i = 0; i < pdfDocument.getNumPages(); i++ ) {
				final Page page = pdfDocument.getPage( i );
				if ( ( pdfDocument.getMajorVersion() == 1 ) && ( pdfDocument.getMinorVersion() <= 3 ) ) {
					shouldConvertToPDF16 = shouldConvertToPDF16 || ( page.getCropBox().getWidth() >= 3240.0 );
					shouldConvertToPDF16 = shouldConvertToPDF16 || ( page.getCropBox().getHeight() >= 3240.0 );
				}
				else if ( ( pdfDocument.getMajorVersion() == 1 ) && ( pdfDocument.getMinorVersion() < 6 ) ) {
					shouldConvertToPDF16 = shouldConvertToPDF16 || ( page.getCropBox().getWidth() >= MAXSIZE_PDFUNIT );
					shouldConvertToPDF16 = shouldConvertToPDF16 || ( page.getCropBox().getHeight() >= MAXSIZE_PDFUNIT );
				}
			}
		}
		catch ( final Throwable e ) {
		}
		return shouldConvertToPDF16;
	}

	/**
	 * Copies every page into a fresh document, one insertPages call per page, keeping bookmarks
	 * and threads. On success the new document is returned and the source is left open. On any
	 * failure the partial copy is deleted and the same source reference comes back, so callers can
	 * tell the outcomes apart by identity.
	 */
	public static Document tryConvertToPDF16Document( Document pdfDocument ) {
		Document pdf16Document = null;
		try {
			pdf16Document = new Document();
			for ( int i = 0; i < pdfDocument.getNumPages(); i++ ) {
				pdf16Document.insertPages( -2, pdfDocument, i, 1,
						EnumSet.of( PageInsertFlags.BOOKMARKS, PageInsertFlags.THREADS ) );
			}
			return pdf16Document;
		}
		catch ( final Throwable e ) {
			if ( pdf16Document != null ) {
				pdf16Document.delete();
			}
			return pdfDocument;
		}
	}
}
