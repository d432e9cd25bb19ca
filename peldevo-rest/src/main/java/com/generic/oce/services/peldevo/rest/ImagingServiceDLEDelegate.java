/*
 * Renders one PDF page to an uncompressed TIFF thumbnail, and measures every page of a PDF for
 * analysis. Each operation runs inside a per-thread library session opened through APDFLibLoader
 * and released in the outermost finally. Every library object created along the way is deleted in
 * nested finally blocks, innermost first, so the session is released only after its objects are
 * gone.
 */
package com.generic.oce.services.peldevo.rest;

import com.peldevo.PDFL.ColorSpace;
import com.peldevo.PDFL.CompressionCode;
import com.peldevo.PDFL.Document;
import com.peldevo.PDFL.DrawFlags;
import com.peldevo.PDFL.DrawParams;
import com.peldevo.PDFL.Image;
import com.peldevo.PDFL.ImageSaveParams;
import com.peldevo.PDFL.ImageType;
import com.peldevo.PDFL.Matrix;
import com.peldevo.PDFL.Page;
import com.peldevo.PDFL.PageRotation;
import com.peldevo.PDFL.PermissionRequestOperation;
import com.peldevo.PDFL.Rect;
import com.peldevo.PDFL.RenderIntent;
import com.peldevo.PDFL.SmoothFlags;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImagingServiceDLEDelegate {

	private static final Logger log = Logger.getLogger(ImagingServiceDLEDelegate.class.getCanonicalName());
	/**
	 * Target length in pixels of the thumbnail's longer side.
	 */
	public static final int DEFAULT_THUMBNAIL_SIZE = 2000;
	
	/**
	 * Library RuntimeExceptions thrown while drawing become CannotConvertException; other failures
	 * propagate unchanged after cleanup.
	 */
	static void rasterizeForThumbnail(final String inputFilename, final int pageNumber, final String outputFilename,
			DLECancelProc cancelForDLE, boolean overprint) throws CannotConvertException {

		APDFLibLoader.initInstanceForThread();
		
		try {
			Document pdfDocument = new Document(inputFilename);
			
			// When PDFUtils asks for it, the document is replaced by its converted copy and the
			// original is closed; the finally further down deletes whichever document is current.
			if (PDFUtils.shouldConvertToPDF16(pdfDocument)) {
				Document oldDocument = pdfDocument;
				pdfDocument = PDFUtils.tryConvertToPDF16Document(oldDocument);
				oldDocument.close();
			}
			
			try {
				log.log(Level.FINER,"Thumbnail source document : {0}", inputFilename);
				
				ImageSaveParams isp = new ImageSaveParams();
				isp.setCompression(CompressionCode.NONE);
				
				Page docpage = new Page(pdfDocument, pageNumber);
				
				try {
					
					Rect cropBox = docpage.getCropBox();
					
					// Sizes and offsets are truncated to whole page units. For a crop box from
					// (0,0) to (612,792), the width is 612, the height is 792, and both shifts are
					// 0.
					int sourceWidth = (int) cropBox.getRight() - (int) cropBox.getLeft();
					int sourceHeight = (int) cropBox.getTop() - (int) cropBox.getBottom();
					
					int shiftX = (int) cropBox.getLeft();
					int shiftY = (int) cropBox.getBottom();
					
					// Zoom fits the longer side to DEFAULT_THUMBNAIL_SIZE: 2000 / 792 ≈ 2.525,
					// which gives pageWidth (int)(612 × 2.525) = 1545 and pageHeight 2000; the
					// shifts are scaled by the same factor.
					double zoom = (double) DEFAULT_THUMBNAIL_SIZE / Math.max(sourceWidth, sourceHeight);
					
					int pageWidth = (int) (sourceWidth * zoom);
					int pageHeight = (int) (sourceHeight * zoom);
					
					shiftX = (int) (shiftX * zoom);
					shiftY = (int) (shiftY * zoom);
					
					ColorSpace colorspace = ColorSpace.DEVICE_RGB;					
					byte[] rawImage = null;
					Matrix matrix = null;
					try {
						
						PageRotation rotation = docpage.getRotation();
						// Each case flips the vertical axis, undoes the crop-box offset and
						// applies the zoom, and turned pages also get a rotation and a
						// translation; every matrix is built from the unswapped sizes.
						switch (rotation) {
						case ROTATE_90:
							
							matrix = new Matrix()
									.scale(1, -1).rotate(270).translate(0, pageHeight).translate(-shiftX, -pageHeight - shiftY).scale(zoom,
											zoom);
							// A quarter turn swaps the output size, so the 612×792 example comes
							// out 2000 wide and 1545 high.
							int tmp = pageHeight;
							pageHeight = pageWidth;
							pageWidth = tmp;
							break;
						case ROTATE_180:
							matrix = new Matrix()
							.scale(1, -1).rotate(180).translate(-pageWidth, pageHeight).translate(-shiftX, -pageHeight - shiftY).scale(zoom,
									zoom);
							break;
						case ROTATE_270:
							matrix = new Matrix()
							.scale(1, -1).rotate(90).translate(-pageWidth, 0).translate(-shiftX, -pageHeight - shiftY).scale(zoom,
									zoom);
							tmp = pageHeight;
							pageHeight = pageWidth;
							pageWidth = tmp;
							break;
						default:
							
							matrix = new Matrix().scale(1, -1).translate(-shiftX, -pageHeight-shiftY).scale(zoom, zoom);
							
							break;
						}
							
							// The update rect is the crop box in page units, while the destination
							// rect set below is in output pixels.
							Rect updateRect = new Rect((int) cropBox.getLeft(), (int) cropBox.getBottom(), (int) cropBox.getLeft() + sourceWidth,
									(int) cropBox.getBottom() + sourceHeight);
						
						
						DrawParams parms = new DrawParams();
						
						try {
							parms.setMatrix(matrix);
							parms.setUpdateRect(updateRect);
							parms.setColorSpace(colorspace);
							
							// Copying is prohibited but visualizing(scanner-like) is allowed
							if (!pdfDocument.permRequest(PermissionRequestOperation.COPY)) {
								parms.setBypassCopyPerm(true);	
							}	
							
							
							EnumSet<DrawFlags> flags = EnumSet.of(DrawFlags.DO_LAZY_ERASE, DrawFlags.IS_PRINTING, DrawFlags.USE_ANNOT_FACES);
							if (overprint) { // if current page is to print with "over print" the draw flag is set
								flags.add(DrawFlags.DISPLAY_OVER_PRINT_PREVIEW);
							}
							parms.setFlags(flags);
							
							parms.setSmoothFlags(EnumSet.of(SmoothFlags.LINE_ART, SmoothFlags.IMAGE, SmoothFlags.TEXT));
							parms.setRenderIntent(RenderIntent.PERCEPTUAL);
							parms.setDestRect(new Rect(0, 0, pageWidth, pageHeight));
							// This is the same proc instance that the /cancel endpoint flags by
							// threadID.
							parms.setCancelProc(cancelForDLE);
							try{
								rawImage = docpage.drawContents(parms);
							}catch (RuntimeException re) {
								throw new CannotConvertException(re.getMessage());
							}
						}	finally {
							parms.delete();
						}
						
					}finally {
						if (null != matrix) {
							matrix.delete();
						}
					}
					// The raw bytes are wrapped as a DEVICE_RGB image of the final, possibly
					// swapped, size and saved as a TIFF with no compression.
					Image img = new Image(rawImage, pageWidth, pageHeight, colorspace);
					try {
						img.save(outputFilename, ImageType.TIFF, isp);
						log.log(Level.FINER, "Thumbnail file  : {0}", outputFilename);
					} finally {
						img.delete();
					}
					 
				}finally {
					docpage.delete();
				}	
			}finally {
				pdfDocument.delete();
			}	
		}finally {
			APDFLibLoader.releaseInstanceForThread();
		}
	}
	
	/**
	 * Returns null for a document with no pages, because DocumentInfo needs a non-empty page list;
	 * otherwise it returns one PageInformation per page, in page order.
	 */
	static DocumentInfo getDocumentInfo(final String inputFilename, final String sourceName, int printerResolutionForAnalysis) {

		
		APDFLibLoader.initInstanceForThread();
		
		try {
			Document pdfDocument = new Document(inputFilename);
			try {
				
				// The format string always comes from the PDF ordinal, 19; the file's contents are
				// not inspected for it.
				String dataFormat = PokerHelper.getDataFormat(DocumentFormat.PDF.ordinal());
				int nbOfPages = pdfDocument.getNumPages();
				
				log.fine("Filename " + inputFilename);
				log.fine(" - Recognized language: " + dataFormat);
				log.fine(" - Number of pages: " + nbOfPages);
				
				List<PageInformation> pageInfoList = new ArrayList<PageInformation>(nbOfPages);
				for (int pageIndex = 0; pageIndex < nbOfPages; pageIndex++) {
					Page docPage = pdfDocument.getPage(pageIndex);
					try {
						PageInformation pageInformation = new PageInformation();
						// Every page is reported as PKI_RGB (ordinal 4), with zero copies and both
						// resolutions set to zero.
						pageInformation.setColorMode(ColorMode.PKI_RGB.ordinal());
						pageInformation.setNbOfCopies(0);
		
						// PDF page dimensions are in points - DLE uses default resolution of 72 DPI
						// but we can modify user space to match press resolution:
						// PDFL page dimensions in pixel = Size in Inches * DPI = Size in Inches * 72 / 1 Point
		
						Rect cropbox = docPage.getCropBox();
						double userUnit = PDFUtils.getUserUnit(docPage);
		
						// Round to greater integer
						long pageWidth = (long) Math
								.ceil(PDFUtils.pdfUnit2Point(cropbox.getWidth(), userUnit, printerResolutionForAnalysis));
						long pageHeight = (long) Math
								.ceil(PDFUtils.pdfUnit2Point(cropbox.getHeight(), userUnit, printerResolutionForAnalysis));
		
						PageRotation rotation = docPage.getRotation();
		
						// Quarter-turned pages report width and height swapped, to match how the
						// page is displayed.
						if (PageRotation.ROTATE_90.equals(rotation) || PageRotation.ROTATE_270.equals(rotation)) {
							long tmp = pageHeight;
							pageHeight = pageWidth;
							pageWidth = tmp;
						}
		
						pageInformation.setWidth(pageWidth);
						pageInformation.setHeight(pageHeight);
		
						pageInformation.setXResolution(0);
						pageInformation.setYResolution(0);
		
						pageInformation.setPage3DModel(false);
		
						log.fine(" - Page information: " + pageInformation);
						pageInfoList.add(pageInformation);
						
					} finally {
						docPage.delete();
					}
				}
				
				DocumentInfo documentInfo;
				if (pageInfoList.size() > 0) {
					documentInfo = new DocumentInfo(printerResolutionForAnalysis);
					documentInfo.setDocumentName(sourceName);
					documentInfo.setDataFormat(dataFormat);
					documentInfo.setPageInformationList(pageInfoList);
					
					// The permission checks run while the document is still open, before the
					// finally deletes it.
					documentInfo.setPrintable(PDFUtils.isPrintable(pdfDocument));
					documentInfo.setPreprocessable(PDFUtils.isPreprocessable(pdfDocument));
						
				} else {
					documentInfo = null;
				}
				
				return documentInfo;
			} 
			finally {
				 pdfDocument.delete();
			}
		}  finally {
			APDFLibLoader.releaseInstanceForThread();
		}
	}
}
