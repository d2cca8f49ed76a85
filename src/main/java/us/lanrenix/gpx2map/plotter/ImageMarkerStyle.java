package us.lanrenix.gpx2map.plotter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import us.lanrenix.gpx2map.image.CompositeImageFactory;
import us.lanrenix.gpx2map.image.Image;
import us.lanrenix.gpx2map.util.Point;

/**
 * A marker style that draws an image (PPM, PAM, GIF, PNG or JPEG) centred on
 * the point, respecting its alpha channel.
 */
public class ImageMarkerStyle implements MarkerStyle {
	private final String name;
	/**
	 * Indexed [row][column][sample]. It is read in full so the image file can be closed at once.
	 */
	private final int[][][] raster;
	private final boolean hasAlphaChannel;

	/**
	 * Load the marker image.
	 * 
	 * @param imageFile the image file
	 * @throws IOException if the image cannot be read
	 */
	public ImageMarkerStyle(final File imageFile) throws IOException {
		final Image image = CompositeImageFactory.instance.loadImage(imageFile);
		name = "file:" + imageFile.getPath();
		raster = image.getRaster();
		hasAlphaChannel = image.hasAlphaChannel();
		image.close();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean hasConstantDimensions() {
		return true;
	}

	@Override
	public int getWidth() {
		// Taken from the first row, so the raster must have at least one row and all rows must be
		// equally long.
		return raster[0].length;
	}

	@Override
	public int getHeight() {
		return raster.length;
	}

	/**
	 * Create the image's shape, centred on <code>centre</code>; the radius and
	 * color are ignored.
	 */
	@Override
	public AbstractShape getShape(final Point centre, final int radius, final Color color) {
		// Integer halves: a width of 4 spans from centre - 2 to centre + 1.
		final int left = centre.getX() - getWidth() / 2;
		final int top = centre.getY() - getHeight() / 2;

		final List<Pixel> pixels = new ArrayList<Pixel>();
		for (int y = 0; y < getHeight(); y++) {
			for (int x = 0; x < getWidth(); x++) {
				final int[] sample = raster[y][x];
				// grayscale images have one sample (and alpha) per pixel
				final boolean gray = sample.length < 3;
				// The alpha sample is the last one. Without alpha, every pixel is opaque.
				final int alpha = hasAlphaChannel ? sample[sample.length - 1] : 255;
				// Fully transparent pixels are dropped, leaving the map untouched there.
				if (alpha != 0) {
					pixels.add(new AlphaPixel(left + x, top + y, sample[0], sample[gray ? 0 : 1],
							sample[gray ? 0 : 2], alpha));
				}
			}
		}

		return new Shape(pixels);
	}
}
