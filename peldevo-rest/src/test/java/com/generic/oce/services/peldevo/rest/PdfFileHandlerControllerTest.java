/*
 * Exercises the PDF file handler endpoints through MockMvc. Splitting is followed across its
 * calls: initSplitAndLoad registers a uuid, splitAndLoadPage returns each written page, and
 * cleanupContext removes the processor. Other tests check auto-crop and custom crop boxes by
 * reading the output back with PDFBox, PNG conversion, the refusal rules, and the protection and
 * page-count queries. Endpoints that answer a PageProcessingResult ordinal are compared as text
 * against OK.
 */
package com.generic.oce.services.peldevo.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.generic.oce.services.peldevo.rest.SplitResult.Page.PageProcessingResult;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.springframework.test.web.servlet.ResultActions;

class PdfFileHandlerControllerTest extends PdfServiceTest {

	/**
	 * The ordinal as text, because these endpoints answer a bare number.
	 */
	private static final String OK = String.valueOf(PageProcessingResult.OK.ordinal());

	/**
	 * Uses a 5-inch maximum width and no forced single file, and asserts only HTTP 200; callers
	 * check the status in the body.
	 */
	private ResultActions initSplitAndLoad(String path, boolean isIPF, String uuid) throws Exception {
		return mockMvc.perform(post("/initSplitAndLoad").param("documentPath", path).param("maxPrintableWidth", "5")
				.param("forceMultipagePdfToOneFile", "false").param("isIPF", String.valueOf(isIPF)).param("uuid", uuid))
				.andExpect(status().isOk());
	}

	private static PDRectangle cropBoxOf(String path) throws Exception {
		try (PDDocument doc = Loader.loadPDF(new File(path))) {
			return doc.getPage(0).getCropBox();
		}
	}

	/**
	 * The delta allows for auto-crop boxes that come from bitmap pixels rather than exact
	 * coordinates.
	 */
	private static void assertBox(float llx, float lly, float urx, float ury, PDRectangle box, float delta) {
		assertEquals(llx, box.getLowerLeftX(), delta);
		assertEquals(lly, box.getLowerLeftY(), delta);
		assertEquals(urx, box.getUpperRightX(), delta);
		assertEquals(ury, box.getUpperRightY(), delta);
	}

	@Test
	void splitsIntoCroppedPageFiles() throws Exception {
		PDDocument doc = new PDDocument();
		// pages drawn to their edges keep their boxes; the last, with white margins, is cropped
		fill(doc, addPage(doc, 200, 100, 0), 0, 0, 200, 100);
		// A height of 101 tests the rounded-up bitmap size while the page is still filled edge to
		// edge; its box must stay exactly 0, 0, 200, 101.
		fill(doc, addPage(doc, 200, 101, 0), 0, 0, 200, 101);
		// A 50 by 50 square at (100, 100) on a 300 by 300 page; it is expected to crop to (100,
		// 100, 150, 150) within 0.3.
		fill(doc, addPage(doc, 300, 300, 0), 100, 100, 50, 50);
		String input = save(doc, "split.pdf");
		initSplitAndLoad(input, false, "u1").andExpect(jsonPath("$.status").value("OK"))
				.andExpect(jsonPath("$.numberOfPages").value(3)).andExpect(jsonPath("$.processable").value(true));

		for (int i = 0; i < 3; i++) {
			// Matches the subDirPath/index + pageSuffix naming of the written pages.
			String pagePath = dir.resolve(i + "_page.pdf").toString();
			mockMvc.perform(get("/splitAndLoadPage").param("pageSuffix", "_page.pdf").param("subDirPath", dir.toString())
					.param("index", String.valueOf(i)).param("numberOfPages", "3").param("uuid", "u1")
					.param("shouldCrop", "true"))
					.andExpect(jsonPath("$.status").value("OK")).andExpect(jsonPath("$.path").value(pagePath))
					.andExpect(jsonPath("$.cropped").value(i == 2));
			try (PDDocument page = Loader.loadPDF(new File(pagePath))) {
				// With three pages each file holds only its own page.
				assertEquals(1, page.getNumberOfPages());
			}
		}
		assertBox(0, 0, 200, 101, cropBoxOf(dir.resolve("1_page.pdf").toString()), 0.01f);
		assertBox(100, 100, 150, 150, cropBoxOf(dir.resolve("2_page.pdf").toString()), 0.3f);
		mockMvc.perform(post("/cleanupContext").param("uuid", "u1")).andExpect(status().isOk());
		// After cleanup no processor remains for the uuid.
		assertEquals(null, DocumentSplitProcessor.getProcessor("u1"));
	}

	@Test
	@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void pageThatIsNeverSplitAnswersFailure() throws Exception {
		initSplitAndLoad(save(newOnePageDocument(), "one.pdf"), false, "u4");

		// Index 1 of a one-page split is never written and must answer FAILED_CREATE_PDF.
		mockMvc.perform(get("/splitAndLoadPage").param("pageSuffix", "_one.pdf").param("subDirPath", dir.toString())
				.param("index", "1").param("numberOfPages", "1").param("uuid", "u4").param("shouldCrop", "false"))
				.andExpect(jsonPath("$.status").value("FAILED_CREATE_PDF"));
		mockMvc.perform(post("/cleanupContext").param("uuid", "u4"));
	}

	@Test
	void initSplitAndLoadRefusesUnprintableAndTooWidePages() throws Exception {
		AccessPermission noPrint = new AccessPermission();
		noPrint.setCanPrint(false);
		// Print permission is denied, so the document is rejected before any page is checked.
		initSplitAndLoad(encrypted("noprint.pdf", noPrint), false, "u2").andExpect(jsonPath("$.status").value("NOT_PRINTABLE"));

		// 72 units wide and 720 high, shown turned: 10 inches wide, over the 5 allowed
		PDDocument doc = new PDDocument();
		addPage(doc, 72, 720, 90);
		String wide = save(doc, "wide.pdf");
		initSplitAndLoad(wide, true, "u3").andExpect(jsonPath("$.status").value("PAGEWIDTH_EXCEEDS_IPF_MAXWIDTH"));
		// The same file passes without IPF, since the width check is skipped; this call registers
		// u3, which is why it is cleaned up.
		initSplitAndLoad(wide, false, "u3").andExpect(jsonPath("$.status").value("OK"));
		mockMvc.perform(post("/cleanupContext").param("uuid", "u3"));
	}

	@Test
	void autocropsToWhatThePageDraws() throws Exception {
		PDDocument doc = new PDDocument();
		// A 50 by 60 fill at (50, 60) on a 200 by 200 page, so the expected box is (50, 60, 100,
		// 120).
		fill(doc, addPage(doc, 200, 200, 0), 50, 60, 50, 60);
		String input = save(doc, "autocrop.pdf");
		String output = dir.resolve("autocropped.pdf").toString();

		mockMvc.perform(post("/autocrop").param("documentPath", input).param("outfile", output))
				.andExpect(content().string(OK));
		assertBox(50, 60, 100, 120, cropBoxOf(output), 0.2f);
	}

	@Test
	void convertsPngToPdf() throws Exception {
		File png = dir.resolve("image.png").toFile();
		// A new image is all black; the asserted media box means one unit per pixel, 30 by 20.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		String output = dir.resolve("image.pdf").toString();

		mockMvc.perform(post("/pngtopdf").param("documentPath", png.getPath()).param("outfile", output))
				.andExpect(content().string(OK));
		try (PDDocument doc = Loader.loadPDF(new File(output))) {
			assertEquals(1, doc.getNumberOfPages());
			assertBox(0, 0, 30, 20, doc.getPage(0).getMediaBox(), 0.01f);
		}
	}

	@Test
	void customCropThenRevert() throws Exception {
		PDDocument doc = new PDDocument();
		addPage(doc, 200, 100, 0);
		String input = save(doc, "crop.pdf");
		String cropped = dir.resolve("cropped.pdf").toString();
		String reverted = dir.resolve("reverted.pdf").toString();

		mockMvc.perform(get("/customCrop").param("path", input).param("outfile", cropped).param("movedDown", "10")
				.param("movedRight", "20").param("movedUp", "5").param("movedLeft", "15").param("isCropped", "false")
				.param("llx", "0").param("lly", "0").param("urx", "0").param("ury", "0"))
				.andExpect(jsonPath("$.status").value(PageProcessingResult.OK.ordinal()))
				.andExpect(jsonPath("$.cropped").value(true)).andExpect(jsonPath("$.hasCropBox").value(false))
				.andExpect(jsonPath("$.urx").value(200.0)).andExpect(jsonPath("$.ury").value(100.0));
		assertBox(20, 5, 185, 90, cropBoxOf(cropped), 0.01f);

		// Feeds the returned values back to revertCrop; with hasCropBox false each page takes its
		// media box, the full 0, 0, 200, 100.
		mockMvc.perform(post("/revertCrop").param("documentPath", cropped).param("outfile", reverted).param("llx", "0")
				.param("lly", "0").param("urx", "200").param("ury", "100").param("isCropped", "true")
				.param("hasCropBox", "false")).andExpect(content().string(OK));
		assertBox(0, 0, 200, 100, cropBoxOf(reverted), 0.01f);
	}

	@Test
	void reportsProtectionAndPageCount() throws Exception {
		PDDocument doc = new PDDocument();
		for (int i = 0; i < 3; i++) {
			addPage(doc, 100, 100, 0);
		}
		String plain = save(doc, "three.pdf");

		mockMvc.perform(get("/getNumberOfPages").param("documentPath", plain)).andExpect(content().string("3"));
		mockMvc.perform(get("/isProtected").param("documentPath", plain)).andExpect(content().string("false"));
		// Encryption with default, unrestricted permissions still counts as protected.
		mockMvc.perform(get("/isProtected").param("documentPath", encrypted("protected.pdf", new AccessPermission())))
				.andExpect(content().string("true"));
	}
}
