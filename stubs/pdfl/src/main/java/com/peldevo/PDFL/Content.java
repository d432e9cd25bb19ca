// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: the elements that a page
// draws, written into its content stream by Page.updateContent.
package com.peldevo.PDFL;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;

public class Content {

	private final List<Element> elements = new ArrayList<>();
	private final Page page;
	private int drawn;

	Content(Page page) {
		this.page = page;
	}

	public void addElement(Element element, int index) {
		elements.add(Math.max(0, Math.min(index, elements.size())), element);
	}

	public Element getElement(int index) {
		return elements.get(index);
	}

	/**
	 * Adds another document's page as it is displayed (its /Rotate applied, its crop box's lower-left
	 * corner at the origin), drawn through the matrix; its annotations too with ALL_ANNOTATIONS.
	 */
	public void addPage(int index, Document doc, Page source, Matrix matrix, Object group,
			EnumSet<AddPageFlags> flags, Object progress) {
		try {
			PDRectangle cropBox = source.pdPage.getCropBox();
			AffineTransform display = displayTransform(cropBox, source.getRotation().degrees());
			PDFormXObject form = new LayerUtility(page.doc.pdDoc).importPageAsForm(doc.pdDoc, source.pdPage);
			form.setBBox(cropBox);
			form.setMatrix(display);
			List<PDAnnotation> annotations = flags != null && flags.contains(AddPageFlags.ALL_ANNOTATIONS)
					? source.pdPage.getAnnotations() : List.of();
			AffineTransform placed = new AffineTransform(matrix.transform);
			placed.concatenate(display);
			Rect box = Rect.of(cropBox).transform(new Matrix(placed));
			addElement(new Element() {
				@Override
				public Rect getBoundingBox() {
					return box;
				}

				@Override
				void draw(PDDocument target, PDPageContentStream stream) throws IOException {
					stream.saveGraphicsState();
					stream.transform(new org.apache.pdfbox.util.Matrix(matrix.transform));
					stream.drawForm(form);
					for (PDAnnotation annotation : annotations) {
						drawAnnotation(stream, annotation, display);
					}
					stream.restoreGraphicsState();
				}
			}, index < 0 ? elements.size() : index);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Maps a page's user space to the page as displayed, the crop box's lower-left corner at the origin. */
	private static AffineTransform displayTransform(PDRectangle cropBox, int rotation) {
		double width = cropBox.getWidth();
		double height = cropBox.getHeight();
		AffineTransform transform = rotation == 90 ? AffineTransform.getTranslateInstance(0, width)
				: rotation == 180 ? AffineTransform.getTranslateInstance(width, height)
				: rotation == 270 ? AffineTransform.getTranslateInstance(height, 0) : new AffineTransform();
		transform.rotate(Math.toRadians(-rotation));
		transform.translate(-cropBox.getLowerLeftX(), -cropBox.getLowerLeftY());
		return transform;
	}

	/** Draws an annotation's normal appearance into its rectangle, as a viewer places it. */
	private static void drawAnnotation(PDPageContentStream stream, PDAnnotation annotation, AffineTransform display)
			throws IOException {
		PDAppearanceStream appearance = annotation.getNormalAppearanceStream();
		PDRectangle rect = annotation.getRectangle();
		if (appearance == null || rect == null || appearance.getBBox() == null) {
			return;
		}
		Rectangle2D box = appearance.getBBox().transform(appearance.getMatrix()).getBounds2D();
		AffineTransform transform = new AffineTransform(display);
		transform.translate(rect.getLowerLeftX(), rect.getLowerLeftY());
		transform.scale(rect.getWidth() / box.getWidth(), rect.getHeight() / box.getHeight());
		transform.translate(-box.getX(), -box.getY());
		stream.saveGraphicsState();
		stream.transform(new org.apache.pdfbox.util.Matrix(transform));
		stream.drawForm(appearance);
		stream.restoreGraphicsState();
	}

	void draw(PDDocument target, PDPage pdPage) throws IOException {
		try (PDPageContentStream stream = new PDPageContentStream(target, pdPage, AppendMode.APPEND, true)) {
			for (; drawn < elements.size(); drawn++) {
				elements.get(drawn).draw(target, stream);
			}
		}
	}
}
