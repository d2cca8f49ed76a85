package us.lanrenix.gpx2map.plotter;

import java.util.ArrayList;
import java.util.List;

import us.lanrenix.gpx2map.util.Point;

/**
 * A straight line of a given thickness between two points.
 */
public class Line extends Shape {
	/**
	 * Create a line.
	 * 
	 * @param start the first point of the line
	 * @param end the second point of the line
	 * @param color the color of the line
	 * @param thickness the thickness of the line, in pixels
	 */
	public Line(final Point start, final Point end, final Color color, final int thickness) {
		super(computeLinePixels(start, end, color, thickness));
	}

	/**
	 * Step along the longer axis of the line, one pixel at a time, and spread
	 * the thickness across the shorter axis.
	 */
	private static List<Pixel> computeLinePixels(final Point start, final Point end, final Color color, final int thickness) {
		final int dx = end.getX() - start.getX();
		final int dy = end.getY() - start.getY();
		// One point per step along the longer axis, so the line has no gaps. Zero steps draws a
		// single point.
		final int steps = Math.max(Math.abs(dx), Math.abs(dy));
		final boolean horizontal = Math.abs(dx) >= Math.abs(dy);
		// Centres the thickness: 3 gives offsets -1..1 and 4 gives -2..1; 0 draws nothing.
		final int first = -thickness / 2;

		final List<Pixel> pixels = new ArrayList<Pixel>();
		for (int i = 0; i <= steps; i++) {
			final double t = (steps == 0) ? 0.0 : ((double) i) / steps;
			// For example, from (0,0) to (4,2), y runs 0, 1, 1, 2, 2, because Math.round rounds
			// halves up.
			final int x = start.getX() + (int) Math.round(t * dx);
			final int y = start.getY() + (int) Math.round(t * dy);
			for (int k = first; k < first + thickness; k++) {
				if (horizontal) {
					pixels.add(new Pixel(x, y + k, color));
				} else {
					pixels.add(new Pixel(x + k, y, color));
				}
			}
		}

		return pixels;
	}
}
