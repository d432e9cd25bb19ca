/*
 * Runs the peldevo REST endpoints through MockMvc against PDFs and a TIFF that the tests write,
 * then checks the printed output page by page. submit posts a /submitFile job whose printer is
 * named after the test folder. It then loads the PDF that the stub library's Document.print leaves
 * in a folder of that name under java.io.tmpdir. The tests cover scaling of a rotated page,
 * centred clipping, one page per raster image, and how /isPreprocessable answers by a file's
 * permissions. The dir and mockMvc fields and the input helpers addPage, fill, save,
 * newOnePageDocument and encrypted come from PdfServiceTest.
 */
package com.generic.oce.services.peldevo.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class SubmitPdfToTPrinterHandlerControllerTest extends PdfServiceTest {

	/** Submits the file to a printer named after the test folder and reads back what it printed. */
	private PDDocument submit(String filePath, String instructions, int copyCount, boolean raster) throws Exception {
		// The same name also picks the folder under java.io.tmpdir that the printed job is read
		// back from below.
		String printer = dir.getFileName().toString();
		// instructions is spliced in as raw JSON, so callers pass a complete object literal;
		// copyCount and raster go in as a JSON number and boolean.
		String body = "{\"submissionSessionId\":\"s1\",\"printerDriverName\":\"" + printer + "\",\"filePath\":\""
				+ filePath + "\",\"preProcessingInstructions\":" + instructions + ",\"iPFJobName\":\"job\",\"copyCount\":"
				+ copyCount + ",\"raster\":" + raster + ",\"overprint\":false}";
		// The service must answer HTTP 200 with the body true; any other answer fails the test
		// before any output file is looked for.
		mockMvc.perform(post("/submitFile").contentType(MediaType.APPLICATION_JSON).content(body))
				.andExpect(status().isOk()).andExpect(content().string("true"));
		// job.pdf follows the iPFJobName "job" sent in the body, just as the stub's Document.print
		// names its file after the job.
		File printed = new File(new File(System.getProperty("java.io.tmpdir"), printer), "job.pdf");
		PDDocument doc = Loader.loadPDF(printed);
		// The file is removed once loaded, so a job left by one call is not read by a later one;
		// the returned document stays open and the caller must close it.
		printed.delete();
		return doc;
	}

	/**
	 * Compares the four corners one by one within 0.01 point, since box coordinates are floats and
	 * can carry rounding from transforms.
	 */
	private static void assertBox(PDRectangle expected, PDRectangle actual) {
		assertEquals(expected.getLowerLeftX(), actual.getLowerLeftX(), 0.01);
		assertEquals(expected.getLowerLeftY(), actual.getLowerLeftY(), 0.01);
		assertEquals(expected.getUpperRightX(), actual.getUpperRightX(), 0.01);
		assertEquals(expected.getUpperRightY(), actual.getUpperRightY(), 0.01);
	}

	@Test
	void submitScalesEachPageAsDisplayed() throws Exception {
		PDDocument doc = new PDDocument();
		fill(doc, addPage(doc, 200, 100, 90), 0, 0, 20, 20);
		String input = save(doc, "scale.pdf");

		try (PDDocument printed = submit(input, "{\"tiltedOrientation\":false,\"preprocessable\":true,"
				+ "\"pdfTransformNeeded\":true,\"scaleRatio\":2,\"cropboxMaxWidthMm\":10000,\"cropboxMaxLengthMm\":10000}", 2,
				false)) {
			// copyCount 2 turns the one-page input into two pages, and index 1 is the second copy.
			assertEquals(2, printed.getNumberOfPages());
			PDPage page = printed.getPage(1);
			assertEquals(0, page.getRotation());
			// A 200 by 100 page turned 90 degrees shows as 100 by 200, and scaleRatio 2 doubles
			// that to 200 by 400. /Rotate is 0 because the turn is now part of the drawing.
			assertBox(new PDRectangle(200, 400), page.getMediaBox());
			assertBox(new PDRectangle(200, 400), page.getCropBox());
			// drawn as displayed: the page's lower-left corner, turned clockwise, is at the top left
			BufferedImage image = new PDFRenderer(printed).renderImage(1);
			// renderImage at its default scale gives one pixel per point, so the image is 200 by
			// 400. The 20-point square filled at the origin, doubled, covers the top-left 40 by 40
			// pixels. So (20,20) is black and (20,380), near the bottom left, is white; the mask
			// drops the alpha byte.
			assertEquals(0x000000, image.getRGB(20, 20) & 0xffffff);
			assertEquals(0xffffff, image.getRGB(20, 380) & 0xffffff);
		}
	}

	@Test
	void submitClipsToCentredBoundaries() throws Exception {
		PDDocument doc = new PDDocument();
		addPage(doc, 200, 100, 0);
		String input = save(doc, "clip.pdf");

		// 254 tenths of mm are one inch, 72 PDF units
		try (PDDocument printed = submit(input, "{\"tiltedOrientation\":false,\"preprocessable\":true,"
				+ "\"clippingNeeded\":true,\"centered\":true,\"cropboxMaxWidthMm\":254,\"cropboxMaxLengthMm\":254}", 1,
				false)) {
			assertBox(new PDRectangle(200, 100), printed.getPage(0).getMediaBox());
			// Centring gives (200 − 72) / 2 = 64 and (100 − 72) / 2 = 14, so the crop box starts
			// at (64, 14) and is 72 by 72, while the media box keeps the whole page.
			assertBox(new PDRectangle(64, 14, 72, 72), printed.getPage(0).getCropBox());
		}
	}

	@Test
	void submitPrintsOnePagePerImage() throws Exception {
		File tiff = dir.resolve("scan.tif").toFile();
		// next() throws if no TIFF writer is registered; Java's ImageIO includes one from Java 9
		// on.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream output = ImageIO.createImageOutputStream(tiff)) {
			writer.setOutput(output);
			// A write sequence puts both images into one file as two frames, which the service
			// must turn into two pages.
			writer.prepareWriteSequence(null);
			writer.writeToSequence(new IIOImage(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), null, null), null);
			writer.writeToSequence(new IIOImage(new BufferedImage(40, 50, BufferedImage.TYPE_INT_RGB), null, null), null);
			writer.endWriteSequence();
		}

		// raster is true and no transform or clipping is asked for; each frame becomes a page at
		// one point per pixel, so the boxes equal the frame sizes.
		try (PDDocument printed = submit(tiff.getPath(), "{\"tiltedOrientation\":false,\"preprocessable\":true}", 1, true)) {
			assertEquals(2, printed.getNumberOfPages());
			assertBox(new PDRectangle(30, 20), printed.getPage(0).getMediaBox());
			assertBox(new PDRectangle(40, 50), printed.getPage(1).getMediaBox());
		}
	}

	@Test
	void isPreprocessableFollowsPermissions() throws Exception {
		// Denies both modifying and content extraction, which must make the encrypted file answer
		// false.
		AccessPermission restricted = new AccessPermission();
		restricted.setCanModify(false);
		restricted.setCanExtractContent(false);
		String plain = save(newOnePageDocument(), "plain.pdf");

		// Only the body is checked here: the plain file must answer true.
		mockMvc.perform(get("/isPreprocessable").param("pdfFilePath", plain)).andExpect(content().string("true"));
		mockMvc.perform(get("/isPreprocessable").param("pdfFilePath", encrypted("restricted.pdf", restricted)))
				.andExpect(content().string("false"));
	}
}
