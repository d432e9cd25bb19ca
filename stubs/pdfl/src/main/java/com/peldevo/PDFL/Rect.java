// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: a rectangle in PDF units.
package com.peldevo.PDFL;

import java.awt.geom.Rectangle2D;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class Rect {

	private final double left;
	private final double bottom;
	private final double right;
	private final double top;

	public Rect(double left, double bottom, double right, double top) {
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.top = top;
	}

	static Rect of(PDRectangle box) {
		return new Rect(box.getLowerLeftX(), box.getLowerLeftY(), box.getUpperRightX(), box.getUpperRightY());
	}

	PDRectangle toPDRectangle() {
		return new PDRectangle((float) left, (float) bottom, (float) getWidth(), (float) getHeight());
	}

	public double getLeft() {
		return left;
	}

	public double getBottom() {
		return bottom;
	}

	public double getRight() {
		return right;
	}

	public double getTop() {
		return top;
	}

	public double getLLx() {
		return left;
	}

	public double getLLy() {
		return bottom;
	}

	public double getURx() {
		return right;
	}

	public double getURy() {
		return top;
	}

	public double getWidth() {
		return right - left;
	}

	public double getHeight() {
		return top - bottom;
	}

	/** @return the bounding box of this rectangle's corners transformed by the matrix */
	public Rect transform(Matrix matrix) {
		Rectangle2D box = matrix.transform.createTransformedShape(
				new Rectangle2D.Double(left, bottom, getWidth(), getHeight())).getBounds2D();
		return new Rect(box.getMinX(), box.getMinY(), box.getMaxX(), box.getMaxY());
	}
}
