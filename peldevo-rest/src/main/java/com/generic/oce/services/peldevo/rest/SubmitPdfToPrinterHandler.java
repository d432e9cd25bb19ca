/*
 * Prints a PDF or a raster file through the PDF library, optionally rebuilding each page scaled
 * and cropped in a second document first. PDFPreprocessingInstructions carries the caller's scale
 * ratio, maximum crop size, orientation and centering flags. submitFile reads these settings and
 * undoes each page's rotation on its boxes, copies the page content scaled into a fresh page of a
 * temporary document, then crops that page with computeCropbox. Every public entry point takes the
 * class-wide lock and pairs APDFLibLoader init and release for the thread, so library use is
 * serialized. Documents, pages and images are released with delete() in finally blocks.
 */
package com.generic.oce.services.peldevo.rest;

import com.peldevo.PDFL.AddPageFlags;
import com.peldevo.PDFL.Document;
import com.peldevo.PDFL.Element;
import com.peldevo.PDFL.Image;
import com.peldevo.PDFL.ImageCollection;
import com.peldevo.PDFL.Matrix;
import com.peldevo.PDFL.Page;
import com.peldevo.PDFL.PageRotation;
import com.peldevo.PDFL.PrintParams;
import com.peldevo.PDFL.PrintUserParams;
import com.peldevo.PDFL.Rect;

import java.io.IOException;
import java.util.EnumSet;

public class SubmitPdfToPrinterHandler {

	/**
	 * Per-job settings. Only tiltedOrientation and preprocessable are fixed at construction;
	 * everything else stays false or zero until set, except scaleRatio, which starts at 1.0.
	 */
	public static class PDFPreprocessingInstructions {

		public boolean isPdfTransformNeeded() {
			return pdfTransformNeeded;
		}

		public void setPdfTransformNeeded(boolean pdfTransformNeeded) {
			this.pdfTransformNeeded = pdfTransformNeeded;
		}

		private final boolean tiltedOrientation;

		private final boolean preprocessable;

		private boolean centered; 
				
		public boolean isTiltedOrientation() {
			return tiltedOrientation;
		}
		
		public boolean isPreprocessable() {
			return preprocessable;
		}

		public boolean isCentered() {
			return centered;
		}

		public void setClippingNeeded(boolean clippingNeeded) {
			this.clippingNeeded = clippingNeeded;
		}

		/**
		 * 1.0 means no scaling; isScalingNeeded compares exactly against this value.
		 */
		private double scaleRatio = 1.0;

		private int cropboxMaxWidthMm;

		private int cropboxMaxLengthMm;

		private boolean clippingNeeded;

		public int getCropboxMaxWidthMm() {
			return cropboxMaxWidthMm;
		}

		public void setCropboxMaxWidthMm(int cropboxMaxWidthMm) {
			this.cropboxMaxWidthMm = cropboxMaxWidthMm;
		}

		public int getCropboxMaxLengthMm() {
			return cropboxMaxLengthMm;
		}

		public void setCropboxMaxLengthMm(int cropboxMaxLengthMm) {
			this.cropboxMaxLengthMm = cropboxMaxLengthMm;
		}

		private boolean pdfTransformNeeded = false;
		
		public PDFPreprocessingInstructions(boolean tiltedOrientation, boolean preprocessable) {
			this.tiltedOrientation = tiltedOrientation;
			this.preprocessable = preprocessable;
		}

		public void setCentered(boolean centered) {
			this.centered = centered;
		}

		public void setCroppingBoundaries(int  maxWidthMm, int maxLengthMm) {
			this.cropboxMaxWidthMm = maxWidthMm;
			this.cropboxMaxLengthMm = maxLengthMm;
		}

		public double getScaleRatio() {
			return scaleRatio;
		}

		public void setScaleRatio(double scaleRatio) {
			this.scaleRatio = scaleRatio;
		}
		
		public boolean isScalingNeeded() {
			return 1.0 != this.scaleRatio;
		}

		public boolean isClippingNeeded() {
			return this.clippingNeeded;
		}

		public void setPDFTransformNeeded(boolean pdfTransformNeeded) {
			this.pdfTransformNeeded = pdfTransformNeeded;
		}

		public boolean isDocumentPreprocessable() {
			return this.preprocessable;
		}

		public boolean isPDFTransformNeeded() {
			return this.pdfTransformNeeded;
		}

		/**
		 * Scales a dimension by scaleRatio, rounds it to a whole number and clamps it to
		 * maxDimension. Clamping also sets clippingNeeded, which later sends submitFile down the
		 * transform path. Example: 300 at ratio 1.5 gives 450; with a maximum of 420 it returns
		 * 420 and flags clipping. A null argument throws on unboxing.
		 */
		private double adjustPageDimension(Integer initialPageDimension, int maxDimension) {
			double adjusted = Math.round(initialPageDimension.doubleValue() * this.scaleRatio);
			if (adjusted > maxDimension) {
				adjusted = maxDimension;
				this.clippingNeeded = true;
			}
			return adjusted;
		}

		public int getAdjustedPageWidth(Integer pageWidthMm) {
			return (int)adjustPageDimension(pageWidthMm, cropboxMaxWidthMm);
		}

		public int getAdjustedPageLength(Integer pageLengthMm) {
			return (int)adjustPageDimension(pageLengthMm, cropboxMaxLengthMm);
		}
		
		/**
		 * Converts both maximums with PDFUtils in the page's user unit, then crops the given box.
		 * For a tilted orientation the limits swap, so the box width is limited by the maximum
		 * length and its height by the maximum width.
		 */
		private Rect computeCropbox(Rect currentCropBox, double userUnit) {
			double cropboxMaxWidth = PDFUtils.tenthOfMm2PdfUnit(cropboxMaxWidthMm, userUnit);
			double cropboxMaxLength = PDFUtils.tenthOfMm2PdfUnit(cropboxMaxLengthMm, userUnit);

			if (tiltedOrientation)
				return cropTheBox(currentCropBox, cropboxMaxLength, cropboxMaxWidth, centered);
			return cropTheBox(currentCropBox, cropboxMaxWidth, cropboxMaxLength, centered);
		}
	}

	/**
	 * Universal transform of box. Changes size of box from oldWidth, oldHeight to newWidth and newHeight, 
	 * center box if flag centered is true, or let Llx coordinate of box unchanged otherwise.
	 * @param sourceBox
	 * @param oldWidth
	 * @param oldHeight
	 * @param newWidth
	 * @param newHeight
	 * @param center
	 * @return Box after transform.
	 */
	private static Rect transformTheBox(Rect sourceBox, double oldWidth, double oldHeight, double newWidth, double newHeight, boolean center) {
		double newLLx;
		double newURy;
		// Centering splits the size change evenly. Going from 100x200 to 80x150 moves LLx right by
		// 10 and URy down by 25. Without centering the top-left corner stays fixed, and the box
		// loses area from its right and bottom edges.
		if (center) {
			double shiftX = (oldWidth - newWidth) / 2;
			double shiftY = (oldHeight - newHeight) / 2;
			newLLx = sourceBox.getLLx() + shiftX;
			newURy = sourceBox.getURy() - shiftY;
		} else {
			newLLx = sourceBox.getLLx();
			newURy = sourceBox.getURy();
		}
		return new Rect(newLLx, newURy - newHeight, newLLx + newWidth, newURy);
	}

	/**
	 * Transform the box leaving only maxWidth and maxHeight.
	 * @param sourceBox
	 * @param maxWidth
	 * @param maxLength
	 * @param centered If true, box is centered, else Llx coordinate is unchanged.
	 * @return Box after transform.
	 */
	private static Rect cropTheBox(Rect sourceBox, double maxWidth, double maxLength, boolean centered) {
		double oldWidth = sourceBox.getWidth();
		double oldHeight = sourceBox.getHeight();
		// Each side is clamped on its own; a side already within its maximum keeps its size, so
		// the result is never larger than the source.
		double newWidth = oldWidth > maxWidth ? maxWidth : oldWidth;
		double newHeight = oldHeight > maxLength ? maxLength : oldHeight;
		return transformTheBox(sourceBox, oldWidth, oldHeight, newWidth, newHeight, centered);
	}
	
	/**
	 * Change Llx and Lly in cTM matrix, set rotation of media box and
	 * shift media box back to Llx and Lly coordinates.
	 * In such a modified media box, we can further perform scale and clipping,
	 * because media box has it original rotation and orientation.
	 * 
	 * @param mediaBox
	 * @param pageRotation
	 * @return Matrix to shift MediaBox from new position to origin point, then
	 *         recover its rotation and shift it back to original position Llx,
	 *         Lly.
	 */
	private static Matrix getRotationMatrixAndShiftBackMatrix(final Rect mediaBox, final PageRotation pageRotation) {
		// Builds a translation to the box's lower-left corner, then a rotation, then a shift for
		// the rotated extent, and returns the inverse. submitFile applies that inverse to the
		// media and crop boxes to undo the page rotation.
		Matrix offsetMatrix = new Matrix().translate(mediaBox.getLLx(), mediaBox.getLLy());
		Matrix rotationAndShiftBackMatrix;
		switch (pageRotation) {
		case ROTATE_90:
			rotationAndShiftBackMatrix = offsetMatrix.rotate(90.0).translate(0, -mediaBox.getWidth());
			break;
		case ROTATE_180:
			rotationAndShiftBackMatrix = offsetMatrix.rotate(180.0).translate(-mediaBox.getWidth(),
					-mediaBox.getHeight());
			break;
		case ROTATE_270:
			rotationAndShiftBackMatrix = offsetMatrix.rotate(270.0).translate(-mediaBox.getHeight(), 0);
			break;
		// With no rotation only the translation remains, and its inverse moves the box by minus
		// its lower-left corner.
		default:
			rotationAndShiftBackMatrix = offsetMatrix;
			break;
		}
		return rotationAndShiftBackMatrix.invert();
	}

	public static boolean isPreprocessable(final String pdfFilePath) {
		// The class lock serializes every library session. Init and release must pair on the same
		// thread, so both happen inside the lock.
		synchronized (SubmitPdfToPrinterHandler.class) {
			APDFLibLoader.initInstanceForThread();
			try {
				Document doc = new Document(pdfFilePath);
				try {
					return PDFUtils.isPreprocessable(doc);
				} finally {
					doc.delete();
				}
			} finally {
				APDFLibLoader.releaseInstanceForThread();
			}
		}
	}

	/**
	 * @return a new document with one page per image of the raster file, each page the image's size.
	 */
	static Document createDocumentFromImages(final String filePath) {
		Document doc = new Document();
		ImageCollection imageCollection;
		try {
			// If the collection cannot be built, the empty document is deleted before the
			// exception is rethrown.
			imageCollection = new ImageCollection (filePath, doc);
		} catch (RuntimeException e) {
			doc.delete();
			throw e;
		}
		int imageCount = imageCollection.getCount();
		for (int imageIndex = 0; imageIndex < imageCount; ++imageIndex) {
			Image newimage = imageCollection.getImage(imageIndex);
			try {
				// The page starts as a 1x1 placeholder. Once the image is inserted at index 0, the
				// media box is replaced with the image's bounding box, so each page takes its
				// image's size.
				Rect pageRect = new Rect(0.0, 0.0, 1.0, 1.0);
				Page docpage = doc.createPage (-2, pageRect);
				try {
					int idx = 0;								
					docpage.getContent().addElement(newimage, idx);
					Element e = docpage.getContent().getElement(idx);
					Rect bbox = e.getBoundingBox();
					docpage.setMediaBox(bbox);	
					docpage.updateContent();								
				} finally {
					docpage.delete();
				}
			} finally {
				newimage.delete();
			}
		}
		imageCollection.delete();
		return doc;
	}

	public static boolean submitFile(
		final String printerDriverName
		, final String filePath
		, PDFPreprocessingInstructions preprocInstructions
		, final String iPFJobName
		, final int copyCount
		, final DLEPrintCancelProc printCancelProc
		, boolean isRaster
		, boolean overprint
		) throws IOException 
	{
		boolean submissionOk = false;
		synchronized (SubmitPdfToPrinterHandler.class) {
			APDFLibLoader.initInstanceForThread();
			try {
				Document doc; 
				if (isRaster)
				{
					doc = createDocumentFromImages(filePath);
				} else {
					doc = new Document(filePath);
				}
				// tempDoc receives the rebuilt pages and is printed only when the transform path
				// runs; it is deleted together with doc.
				Document tempDoc = new Document();
				try {
					PrintUserParams userParams = new PrintUserParams();
					userParams.setDeviceName(printerDriverName);
					userParams.setInFileName(iPFJobName);
					userParams.setDoOPP(overprint ? 1 : 0);

					// Pages are zero-based and the whole document is printed. An empty document
					// leaves endPage at -1, so the transform loop never runs.
					int nbPages = doc.getNumPages();
					int startPage = 0;
					int endPage = nbPages - 1;

					/** We apply transformation only to documents,
					 * for which preprocessable flag (a call of PDFUtils.isPreprocessable(doc))
					 * is true.
					 */
					if ((preprocInstructions.isPDFTransformNeeded() || preprocInstructions.isClippingNeeded()) 
						&& preprocInstructions.isDocumentPreprocessable())
					{
						double scaleFactor = preprocInstructions.getScaleRatio();
						for (int i = startPage; i<=endPage; ++i) {
							Page page = doc.getPage(i);

							Rect sourceMediaBox = page.getMediaBox();
							Rect sourceCropBox = page.getCropBox();
							double userUnit = PDFUtils.getUserUnit(page);

							// Computed from the untouched source media box before any scaling is
							// applied.
							Matrix rotMatrix = getRotationMatrixAndShiftBackMatrix(sourceMediaBox,
									page.getRotation());

							// Oriented to 0 rotation media and crop boxes
							Rect normalizedMediaBox = sourceMediaBox.transform(rotMatrix);
							Rect normalizedCropBox = sourceCropBox.transform(rotMatrix);
							
							Matrix scaleMatrix = new Matrix().scale(scaleFactor, scaleFactor);
							Rect tempMediaBox = sourceMediaBox.transform(scaleMatrix);
							// The larger side at the requested ratio decides whether the page must
							// be reduced further.
							double maxDim = Math.max(tempMediaBox.getWidth(), tempMediaBox.getHeight());
							final double MAX_UNCOMPRESSED_SIZE = PDFUtils.MAXSIZE_PDFUNIT;

							// If uncompressed pdf too large do rescale document so as to avoid error from printer
							double adjustmentFactor = (maxDim > MAX_UNCOMPRESSED_SIZE) ? (int)Math.ceil(maxDim/MAX_UNCOMPRESSED_SIZE) : 1.0;
							
							// Example: if maxDim is 2.5 times MAXSIZE_PDFUNIT, the factor is
							// ceil(2.5) = 3. The scale becomes scaleFactor/3 and userUnit is
							// tripled, so coordinates shrink by 3 while each unit counts three
							// times as much.
							double adjustedScaleFactor = scaleFactor;
							if (1.0 != adjustmentFactor) {
								adjustedScaleFactor = scaleFactor / adjustmentFactor;
								scaleMatrix = new Matrix().scale(adjustedScaleFactor, adjustedScaleFactor);
								userUnit *= adjustmentFactor;
							}

							// Apply scale to media and crop boxes
							Rect scaledMediaBox = normalizedMediaBox.transform(scaleMatrix);
							Rect scaledCropBox = normalizedCropBox.transform(scaleMatrix);
							// The new page goes into tempDoc with the scaled, unrotated media box,
							// while the source page stays in doc.
							Page newPage = tempDoc.createPage(-2, scaledMediaBox);

							PDFUtils.setUserUnit(doc, newPage, userUnit);
							newPage.setCropBox(scaledCropBox);
							// The source crop box is widened to its media box only for the copy
							// and is restored right after. The copied content therefore spans the
							// full media box, while doc keeps its original boxes.
							page.setCropBox(sourceMediaBox);
							// Add scaled and recovered to previous rotation document
							newPage.getContent().addPage(
									-1
									, doc
									, page
									, scaleMatrix
									, null
									, EnumSet.of(AddPageFlags.ALL_ANNOTATIONS)
									, null);
							newPage.updateContent();
							page.setCropBox(sourceCropBox);

							// For new page compute crop box and apply it
							Rect newCropBox = preprocInstructions.computeCropbox(newPage.getCropBox(), userUnit);
							// Cropping uses the possibly multiplied userUnit, so the maximums are
							// converted in the same units as the scaled page.
							newPage.setCropBox(newCropBox);
							// Only the page handles are released here; the pages themselves remain
							// in their documents.
							newPage.delete();
							page.delete();
						}
					} else {
						// Clearing the instructions is what makes the print call below choose the
						// original doc.
						preprocInstructions = null;
					}
					// If document is preprocessable, we print modified (see transformations above) PDF, else the original one
					userParams.setStartPage(startPage);
					userParams.setEndPage(endPage);
					userParams.setNCopies(copyCount);

					PrintParams printParams = userParams.getPrintParams();
					printParams.setSetPageSize(false); //do not touch page size
					printParams.setRotateAndCenter(false); //rotate differently from Peldevo algorithm, do not center
					printParams.setCenterCropBox(false);
					(null != preprocInstructions ? tempDoc : doc).print(userParams, printCancelProc);

					// Reached only when print returns normally. Any exception propagates after
					// both documents are deleted and the library instance is released.
					submissionOk = true;
				} finally {
					doc.delete();
					tempDoc.delete();
				}
			} finally {
				APDFLibLoader.releaseInstanceForThread();
			}
		}
		return submissionOk;
	}
}
