/*
 * Drives the imaging controller through MockMvc on PDFs built with the base class helpers. Each
 * test checks a result the endpoints must keep: that rasterizing turns rotated pages upright, that
 * the files-folder check refuses outside paths, that document information scales pages to the
 * analysis resolution, that a cancel during rasterizing answers the exception, and that calls fail
 * without a licence. The last test calls the static PokerHelper lookups directly for their edge
 * indexes.
 */
package com.generic.oce.services.peldevo.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.peldevo.PDFL.Library;

import jakarta.servlet.ServletException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;
import javax.management.RuntimeErrorException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class ImagingServicesDLEControllerTest extends PdfServiceTest {

	/**
	 * Always rasterizes page 0 with overprint off. Each test uses its own threadID so that a
	 * cancel reaches only the intended request.
	 */
	private MockHttpServletRequestBuilder rasterize(String threadID, String input, String output) {
		return post("/rasterize").param("threadID", threadID).param("inputFilename", input).param("pageNumber", "0")
				.param("outputFilename", output).param("overprint", "false");
	}

	@Test
	void rasterizesRotatedPageUpright() throws Exception {
		PDDocument doc = new PDDocument();
		// A 200 by 100 page turned 90, with a black 20 by 20 square at its lower-left corner.
		PDPage page = addPage(doc, 200, 100, 90);
		fill(doc, page, 0, 0, 20, 20);
		String input = save(doc, "rotated.pdf");
		String output = dir.resolve("rotated.tif").toString();

		mockMvc.perform(rasterize("t1", input, output)).andExpect(status().isOk());

		BufferedImage image = ImageIO.read(new File(output));
		// Turned, the page shows 100 wide and 200 high, so these sizes mean 10 pixels per unit.
		assertEquals(1000, image.getWidth());
		assertEquals(2000, image.getHeight());
		// /Rotate 90 turns the page clockwise: its lower-left corner is shown at the top left
		assertEquals(0x000000, image.getRGB(50, 50) & 0xffffff);
		// Pixel (50, 1950) lies at the far end of the page's bottom edge and (950, 50) at the top
		// of its left edge, both away from the square.
		assertEquals(0xffffff, image.getRGB(50, 1950) & 0xffffff);
		assertEquals(0xffffff, image.getRGB(950, 50) & 0xffffff);
	}

	@Test
	void refusesFilesOutsideTheFilesFolder() throws Exception {
		String input = save(newOnePageDocument(), "outside.pdf");
		String output = dir.resolve("outside.tif").toString();
		// The input was saved in dir itself, outside the "files" subfolder, so the request must be
		// refused before anything is written.
		System.setProperty("peldevo.files.folder", dir.resolve("files").toString());
		try {
			mockMvc.perform(rasterize("t5", input, output)).andExpect(status().isForbidden());
		} finally {
			// Cleared so later tests fall back to java.io.tmpdir.
			System.clearProperty("peldevo.files.folder");
		}
		assertFalse(new File(output).exists());
	}

	@Test
	void reportsDocumentInfo() throws Exception {
		PDDocument doc = new PDDocument();
		addPage(doc, 72, 144, 0);
		// At resolution 300 a 72-unit inch is 300 pixels, so 72 by 144 is reported as 300 by 600,
		// and the page turned 270 as 600 by 300.
		addPage(doc, 72, 144, 270);
		String input = save(doc, "info.pdf");

		mockMvc.perform(get("/getDocumentInfo").param("threadID", "t2").param("inputFilename", input)
				.param("sourceName", "info").param("printerResolutionForAnalysis", "300"))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.documentName").value("info"))
				.andExpect(jsonPath("$.dataFormat").value("ID_Emulation_PDF"))
				.andExpect(jsonPath("$.pageInformationList[0].width").value(300))
				.andExpect(jsonPath("$.pageInformationList[0].height").value(600))
				.andExpect(jsonPath("$.pageInformationList[1].width").value(600))
				.andExpect(jsonPath("$.pageInformationList[1].height").value(300))
				.andExpect(jsonPath("$.printable").value(true))
				.andExpect(jsonPath("$.preprocessable").value(true));
	}

	@Test
	void cancelledRasterizeAnswersTheException() throws Exception {
		PDDocument doc = new PDDocument();
		PDPage page = addPage(doc, 600, 600, 0);
		try (PDPageContentStream stream = new PDPageContentStream(doc, page)) {
			// 100000 one-unit squares make drawing slow enough for a cancel to arrive while it
			// runs.
			for (int i = 0; i < 100000; i++) {
				stream.addRect(i % 600, i / 200 % 600, 1, 1);
				stream.fill();
			}
		}
		String input = save(doc, "heavy.pdf");
		// Rasterizes on another thread while this one posts /cancel every 5 ms, until the request
		// finishes or 30 seconds pass.
		CompletableFuture<MvcResult> running = CompletableFuture.supplyAsync(() -> {
			try {
				return mockMvc.perform(rasterize("t3", input, dir.resolve("heavy.tif").toString())).andReturn();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		long deadline = System.currentTimeMillis() + 30000;
		while (!running.isDone() && System.currentTimeMillis() < deadline) {
			mockMvc.perform(post("/cancel").param("threadID", "t3")).andExpect(status().isOk());
			Thread.sleep(5);
		}

		MvcResult result = running.get();
		// A cancelled rasterize answers 400 with CannotConvertException in the body; the body is
		// also used as the failure message.
		assertEquals(400, result.getResponse().getStatus());
		assertTrue(result.getResponse().getContentAsString().contains("\"exceptionType\":\"CannotConvertException\""),
				result.getResponse().getContentAsString());
	}

	@Test
	void refusesEveryCallWithoutLicence() throws Exception {
		// The licence is taken away before the calls; the base class takes it away again after the
		// test.
		Library.setLicensedForTests(false);
		PDDocument doc = new PDDocument();
		addPage(doc, 72, 72, 0);
		String input = save(doc, "unlicensed.pdf");

		// Running twice shows that the refusal repeats and is not a one-time failure.
		for (int call = 0; call < 2; call++) {
			ServletException e = assertThrows(ServletException.class, () -> mockMvc.perform(get("/getDocumentInfo")
					.param("threadID", "t4").param("inputFilename", input).param("sourceName", "unlicensed")
					.param("printerResolutionForAnalysis", "300")));
			assertInstanceOf(RuntimeErrorException.class, e.getCause());
		}
	}

	@Test
	void pokerHelperRules() {
		assertEquals("ID_Emulation_PDF", PokerHelper.getDataFormat(DocumentFormat.PDF.ordinal()));
		// Indexes just outside the table, -1 and its length, map to "Unknown" instead of throwing.
		assertEquals("Unknown", PokerHelper.getDataFormat(-1));
		assertEquals("Unknown", PokerHelper.getDataFormat(PokerHelper.mRafLanguages.length));
		assertEquals(DocumentFormat.PDF.ordinal(), PokerHelper.getLanguageIndex("ID_Emulation_PDF"));
		// A null name maps to the UNKNOWN ordinal.
		assertEquals(DocumentFormat.UNKNOWN.ordinal(), PokerHelper.getLanguageIndex(null));
		assertTrue(PokerHelper.getContainsColor(ColorMode.PKI_RGB.ordinal()));
		assertFalse(PokerHelper.getContainsColor(ColorMode.PKI_GREY.ordinal()));
		assertTrue(PokerHelper.getContainsColor("ID_Emulation_PDF", ColorMode.PKI_MONO.ordinal()));
		assertEquals(72000, PokerHelper.getLength(300, 300));
	}
}
