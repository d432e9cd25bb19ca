// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: a page of a Document,
// drawn with PDFBox's renderer.
package com.peldevo.PDFL;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.PageDrawer;
import org.apache.pdfbox.rendering.PageDrawerParameters;

public class Page {

	final Document doc;
	final PDPage pdPage;
	private Content content;

	public Page(Document doc, int index) {
		this(doc, doc.pdDoc.getPage(index));
	}

	Page(Document doc, PDPage pdPage) {
		this.doc = doc;
		this.pdPage = pdPage;
	}

	public Rect getCropBox() {
		return Rect.of(pdPage.getCropBox());
	}

	public void setCropBox(Rect cropBox) {
		pdPage.setCropBox(cropBox.toPDRectangle());
	}

	public Rect getMediaBox() {
		return Rect.of(pdPage.getMediaBox());
	}

	public void setMediaBox(Rect mediaBox) {
		pdPage.setMediaBox(mediaBox.toPDRectangle());
	}

	public PageRotation getRotation() {
		return PageRotation.of(pdPage.getRotation());
	}

	public PDFDict getPDFDict() {
		return new PDFDict(pdPage.getCOSObject());
	}

	public Content getContent() {
		if (content == null) {
			content = new Content(this);
		}
		return content;
	}

	public void updateContent() {
		try {
			getContent().draw(doc.pdDoc, pdPage);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Draws the page's user space through the params' matrix, and nothing else, into an RGB image of
	 * the dest rect's size on white. The cancel proc is asked before each content operator.
	 *
	 * @return the image's pixels, 3 bytes (red, green, blue) a pixel, row by row
	 */
	public byte[] drawContents(DrawParams params) {
		int width = (int) params.destRect.getWidth();
		int height = (int) params.destRect.getHeight();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setBackground(Color.WHITE);
		graphics.clearRect(0, 0, width, height);
		PDFRenderer renderer = new PDFRenderer(doc.pdDoc) {
			@Override
			protected PageDrawer createPageDrawer(PageDrawerParameters parameters) throws IOException {
				return new PageDrawer(parameters) {
					@Override
					public void drawPage(Graphics2D g, PDRectangle pageSize) throws IOException {
						// drawPage flips the page and moves the crop box to the origin, and the renderer
						// has applied /Rotate: set what leaves the params' matrix alone in force.
						AffineTransform transform = new AffineTransform(params.matrix.transform);
						transform.translate(pageSize.getLowerLeftX(), pageSize.getLowerLeftY() + pageSize.getHeight());
						transform.scale(1, -1);
						g.setTransform(transform);
						super.drawPage(g, pageSize);
					}

					@Override
					protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
						if (params.cancelProc != null && params.cancelProc.Call()) {
							throw new RuntimeException("Drawing cancelled");
						}
						super.processOperator(operator, operands);
					}
				};
			}
		};
		try {
			renderer.renderPageToGraphics(doc.pdDoc.getPages().indexOf(pdPage), graphics);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			graphics.dispose();
		}
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		byte[] raw = new byte[pixels.length * 3];
		for (int i = 0; i < pixels.length; i++) {
			raw[3 * i] = (byte) (pixels[i] >> 16);
			raw[3 * i + 1] = (byte) (pixels[i] >> 8);
			raw[3 * i + 2] = (byte) pixels[i];
		}
		return raw;
	}

	public void delete() {
	}
}
