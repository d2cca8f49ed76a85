package us.lanrenix.gpx2map.plotter;

/**
 * A pixel abstraction containing rgb and alpha channels.
 */
public class AlphaPixel extends Pixel {
	private final int alpha;
	
	/**
	 * Create an alpha pixel.
	 * @param x horizontal position
	 * @param y vertical position
	 * @param r red value, in the range 0-255
	 * @param g green value, in the range 0-255
	 * @param b blue value, in the range 0-255
	 * @param alpha alpha value, in the range 0-255
	 */
	public AlphaPixel(final int x, final int y, final int r, final int g, final int b, final int alpha) {
		super(x, y, r, g, b);
		this.alpha = alpha;
	}
	
	/**
	 * Create an alpha pixel, with a color and alpha value.
	 * 
	 * @param x horizontal position
	 * @param y vertical position
	 * @param c colored channels.  The alpha channel within "c" is ignored.
	 * @param alpha value in range 0-255, overrides the alpha channel of "c"
	 */
	public AlphaPixel(final int x, final int y, final Color c, int alpha) {
		super(x, y, c);
		this.alpha = alpha;
	}
	
	/**
	 * Get the alpha transparency of this pixel.
	 * 
	 * @return an integer in the range 0 to 255
	 */
	public int getAlpha() {
		return alpha;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see us.lanrenix.gpx2map.plotter.Pixel#hashCode()
	 */
	@Override
	public int hashCode() {
		// Equal AlphaPixels have equal alpha, so the hash contract holds.
		return super.hashCode() ^ alpha;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see us.lanrenix.gpx2map.plotter.Pixel#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		if (super.equals(other)) {
			// True only when other is also an AlphaPixel with the same alpha.
			if (other instanceof AlphaPixel) {
				return alpha == ((AlphaPixel) other).alpha;
			}
		}
		
		return false;
	}
	
	/* (non-Javadoc)
	 * @see us.lanrenix.gpx2map.plotter.Pixel#toString()
	 */
	@Override
	public String toString() {
		return super.toString() + '[' + getRed() + ',' + getGreen() + ',' + getBlue() + ',' + getAlpha() + ']';
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see us.lanrenix.gpx2map.plotter.Pixel#apply(int[])
	 */
	@Override
	public void apply(int[] rgbPixel) {
		// Alpha 0 leaves the base pixel unchanged.
		if (alpha == 0) {
			// nothing to do
			return;
		}
		
		// Alpha 255 fully replaces the base pixel with this colour.
		if (alpha == 0xff) {
			// faster to just draw the pixel
			super.apply(rgbPixel);
			return;
		}
		
		// Linear blend. Example: alpha 128 with red 255 over 0 gives 128/255 * 255 = 128.0, which
		// rounds to 128.
		final double ratio = ((double) alpha) / 255.0;
		final double invRatio = 1.0 - ratio;
		
		rgbPixel[0] = (int) Math.round(ratio * getRed() + invRatio * rgbPixel[0]);
		rgbPixel[1] = (int) Math.round(ratio * getGreen() + invRatio * rgbPixel[1]);
		rgbPixel[2] = (int) Math.round(ratio * getBlue() + invRatio * rgbPixel[2]);
	}
}
