// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: an RGB image, saved with
// Java's ImageIO and drawn on a page 1 pixel to 1 point.
package com.peldevo.PDFL;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;

public class Image extends Element {

	private final BufferedImage image;

	Image(BufferedImage image) {
		this.image = image;
	}

	/** @param data the pixels, 3 bytes (red, green, blue) a pixel, row by row */
	public Image(byte[] data, int width, int height, ColorSpace colorSpace) {
		this(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB));
		for (int i = 0; i < width * height; i++) {
			int rgb = (data[3 * i] & 0xff) << 16 | (data[3 * i + 1] & 0xff) << 8 | data[3 * i + 2] & 0xff;
			image.setRGB(i % width, i / width, rgb);
		}
	}

	/** Writes the image; ImageIO's TIFF writer compresses nothing unless asked. */
	public void save(String path, ImageType type, ImageSaveParams params) {
		try {
			if (!ImageIO.write(image, type.name().toLowerCase(), new File(path))) {
				throw new RuntimeException("No writer for " + type);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Rect getBoundingBox() {
		return new Rect(0, 0, image.getWidth(), image.getHeight());
	}

	@Override
	void draw(PDDocument target, PDPageContentStream stream) throws IOException {
		stream.drawImage(LosslessFactory.createFromImage(target, image), 0, 0, image.getWidth(), image.getHeight());
	}

	public void delete() {
	}
}
