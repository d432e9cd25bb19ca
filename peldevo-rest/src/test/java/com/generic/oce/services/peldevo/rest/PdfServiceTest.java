/*
 * Shared base for the controller tests: it injects MockMvc and gives each test its own temporary
 * folder. The licence is granted before each test and taken away after it, so a test that
 * withdraws it cannot affect the others. The helpers build PDFs in PDF units with a page rotation,
 * add filled rectangles, and save to the temporary folder.
 */
package com.generic.oce.services.peldevo.rest;

import com.peldevo.PDFL.Library;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Runs the PDF service's controllers through MockMvc, behind the licence check that the tests grant,
 * on PDFs that the tests make with PDFBox.
 */
@SpringBootTest
@AutoConfigureMockMvc
abstract class PdfServiceTest {

	@Autowired
	MockMvc mockMvc;

	@TempDir
	Path dir;

	@BeforeEach
	void grantLicence() {
		Library.setLicensedForTests(true);
	}

	@AfterEach
	void takeBackLicence() {
		Library.setLicensedForTests(false);
	}

	static PDPage addPage(PDDocument doc, float width, float height, int rotation) {
		PDPage page = new PDPage(new PDRectangle(width, height));
		page.setRotation(rotation);
		doc.addPage(page);
		return page;
	}

	static PDDocument newOnePageDocument() {
		PDDocument doc = new PDDocument();
		addPage(doc, 100, 100, 0);
		return doc;
	}

	static void fill(PDDocument doc, PDPage page, float x, float y, float width, float height) throws IOException {
		// APPEND mode keeps the earlier content, so several fills stack on one page. Nothing sets
		// a colour, so the fill uses PDF's default black, which the rasterize test reads as
		// 0x000000.
		try (PDPageContentStream stream = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, false)) {
			stream.addRect(x, y, width, height);
			stream.fill();
		}
	}

	String save(PDDocument doc, String name) throws IOException {
		String path = dir.resolve(name).toString();
		doc.save(path);
		// The document is closed here, so callers must not use it after saving.
		doc.close();
		return path;
	}

	/** @return a one-page PDF whose owner password is "owner", opened with no password with these permissions */
	String encrypted(String name, AccessPermission permission) throws IOException {
		PDDocument doc = newOnePageDocument();
		doc.protect(new StandardProtectionPolicy("owner", "", permission));
		return save(doc, name);
	}
}
