package us.lanrenix.gpx2map.plotter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import us.lanrenix.gpx2map.coord.LatLon;
import us.lanrenix.gpx2map.data.WayPoint;
import us.lanrenix.gpx2map.image.netpbm.NetpbmImage;
import us.lanrenix.gpx2map.image.netpbm.NetpbmImageFactory;
import us.lanrenix.gpx2map.image.netpbm.WritablePpmImage;
import us.lanrenix.gpx2map.source.MapSource;
import us.lanrenix.gpx2map.util.Dimension;
import us.lanrenix.gpx2map.util.Point;
import us.lanrenix.gpx2map.util.ProgressMeter;
import us.lanrenix.gpx2map.util.Rectangle;

/**
 * A basic plotter class.
 * 
 * It is not expected that this class will be extended directly by plotter
 * implementors, but it provides base functions for several kinds of plotters.
 */
abstract class AbstractPlotter {

	/** The thickness (in pixels) of a line */
	private static final int LINE_THICKNESS = 3;
	
	/** Specifies the Z-order of completed shapes from top to bottom */
	private static final Comparator<AbstractShapePixelRowIterator> Z_COMPARATOR = new Comparator<AbstractShapePixelRowIterator>() {
		// Subtraction cannot overflow here because applyZOrdering renumbers every z to 0..n-1
		// before execute sorts.
		@Override
		public int compare(AbstractShapePixelRowIterator i1,
				AbstractShapePixelRowIterator i2) {
			// Higher Z-indexes are displayed on top; negate the natural
			// numeric ordering to sort top to bottom.
			return i2.getZOrdering() - i1.getZOrdering();
		}
	};
	
	private final File netpbmFile;
	private final MapSource mapSource;
	private List<AbstractShape> shapes = new ArrayList<AbstractShape>();
	private Rectangle cropTo;
	
	/**
	 * Construct a basic plotter.
	 * 
	 * @param netpbmFile a file in PPM (Netpbm) format to use as the base of the output image
	 * @param mapSource a MapSource object that relates geographic coordinates to the
	 *  <code>netpbmFile</code>
	 */
	protected AbstractPlotter(final File netpbmFile, final MapSource mapSource) {
		this.netpbmFile = netpbmFile;
		this.mapSource = mapSource;
		cropTo = null;
	}

	/**
	 * Limit the size of the output image.
	 * 
	 * @param cropTo the sub-rectangle of the overall map to create an
	 *  image for
	 */
	public void setCropping(final Rectangle cropTo) {
		// The crop rectangle must lie inside the map source image size.
		if (!cropTo.within(mapSource.getImageSize())) {
			throw new IllegalArgumentException("Invalid cropping rectangle");
		}
		
		this.cropTo = cropTo;
	}
	
	/**
	 * Apply the plotting implementation's drawing shapes to the base image to
	 * produce the final image.  Note that multiple execute() calls will apply
	 * all previous execute calls.
	 * 
	 * @param meter a progress meter for tracking completion
	 * @throws IOException on errors reading or writing a temporary file required
	 *  for this process.
	 */
	public void execute(final ProgressMeter meter) throws IOException {
		// With no shapes the file is left untouched, and the meter still reports completion with a
		// count of 1.
		if (shapes.size() == 0) {
			// nothing to do, we lie.
			meter.setCount(1);
			meter.updateProgress(1);
			return;
		}
		
		// Must run before getPixelRowIterator, which copies each shape's z at creation.
		applyZOrdering();
		
		// Output goes to a sibling file, and the original is replaced only after every row has
		// been written.
		final File tempFile = new File(netpbmFile.getCanonicalPath() + ".tmp");
		
		final NetpbmImage inputImage = NetpbmImageFactory.instance.loadImage(netpbmFile);
		final int inputWidth = inputImage.getWidth();
		final int inputHeight = inputImage.getHeight();
		final int maxVal = inputImage.getMaxVal();
		
		int outputWidth = inputWidth;
		int outputHeight = inputHeight;
		int cropXOffset = 0;
		int cropYOffset = 0;
		if (cropTo != null) {
			outputWidth = cropTo.getWidth();
			outputHeight = cropTo.getHeight();
			cropXOffset = cropTo.getUpperLeftPoint().getX();
			cropYOffset = cropTo.getUpperLeftPoint().getY();
		}

		// The output keeps the input's maxVal and is written uncompressed.
		final WritablePpmImage outputImage = new WritablePpmImage(tempFile, outputWidth,
				outputHeight, maxVal, false);
		
		meter.reset();
		// The count is the output height, so only rows inside the crop advance the meter.
		meter.setCount(outputHeight);
		
		final Dimension dimension = new Dimension(inputWidth, inputHeight);
		
		// sort shapes by first drawing row
		Collections.sort(shapes, new Comparator<AbstractShape>() {
			@Override
			public int compare(AbstractShape o1, AbstractShape o2) {
				return o1.startDrawingRow() - o2.startDrawingRow();
			}
		});
		
		// we will incrementally instantiate pixels of shapes as we read rasters
		final Iterator<AbstractShape> shapesIter = shapes.iterator();
		// The early return guarantees at least one shape. Pixels are computed lazily, only when a
		// shape becomes next.
		AbstractShape nextShape = shapesIter.next();
		nextShape.computePixels(dimension);
		
		final ArrayList<AbstractShapePixelRowIterator> activeShapes = new ArrayList<AbstractShapePixelRowIterator>();
		for (int y = 0; y < inputHeight; y++) {
			int rasterLine[][] = inputImage.getNextRasterLine();
			
			// use the raster line to create the current active shapes
			while ((nextShape != null) && (nextShape.startDrawingRow() == y)) {
				activeShapes.add(nextShape.getPixelRowIterator());
				if (shapesIter.hasNext()) {
					nextShape = shapesIter.next();
					nextShape.computePixels(dimension);
				} else {
					nextShape = null;
				}
			}
			
			final ArrayList<AbstractShapePixelRowIterator> orderedPixelRowIters = new ArrayList<AbstractShapePixelRowIterator>();
			
			// clean up spent iterators (and collect current rows)
			Iterator<AbstractShapePixelRowIterator> activeShapesIter = activeShapes.iterator();
			while (activeShapesIter.hasNext()) {
				final AbstractShapePixelRowIterator shapePixelsIter = activeShapesIter.next();
				// Each active iterator gives one row per y, so a shape's rows must be consecutive
				// from its start row; spent iterators are dropped.
				if (!shapePixelsIter.hasNext()) {
					activeShapesIter.remove();
					continue;
				}
				
				orderedPixelRowIters.add(shapePixelsIter);
			}
			
			// sort shapes by z order
			Collections.sort(orderedPixelRowIters, Z_COMPARATOR);

			// now that we have the pixels which fall on this particular row for each shape,
			// we can fill them all in
			Iterator<AbstractShapePixelRowIterator> orderedPixelRowsIterIter = orderedPixelRowIters.iterator();
			while (orderedPixelRowsIterIter.hasNext()) {
				final AbstractShapePixelRowIterator shapePixelsIter = orderedPixelRowsIterIter.next();
				List<Pixel> rowPixels = shapePixelsIter.next();
				for (Pixel pixel: rowPixels) {
					assert (pixel.getY() == y);
					int x = pixel.getX();
					// Applied in place on the raster line before it is written out.
					pixel.apply(rasterLine[x]);
				}
			}
			
			// Rows outside the crop are still read and drawn on but not written.
			if ((y >= cropYOffset) && (y < (cropYOffset + outputHeight))) {
				outputImage.writeRaster(rasterLine, cropXOffset);
				// Example: crop y offset 100 and y = 100 report progress 1.
				meter.updateProgress(y + 1 - cropYOffset);
			}
		}
		
		// The output must be closed before the rename so all bytes reach the temp file.
		outputImage.close();
		inputImage.close();
		
		// The result of delete is ignored; a failed rename throws.
		netpbmFile.delete();
		if (!tempFile.renameTo(netpbmFile)) {
			throw new IOException("Could not rename " + tempFile + " to " + netpbmFile);
		}
	}
	
	/**
	 * Without cropping this returns the full map image rectangle.
	 */
	protected Rectangle getCroppingRectangle() {
		if (cropTo != null) {
			return cropTo;
		}
		
		final Dimension imageSize = mapSource.getImageSize();
		return new Rectangle(0, 0, imageSize.getWidth(), imageSize.getHeight());
	}
	
	/**
	 * Convert a geographic location to a pixel using this plotters map source
	 * 
	 * @param location a geographic latitude/longitude
	 * @return a two-dimensional point (x, y) which corresponds to the supplied
	 *  location.
	 */
	protected Point mapLocationToPixel(final LatLon location) {
		return mapSource.mapLocationToPixel(location);
	}
	
	/**
	 * Add a shape to the image.
	 * 
	 * @param shape a shape to add to the image
	 */
	protected void addShape(final AbstractShape shape) {
		shapes.add(shape);
	}
	
	/**
	 * Helper to add a line to the image.
	 * 
	 * @param start the first point of the line
	 * @param end the second point of the line
	 * @param color the color of the line
	 * @param minLength the minimum length (in pixels) of the line to draw.  This is used to
	 *  prevent adding lines for very short segments. 
	 * @param initialZOrdering the z-order from bottom to top (e.g. 0 under 1) to draw the line at
	 */
	protected void addLine(final WayPoint start, final WayPoint end, final Color color, final double minLength, final int initialZOrdering) {
		
		Point startPoint = mapLocationToPixel(start.getLocation());
		Point endPoint = mapLocationToPixel(end.getLocation());
		
		// Segments with either end unmapped are skipped.
		if ((startPoint == null) || (endPoint == null)) {
			return;
		}
		
		// Segments shorter than minLength pixels are dropped.
		if (startPoint.distanceTo(endPoint) < minLength) {
			return;
		}
		
		Line line = new Line(startPoint, endPoint, color, LINE_THICKNESS);
		line.setZOrdering(initialZOrdering);
		shapes.add(line);
	}
	
	/**
	 * Ensure that the z-order of all of the added shapes starts at 0 and increments by 1 (keeping the same sequence
	 * of z-orderings, but eliminating gaps).
	 */
	private void applyZOrdering() {
		// The TreeMap iterates z values in ascending order.
		Map<Integer, List<AbstractShape>> zOrdering = new TreeMap<Integer, List<AbstractShape>>();
		
		for (AbstractShape shape: shapes) {
			int z = shape.getZOrdering();
			if (!zOrdering.containsKey(z)) {
				zOrdering.put(z, new ArrayList<AbstractShape>());
			}
			zOrdering.get(z).add(shape);
		}
		
		int zCount = 0;
		for (Integer z: zOrdering.keySet()) {
			List<AbstractShape> zShapes = zOrdering.get(z);
			for (AbstractShape shape: zShapes) {
				// Equal z values become distinct, in insertion order. Example: z {5, 5, 9} becomes
				// 0, 1, 2.
				shape.setZOrdering(zCount++);
			}
		}
	}
}
