/*
 * Exposes PDF operations as Spring REST endpoints that take every input as a request parameter and
 * return the PDFFileHandler result directly as the response body. Every handler that receives a
 * file path first passes each path to FilesFolder.check and only then delegates, so the check
 * always comes before the handler call. cleanupContext takes only a uuid and has no check. The
 * same uuid parameter appears on initSplitAndLoad, splitAndLoadPage and cleanupContext and is
 * forwarded unchanged. The controller holds no state of its own.
 */
package com.generic.oce.services.peldevo.rest;

import java.io.File;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PdfFileHandlerController {

	@PostMapping("/initSplitAndLoad")
	public static SplitResult initSplitAndLoad(@RequestParam(value = "documentPath") String documentPath,
			@RequestParam(value = "maxPrintableWidth") double maxPrintableWidth,
			@RequestParam(value = "forceMultipagePdfToOneFile") boolean forceMultipagePdfToOneFile,
			@RequestParam(value = "isIPF") boolean isIPF, @RequestParam(value = "uuid") String uuid) {
		// Only the document path is checked; maxPrintableWidth, the two flags and uuid go to
		// PDFFileHandler as received.
		FilesFolder.check(documentPath);
		return PDFFileHandler.initSplitAndLoad(documentPath, maxPrintableWidth, forceMultipagePdfToOneFile, isIPF,
				uuid);
	}

	@GetMapping("/splitAndLoadPage")
	public static SplitResult.Page splitAndLoadPage(@RequestParam(value = "pageSuffix") String pageSuffix,
			@RequestParam(value = "subDirPath") String subDirPath, @RequestParam(value = "index") int index,
			@RequestParam(value = "numberOfPages") int numberOfPages, @RequestParam(value = "uuid") String uuid,
			@RequestParam(value = "shouldCrop") boolean shouldCrop) {
		// The checked file is the page file inside subDirPath: index 3 and pageSuffix ".pdf"
		// concatenate as strings to "3.pdf", giving out/3.pdf for subDirPath out.
		FilesFolder.check(new File(subDirPath, index + pageSuffix).getPath());
		return PDFFileHandler.splitAndLoadPage(pageSuffix, subDirPath, index, numberOfPages, uuid, shouldCrop);
	}

	@PostMapping("/cleanupContext")
	public static void cleanupContext(@RequestParam(value = "uuid") String uuid) {
		PDFFileHandler.cleanupPeldevoContext(uuid);
	}

	@PostMapping("/autocrop")
	public static int autocrop(@RequestParam(value = "documentPath") String documentPath,
			@RequestParam(value = "outfile") String outfile) {
		// Input and output paths are checked in one call before autoCropPdfPeldevo runs, and its
		// int result is returned unchanged.
		FilesFolder.check(documentPath, outfile);
		return PDFFileHandler.autoCropPdfPeldevo(documentPath, outfile);
	}

	@PostMapping("/pngtopdf")
	public static int convertPngToPdf(@RequestParam(value = "documentPath") String documentPath,
			@RequestParam(value = "outfile") String outfile) {
		FilesFolder.check(documentPath, outfile);
		return PDFFileHandler.convertPNGToPDF(documentPath, outfile);
	}

	@GetMapping("/customCrop")
	public static CropResult customCrop(@RequestParam(value = "path") String path,
			@RequestParam(value = "outfile") String outfile, @RequestParam(value = "movedDown") double movedDown,
			@RequestParam(value = "movedRight") double movedRight, @RequestParam(value = "movedUp") double movedUp,
			@RequestParam(value = "movedLeft") double movedLeft, @RequestParam(value = "isCropped") boolean isCropped,
			@RequestParam(value = "llx") double llx, @RequestParam(value = "lly") double lly,
			@RequestParam(value = "urx") double urx, @RequestParam(value = "ury") double ury) {
		FilesFolder.check(path, outfile);
		// Arguments are passed by position and the offsets and box corners are all doubles, so a
		// swapped pair here would still compile.
		return PDFFileHandler.customCrop(path, outfile, movedDown, movedRight, movedUp, movedLeft, isCropped, llx, lly,
				urx, ury);
	}

	@GetMapping("/isProtected")
	public static boolean isProtected(@RequestParam(value = "documentPath") String documentPath) {
		FilesFolder.check(documentPath);
		return PDFFileHandler.isProtected(documentPath);
	}

	@PostMapping("/revertCrop")
	public static int revertCrop(@RequestParam(value = "documentPath") String documentPath,
			@RequestParam(value = "outfile") String outfile, @RequestParam(value = "llx") double llx,
			@RequestParam(value = "lly") double lly, @RequestParam(value = "urx") double urx,
			@RequestParam(value = "ury") double ury, @RequestParam(value = "isCropped") boolean isCropped,
			@RequestParam(value = "hasCropBox") boolean hasCropBox) {
		FilesFolder.check(documentPath, outfile);
		// llx, lly, urx and ury are followed by the two flags in the order
		// PDFFileHandler.revertCrop takes them; the int result is returned as is.
		return PDFFileHandler.revertCrop(documentPath, outfile, llx, lly, urx, ury, isCropped, hasCropBox);
	}

	@GetMapping("/getNumberOfPages")
	public static int getNumberOfPages(@RequestParam(value = "documentPath") String documentPath) {
		FilesFolder.check(documentPath);
		// The page count comes straight from PDFFileHandler, and this method opens no document
		// itself.
		return PDFFileHandler.getNumberOfPages(documentPath);
	}
}
