// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: every image of a raster
// file (PNG, TIFF, JPEG), read with Java's ImageIO.
package com.peldevo.PDFL;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageCollection {

	private final List<Image> images = new ArrayList<>();

	public ImageCollection(String path, Document doc) {
		try (ImageInputStream input = ImageIO.createImageInputStream(new File(path))) {
			ImageReader reader = ImageIO.getImageReaders(input).next();
			reader.setInput(input);
			for (int i = 0; i < reader.getNumImages(true); i++) {
				images.add(new Image(reader.read(i)));
			}
			reader.dispose();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int getCount() {
		return images.size();
	}

	public Image getImage(int index) {
		return images.get(index);
	}

	public void delete() {
		images.clear();
	}
}
