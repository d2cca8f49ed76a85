package us.lanrenix.gpx2map.plotter;

import java.util.Iterator;
import java.util.List;

/**
 * Iterate shape pixels group by rows, from first pixel row to last pixel row.
 */
public class AbstractShapePixelRowIterator implements Iterator<List<Pixel>> {
	private final Iterator<List<Pixel>> iterator;
	private final int zOrdering;
	
	/**
	 * Construct a pixel row iterator, wrapping an iterator over the pixels in each
	 * row.
	 * 
	 * @param iterator the pixel generating iterator
	 * @param zOrdering the z-order of this pixel row
	 */
	AbstractShapePixelRowIterator(final Iterator<List<Pixel>> iterator, final int zOrdering) {
		this.iterator = iterator;
		// z is fixed for the life of the iterator.
		this.zOrdering = zOrdering;
	}
	
	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}

	@Override
	public List<Pixel> next() {
		return iterator.next();
	}

	@Override
	public void remove() {
		// Removes the row from the shape's own pixelsByRow list.
		iterator.remove();
	}
	
	/**
	 * Get the z-ordering of the shape this iterator iterates over.
	 * 
	 * @return the z-ordering of this shape (i.e. which other shapes it should be
	 *  drawn over or under
	 */
	public int getZOrdering() {
		return zOrdering;
	}
}
