package us.lanrenix.gpx2map.plotter;

import java.util.ArrayList;
import java.util.List;

import us.lanrenix.gpx2map.util.Dimension;

/**
 * A shape made of a given list of pixels.
 */
public class Shape extends AbstractShape {
	private final List<Pixel> pixels;
	private final int startRow;

	/**
	 * Create a shape.
	 * 
	 * @param pixels the pixels of the shape, which may lie outside of the image
	 */
	public Shape(final List<Pixel> pixels) {
		this.pixels = pixels;

		int minY = Integer.MAX_VALUE;
		for (Pixel pixel: pixels) {
			minY = Math.min(minY, pixel.getY());
		}
		// Rows above the image are never drawn, so the start is at least 0. With no pixels it
		// stays Integer.MAX_VALUE.
		startRow = Math.max(0, minY);
	}

	@Override
	public void computePixels(final Dimension maxBounds) {
		// Row 0 exists even if every pixel is clipped.
		pixelsByRow = new ArrayList<List<Pixel>>();
		pixelsByRow.add(new ArrayList<Pixel>());

		for (Pixel pixel: pixels) {
			if (pixel.getX() < 0 || pixel.getX() >= maxBounds.getWidth() ||
					pixel.getY() < 0 || pixel.getY() >= maxBounds.getHeight()) {
				continue;
			}

			// Never negative: pixels with y below 0 were skipped, and startRow is at most any
			// remaining y.
			final int row = pixel.getY() - startRow;
			while (pixelsByRow.size() <= row) {
				pixelsByRow.add(new ArrayList<Pixel>());
			}
			pixelsByRow.get(row).add(pixel);
		}
	}

	@Override
	public int startDrawingRow() {
		return startRow;
	}
}
