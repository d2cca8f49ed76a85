package us.lanrenix.gpx2map.plotter;

import java.io.File;

import us.lanrenix.gpx2map.data.WayPoint;
import us.lanrenix.gpx2map.source.MapSource;
import us.lanrenix.gpx2map.util.Point;

/**
 * WayPointPlotter plots mapped GPS data and associated markers onto the
 * image.  Subclasses of WayPointPlotter can add additional functionality. 
 */
public class WayPointPlotter extends AbstractTextPlotter {
    /**
     * Initial z-ordering for waypoint marker shapes.
     */
    private static final int INITIAL_WPT_Z_ORDERING = 2;

    /**
     * Create a new WayPointPlotter to plot onto the named image file.
     */
    public WayPointPlotter(File netpbmFile, MapSource mapSource) {
        super(netpbmFile, mapSource);
    }

    /**
     * Plot a waypoint.  You can optionally specify whether or not to draw
     * the waypoint's name
     *
     * @param way the waypoint to plot
     * @param color the color of the marker/label
     * @param style the marker style
     * @param styleRadius for variable sized markers
     * @param drawLabel whether or not to draw the marker name for the
     * waypoint
     */
    public void add(WayPoint way, Color color, MarkerStyle style,
                    int styleRadius, boolean drawLabel) {
        // Waypoint markers get z-ordering 2, one below the track-point markers.
        add(way, color, style, styleRadius, drawLabel, INITIAL_WPT_Z_ORDERING);
    }

    /**
     * Adds a waypoint whose marker shape gets the given initial
     * z-ordering.
     *
     * @param way the waypoint to plot
     * @param color the color of the marker/label
     * @param style the marker style
     * @param styleRadius for variable sized markers
     * @param drawLabel whether or not to draw the marker name for the
     * waypoint
     * @param initialZOrdering the z-ordering of the marker shape
     */
    protected void add(WayPoint way, Color color, MarkerStyle style,
                       int styleRadius, boolean drawLabel, int initialZOrdering) {
        Point centerPoint = mapLocationToPixel(way.getLocation());

        // don't bother drawing anything if we don't have any pixels.
        if (centerPoint == null)
            return;

        // The marker is drawn even when there is no name or drawLabel is false.
        AbstractShape shape = style.getShape(centerPoint, styleRadius, color);

        shape.setZOrdering(initialZOrdering);
        addShape(shape);

        // draw the label
        if (drawLabel) {
            // A waypoint without a "name" property gets a marker but no label.
            String label = way.getStringProperty("name");
            if (label != null) {
                int dist = computeDistance(style, styleRadius);

                drawLabel(label, centerPoint, dist, color);
            }
        }
    }

    /**
     * Gets the constant distance the label should be placed away from the
     * waypoint: (style.height / 2 + 5) for markers with constant
     * dimensions, otherwise (styleRadius + 5).
     */
    protected int computeDistance(MarkerStyle style, int styleRadius) {
        // Integer division: a constant marker of height 9 gives 9/2+5 = 9. A variable marker of
        // radius 4 also gives 9.
        if (style.hasConstantDimensions()) {
            return style.getHeight() / 2 + 5;
        } else {
            return styleRadius + 5;
        }
    }
}
