// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: each operation returns a
// new matrix, composed as java.awt.geom.AffineTransform composes (the operation named last applies
// to a point first).
package com.peldevo.PDFL;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

public class Matrix {

	final AffineTransform transform;

	public Matrix() {
		this(new AffineTransform());
	}

	Matrix(AffineTransform transform) {
		this.transform = transform;
	}

	public Matrix scale(double sx, double sy) {
		return then(AffineTransform.getScaleInstance(sx, sy));
	}

	public Matrix rotate(double degrees) {
		return then(AffineTransform.getRotateInstance(Math.toRadians(degrees)));
	}

	public Matrix translate(double tx, double ty) {
		return then(AffineTransform.getTranslateInstance(tx, ty));
	}

	public Matrix invert() {
		try {
			return new Matrix(transform.createInverse());
		} catch (NoninvertibleTransformException e) {
			throw new RuntimeException(e);
		}
	}

	public void delete() {
	}

	private Matrix then(AffineTransform operation) {
		AffineTransform result = new AffineTransform(transform);
		result.concatenate(operation);
		return new Matrix(result);
	}
}
