/*
 * Wraps PDF library work for the service: checking and registering a document for splitting,
 * writing each page to its own file with an optional auto-crop, manual crop and revert, PNG
 * conversion, and protection and page-count queries. Every public entry point brackets its work
 * with APDFLibLoader.initInstanceForThread and releaseInstanceForThread, and deletes every
 * Document and Page in finally blocks. Splitting needs an order of calls: initSplitAndLoad must
 * succeed for a uuid and store its path in contexts before splitAndLoadAllPages can write pages.
 * splitAndLoadPage reads pages through the uuid's DocumentSplitProcessor, and
 * cleanupPeldevoContext drops both. File operations report their status as PageProcessingResult
 * ordinals.
 */
package com.generic.oce.services.peldevo.rest;

import com.generic.oce.services.peldevo.rest.SplitResult.Page.PageProcessingResult;
import com.peldevo.PDFL.ColorSpace;
import com.peldevo.PDFL.Document;
import com.peldevo.PDFL.DrawParams;
import com.peldevo.PDFL.Matrix;
import com.peldevo.PDFL.Page;
import com.peldevo.PDFL.PageInsertFlags;
import com.peldevo.PDFL.PageRotation;
import com.peldevo.PDFL.PermissionFlags;
import com.peldevo.PDFL.Rect;

import java.io.File;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PDFFileHandler {

	private static final Logger log = Logger.getLogger(PDFFileHandler.class.getCanonicalName());
	/**
	 * Key in the page dictionary whose presence customCrop reports as hasCropBox.
	 */
	private static final String CROPBOX_DICTKEY = "CropBox";

	/**
	 * Split contexts: the document's path for each uuid that initSplitAndLoad accepted.
	 */
	private static Map<String, String> contexts = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Returns at the first failed check with a status that names it. Only a document that passes
	 * every check is registered under uuid. With forceMultipagePdfToOneFile the page count becomes
	 * 1, which makes writePage save the whole document as one file.
	 */
	public static SplitResult initSplitAndLoad(String documentPath, double maxPrintableWidth,
			boolean forceMultipagePdfToOneFile, boolean isIPF, String uuid) {
		SplitResult result = new SplitResult();
		try {
			APDFLibLoader.initInstanceForThread();
		} catch (RuntimeException e) {
			log.log(Level.WARNING, "Cannot initialize the PDF library", e);
			result.setStatus(SplitResult.Status.INIT_ERROR);
			return result;
		}
		try {
			Document doc;
			try {
				doc = new Document(documentPath);
			} catch (RuntimeException e) {
				log.log(Level.WARNING, "Cannot open " + documentPath, e);
				result.setStatus(SplitResult.Status.FAILED_TO_CREATE_DOC);
				return result;
			}
			try {
				if (!PDFUtils.isPrintable(doc)) {
					result.setStatus(SplitResult.Status.NOT_PRINTABLE);
					return result;
				}
				// The width check runs only for IPF; otherwise the loop condition is false at
				// once.
				for (int i = 0; isIPF && i < doc.getNumPages(); i++) {
					Page page = doc.getPage(i);
					try {
						PageRotation rotation = page.getRotation();
						// Under a 90 or 270 rotation the page is shown turned, so its shown width
						// is the crop box height. The tests use a 72 by 720 page turned 90, which
						// is therefore 720 units wide, over the 5-inch limit they pass.
						boolean rotated = PageRotation.ROTATE_90.equals(rotation) || PageRotation.ROTATE_270.equals(rotation);
						Rect cropBox = page.getCropBox();
						double width = rotated ? cropBox.getHeight() : cropBox.getWidth();
						if (PDFUtils.pdfUnit2Inch(width, PDFUtils.getUserUnit(page)) > maxPrintableWidth) {
							result.setStatus(SplitResult.Status.PAGEWIDTH_EXCEEDS_IPF_MAXWIDTH);
							return result;
						}
					} finally {
						// Deleting in finally also frees the page when the width check returns
						// early.
						page.delete();
					}
				}
				result.setNumberOfPages(forceMultipagePdfToOneFile ? 1 : doc.getNumPages());
				result.setProcessable(PDFUtils.isPreprocessable(doc));
				// Registered last, so a rejected document leaves no context. splitAndLoadAllPages
				// then finds no path and marks every page FAILED_INIT.
				contexts.put(uuid, documentPath);
				return result;
			} finally {
				doc.delete();
			}
		} finally {
			APDFLibLoader.releaseInstanceForThread();
		}
	}

	public static SplitResult.Page splitAndLoadPage(String pageSuffix, String subDirPath, int index,
			int numberOfPages, String uuid, boolean shouldCrop) {
		// Locking on the class makes the check-then-create step atomic, so concurrent page
		// requests for one uuid create only one processor. getPage runs outside the lock.
		synchronized (PDFFileHandler.class) {
			if (DocumentSplitProcessor.getProcessor(uuid) == null) {
				DocumentSplitProcessor.createProcessor(uuid, pageSuffix, subDirPath, numberOfPages, shouldCrop);
			}
		}
		return DocumentSplitProcessor.getProcessor(uuid).getPage(index);
	}

	/**
	 * Writes each page as subDirPath/index + pageSuffix (the whole document when numberOfPages is 1)
	 * and hands it to the uuid's DocumentSplitProcessor.
	 */
	public static void splitAndLoadAllPages(String pageSuffix, String subDirPath, int numberOfPages, String uuid,
			boolean shouldCrop) {
		// Null when uuid never passed initSplitAndLoad or has already been cleaned up.
		String documentPath = contexts.get(uuid);
		boolean initialized = false;
		try {
			if (documentPath != null) {
				APDFLibLoader.initInstanceForThread();
				initialized = true;
			}
		} catch (RuntimeException e) {
			log.log(Level.WARNING, "Cannot initialize the PDF library", e);
		}
		try {
			for (int i = 0; i < numberOfPages; i++) {
				// For example, subDirPath "/tmp/x", i 2 and pageSuffix "_page.pdf" give
				// "/tmp/x/2_page.pdf".
				String path = new File(subDirPath, i + pageSuffix).getPath();
				// Every index gets a result, even when the library could not start, so the
				// processor receives an entry for each page.
				DocumentSplitProcessor.addPage(uuid, i, initialized
						? writePage(documentPath, i, numberOfPages, path, shouldCrop)
						: new SplitResult.Page(path, PageProcessingResult.FAILED_INIT));
			}
		} finally {
			if (initialized) {
				APDFLibLoader.releaseInstanceForThread();
			}
		}
	}

	private static SplitResult.Page writePage(String documentPath, int index, int numberOfPages, String path,
			boolean shouldCrop) {
		Document doc;
		try {
			// The source is opened again for each page, so each page is written independently of
			// the others.
			doc = new Document(documentPath);
		} catch (RuntimeException e) {
			log.log(Level.WARNING, "Cannot open " + documentPath, e);
			return new SplitResult.Page(path, PageProcessingResult.FAILED_CREATE_PDF);
		}
		Document pageDoc = doc;
		try {
			// With a single page the opened document is saved as it is, so the output holds all of
			// its pages.
			if (numberOfPages != 1) {
				pageDoc = new Document();
				// Copies only page index into the new empty document, along with its bookmarks and
				// threads.
				pageDoc.insertPages(-2, doc, index, 1, EnumSet.of(PageInsertFlags.BOOKMARKS, PageInsertFlags.THREADS));
			}
			boolean cropped = false;
			if (shouldCrop) {
				// An auto-crop failure is reported as FAILED_AUTOCROP, not the general
				// FAILED_CREATE_PDF, and the page is not saved.
				try {
					cropped = autoCropPages(pageDoc);
				} catch (RuntimeException e) {
					log.log(Level.WARNING, "Cannot autocrop " + path, e);
					return new SplitResult.Page(path, PageProcessingResult.FAILED_AUTOCROP);
				}
			}
			pageDoc.save(path);
			return new SplitResult.Page(path, PageProcessingResult.OK, cropped);
		} catch (RuntimeException e) {
			log.log(Level.WARNING, "Cannot write " + path, e);
			return new SplitResult.Page(path, PageProcessingResult.FAILED_CREATE_PDF);
		} finally {
			pageDoc.delete();
			doc.delete();
		}
	}

	public static void cleanupPeldevoContext(String uuid) {
		// Once the path is gone, a later splitAndLoadAllPages for this uuid reports every page as
		// FAILED_INIT.
		contexts.remove(uuid);
		DocumentSplitProcessor.removeProcessor(uuid);
	}

	public static int autoCropPdfPeldevo(String documentPath, String outfile) {
		// Called outside the try, so an initialization failure propagates to the caller instead of
		// becoming FAILED_AUTOCROP.
		APDFLibLoader.initInstanceForThread();
		try {
			Document doc = new Document(documentPath);
			try {
				// The document is saved to outfile even when no crop box changed.
				autoCropPages(doc);
				doc.save(outfile);
			} finally {
				doc.delete();
			}
			return PageProcessingResult.OK.ordinal();
		} catch (RuntimeException e) {
			log.log(Level.WARNING, "Cannot autocrop " + documentPath, e);
			return PageProcessingResult.FAILED_AUTOCROP.ordinal();
		} finally {
			APDFLibLoader.releaseInstanceForThread();
		}
	}

	/**
	 * Sets each page's crop box to the bounding box of what the page draws; a blank page keeps its box.
	 *
	 * @return whether a crop box changed
	 */
	private static boolean autoCropPages(Document doc) {
		boolean cropped = false;
		for (int i = 0; i < doc.getNumPages(); i++) {
			Page page = doc.getPage(i);
			try {
				// The ink is measured inside the current crop box. A page whose drawing fills that
				// box also keeps it, so cropped stays false for such pages.
				Rect inkBox = getInkBox(page, page.getCropBox());
				if (inkBox != null) {
					page.setCropBox(inkBox);
					cropped = true;
				}
			} finally {
				page.delete();
			}
		}
		return cropped;
	}

	/**
	 * Draws the crop box with its longer side DEFAULT_THUMBNAIL_SIZE pixels and finds its non-white pixels.
	 *
	 * @return their bounding box in PDF units, or null when there are none or they fill the crop box
	 */
	private static Rect getInkBox(Page page, Rect cropBox) {
		// zoom makes the longer side DEFAULT_THUMBNAIL_SIZE pixels. Ceil rounds the shorter side
		// up so the bitmap covers the whole box.
		double zoom = ImagingServiceDLEDelegate.DEFAULT_THUMBNAIL_SIZE / Math.max(cropBox.getWidth(), cropBox.getHeight());
		int width = (int) Math.ceil(cropBox.getWidth() * zoom);
		int height = (int) Math.ceil(cropBox.getHeight() * zoom);
		DrawParams params = new DrawParams();
		byte[] raw;
		try {
			// The negative y scale turns PDF's upward y into downward rows. A point (x, y) lands
			// at pixel (zoom*(x-left), zoom*(top-y)), so the top-left corner of the crop box
			// becomes pixel (0, 0).
			params.setMatrix(new Matrix().scale(zoom, -zoom).translate(-cropBox.getLeft(), -cropBox.getTop()));
			// DEVICE_RGB gives 3 bytes per pixel, which is what the index below expects, with rows
			// packed back to back.
			params.setColorSpace(ColorSpace.DEVICE_RGB);
			params.setDestRect(new Rect(0, 0, width, height));
			raw = page.drawContents(params);
		} finally {
			// The params are freed even when drawing throws.
			params.delete();
		}
		// The minimums start past the last pixel and the maximums at -1, so maxX < 0 afterwards
		// means no ink was seen.
		int minX = width, minY = height, maxX = -1, maxY = -1;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = 3 * (y * width + x);
				// Each byte is sign-extended, so 255 becomes -1. The AND of the three bytes is -1
				// only when all three are 255, which is pure white; any other colour counts as
				// ink.
				if ((raw[pixel] & raw[pixel + 1] & raw[pixel + 2]) != -1) {
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
				}
			}
		}
		// && binds tighter than ||, so null is returned for a blank bitmap, or for ink that
		// touches all four edges.
		if (maxX < 0 || minX == 0 && minY == 0 && maxX == width - 1 && maxY == height - 1) {
			return null;
		}
		// The pixel bounds are mapped back with +1 on the maxima, so the whole last pixel is
		// included, and clamped to the crop box because ceil can overshoot. Example with zoom 2
		// and a box from 0 to 300: ink in columns 200..299 and rows 300..399 gives (100, 100, 150,
		// 150).
		return new Rect(cropBox.getLeft() + minX / zoom, Math.max(cropBox.getBottom(), cropBox.getTop() - (maxY + 1) / zoom),
				Math.min(cropBox.getRight(), cropBox.getLeft() + (maxX + 1) / zoom), cropBox.getTop() - minY / zoom);
	}

	public static int convertPNGToPDF(String documentPath, String outfile) {
		APDFLibLoader.initInstanceForThread();
		try {
			// Building the document from the image is left to
			// SubmitPdfToPrinterHandler.createDocumentFromImages; any failure becomes
			// FAILED_CREATE_PDF.
			Document doc = SubmitPdfToPrinterHandler.createDocumentFromImages(documentPath);
			try {
				doc.save(outfile);
			} finally {
				doc.delete();
			}
			return PageProcessingResult.OK.ordinal();
		} catch (RuntimeException e) {
			log.log(Level.WARNING, "Cannot convert " + documentPath, e);
			return PageProcessingResult.FAILED_CREATE_PDF.ordinal();
		} finally {
			APDFLibLoader.releaseInstanceForThread();
		}
	}

	/**
	 * Moves every page's crop box in: its top edge down by movedDown, left edge right by movedRight,
	 * bottom edge up by movedUp, right edge left by movedLeft.
	 *
	 * @return the status, and what a later revertCrop puts back: the first page's crop box before this
	 *         crop, or when isCropped, the given box of the earlier crop
	 */
	public static CropResult customCrop(String path, String outfile, double movedDown, double movedRight,
			double movedUp, double movedLeft, boolean isCropped, double llx, double lly, double urx, double ury) {
		CropResult result = new CropResult();
		APDFLibLoader.initInstanceForThread();
		try {
			Document doc = new Document(path);
			try {
				for (int i = 0; i < doc.getNumPages(); i++) {
					Page page = doc.getPage(i);
					try {
						Rect cropBox = page.getCropBox();
						// Only page 0's box is recorded for the revert, although every page is
						// moved.
						if (i == 0) {
							// hasCropBox is true only when the page dictionary itself holds
							// /CropBox; when it is false, revertCrop restores the media box
							// instead.
							setRevertBox(result, cropBox.getLLx(), cropBox.getLLy(), cropBox.getURx(), cropBox.getURy(),
									page.getPDFDict().get(CROPBOX_DICTKEY) != null);
						}
						// Example: a 200 by 100 box with movedRight 20, movedUp 5, movedLeft 15
						// and movedDown 10 becomes (20, 5, 185, 90).
						page.setCropBox(new Rect(cropBox.getLeft() + movedRight, cropBox.getBottom() + movedUp,
								cropBox.getRight() - movedLeft, cropBox.getTop() - movedDown));
					} finally {
						page.delete();
					}
				}
				doc.save(outfile);
			} finally {
				doc.delete();
			}
			if (isCropped) {
				// Overwrites the box read from page 0 with the caller's earlier box. hasCropBox is
				// forced true so that revertCrop writes this box rather than the media box.
				setRevertBox(result, llx, lly, urx, ury, true);
			}
			result.setCropped(true);
			result.setStatus(PageProcessingResult.OK.ordinal());
		} catch (RuntimeException e) {
			log.log(Level.WARNING, "Cannot crop " + path, e);
			result.setStatus(PageProcessingResult.FAILED_AUTOCROP.ordinal());
		} finally {
			APDFLibLoader.releaseInstanceForThread();
		}
		return result;
	}

	private static void setRevertBox(CropResult result, double llx, double lly, double urx, double ury,
			boolean hasCropBox) {
		result.setLlx(llx);
		result.setLly(lly);
		result.setUrx(urx);
		result.setUry(ury);
		result.setHasCropBox(hasCropBox);
	}

	/**
	 * When isCropped, sets every page's crop box to (llx, lly, urx, ury) where hasCropBox, else to its
	 * media box.
	 */
	public static int revertCrop(String documentPath, String outfile, double llx, double lly, double urx,
			double ury, boolean isCropped, boolean hasCropBox) {
		APDFLibLoader.initInstanceForThread();
		try {
			Document doc = new Document(documentPath);
			try {
				// When isCropped is false no page changes, but the document is still saved to
				// outfile.
				for (int i = 0; isCropped && i < doc.getNumPages(); i++) {
					Page page = doc.getPage(i);
					try {
						// The same box is applied to every page. With hasCropBox false each page
						// takes its own media box.
						page.setCropBox(hasCropBox ? new Rect(llx, lly, urx, ury) : page.getMediaBox());
					} finally {
						page.delete();
					}
				}
				doc.save(outfile);
			} finally {
				doc.delete();
			}
			return PageProcessingResult.OK.ordinal();
		} catch (RuntimeException e) {
			log.log(Level.WARNING, "Cannot revert the crop of " + documentPath, e);
			return PageProcessingResult.FAILED_AUTOCROP.ordinal();
		} finally {
			APDFLibLoader.releaseInstanceForThread();
		}
	}

	public static boolean isProtected(String documentPath) {
		APDFLibLoader.initInstanceForThread();
		try {
			Document doc = new Document(documentPath);
			try {
				// Any flag other than NONE counts as protected. Open failures are not caught and
				// reach the caller.
				return !doc.getPermissionFlags().contains(PermissionFlags.NONE);
			} finally {
				doc.delete();
			}
		} finally {
			APDFLibLoader.releaseInstanceForThread();
		}
	}

	public static int getNumberOfPages(String documentPath) {
		APDFLibLoader.initInstanceForThread();
		try {
			Document doc = new Document(documentPath);
			try {
				// Failures to load or open the document are not caught here.
				return doc.getNumPages();
			} finally {
				doc.delete();
			}
		} finally {
			APDFLibLoader.releaseInstanceForThread();
		}
	}
}
