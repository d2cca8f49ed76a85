package us.lanrenix.gpx2map.plotter;

import java.util.ArrayList;
import java.util.List;

import us.lanrenix.gpx2map.util.Dimension;

/**
 * The base class for all shapes which can be drawn on the image.
 */
public abstract class AbstractShape {
	/** Pixels (of any transparency) making up the shape */
	protected List<List<Pixel>> pixelsByRow;
	/**
	 * Defaults to 0 until setZOrdering is called.
	 */
	protected int zOrdering;
	
	/**
	 * Create an empty, non-drawn, default shape.
	 */
	protected AbstractShape() {
		// Filled by computePixels. AbstractPlotter consumes one list per row, starting at
		// startDrawingRow().
		pixelsByRow = new ArrayList<List<Pixel>>();
		zOrdering = 0;
	}
	
	/**
	 * Produce a list of individual pixels by row which comprise this shape.
	 * The supplied dimensions are those of the base image to ensure that the shape
	 * is only drawn in valid locations.
	 * 
	 * @param maxBounds the width (maxBounds.width) and height (maxBounds.height) of
	 * the space in which to create pixels
	 */
	public abstract void computePixels(Dimension maxBounds);
	
	/**
	 * @return the first row (y) containing drawn pixels when this shape is drawn
	 */
	public abstract int startDrawingRow();
	
	/**
	 * @return an iterator over pixels by row
	 */
	public final AbstractShapePixelRowIterator getPixelRowIterator() {
		// computePixels must have produced at least one row first. The z value is copied now, so
		// later setZOrdering calls do not affect this iterator.
		assert(pixelsByRow != null);
		assert(pixelsByRow.size() >= 1);
		
		return new AbstractShapePixelRowIterator(pixelsByRow.iterator(), zOrdering);
	}
	
	/**
	 * Set the z-order (z index) this shape should be drawn on, the lowest value being drawn first (i.e.,
	 * a z-order of 1 will be drawn on top of a z-order of 0).  The default z order is 0.
	 * 
	 * @param zOrdering an integral value >= 0
	 */
	public void setZOrdering(final int zOrdering) {
		this.zOrdering = zOrdering;
	}
	
	public int getZOrdering() {
		return zOrdering;
	}
}
