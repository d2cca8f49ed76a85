package us.lanrenix.gpx2map.plotter;

/**
 * An opaque pixel abstraction containing a position and rgb channels.
 */
public class Pixel {
	private final int x;
	private final int y;
	private final int red;
	private final int green;
	private final int blue;

	/**
	 * Create a pixel.
	 * @param x horizontal position
	 * @param y vertical position
	 * @param r red value, in the range 0-255
	 * @param g green value, in the range 0-255
	 * @param b blue value, in the range 0-255
	 */
	public Pixel(final int x, final int y, final int r, final int g, final int b) {
		this.x = x;
		this.y = y;
		this.red = r;
		this.green = g;
		this.blue = b;
	}

	/**
	 * Create a pixel with a color.
	 * 
	 * @param x horizontal position
	 * @param y vertical position
	 * @param c the color of the pixel
	 */
	public Pixel(final int x, final int y, final Color c) {
		this(x, y, c.getRed(), c.getGreen(), c.getBlue());
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}

	/**
	 * Draw this pixel over a pixel of a raster line.
	 * 
	 * @param rgbPixel the red, green and blue samples to overwrite
	 */
	public void apply(int[] rgbPixel) {
		// Only the first three samples are written. rgbPixel needs at least three, and any further
		// sample is left as is.
		rgbPixel[0] = red;
		rgbPixel[1] = green;
		rgbPixel[2] = blue;
	}

	@Override
	public int hashCode() {
		// Color is part of identity, so pixels at one position in different colors are distinct.
		// Overflow just wraps.
		return (((x * 31 + y) * 31 + red) * 31 + green) * 31 + blue;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Pixel)) {
			return false;
		}

		final Pixel pixel = (Pixel) other;
		return x == pixel.x && y == pixel.y && red == pixel.red && green == pixel.green && blue == pixel.blue;
	}

	@Override
	public String toString() {
		// Shows the position only, so equal strings need not mean equal pixels.
		return "(" + x + ", " + y + ")";
	}
}
