package us.lanrenix.gpx2map.plotter;

import us.lanrenix.gpx2map.util.Point;

/**
 * A style of marker drawn at each plotted point.
 */
public interface MarkerStyle {
	/**
	 * @return the name of the style, as given on the command line
	 */
	String getName();

	/**
	 * @return true if the marker has a fixed size, false if it is drawn at
	 *  a given radius
	 */
	boolean hasConstantDimensions();

	/**
	 * @return the width of a marker with constant dimensions
	 */
	int getWidth();

	/**
	 * @return the height of a marker with constant dimensions
	 */
	int getHeight();

	/**
	 * Create the shape of a marker.
	 * 
	 * @param centre the point the marker is centred on
	 * @param radius the radius of markers without constant dimensions
	 * @param color the color of markers drawn in a color
	 * @return the marker's shape
	 */
	AbstractShape getShape(Point centre, int radius, Color color);
}
