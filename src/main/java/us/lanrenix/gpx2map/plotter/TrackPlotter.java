package us.lanrenix.gpx2map.plotter;

import java.io.File;

import us.lanrenix.gpx2map.data.Route;
import us.lanrenix.gpx2map.data.RoutePoint;
import us.lanrenix.gpx2map.data.Track;
import us.lanrenix.gpx2map.data.TrackPoint;
import us.lanrenix.gpx2map.data.TrackSegment;
import us.lanrenix.gpx2map.source.MapSource;
import us.lanrenix.gpx2map.util.Point;

/**
 * TrackPlotter plots mapped GPS data and associated markers and labels onto
 * the map image.  A line in the given color is drawn between each point in
 * the track or segment as well as the appropriate marker and label.
 */
public class TrackPlotter extends WayPointPlotter {
    /**
     * Initial z-ordering for track marker shapes.
     */
    private static final int INITIAL_TRKPT_Z_ORDERING = 3;

    /**
     * Initial z-ordering for line shapes.
     */
    private static final int INITIAL_LINE_Z_ORDERING = 4;

    /**
     * Create a new TrackPlotter to plot onto the named image file.
     */
    public TrackPlotter(File netpbmFile, MapSource mapSource) {
        super(netpbmFile, mapSource);
    }

    /**
     * Plot a track.  You can optionally specify whether or not to draw
     * line segments and the first trackpoint's label.
     *
     * @param track the track to plot
     * @param color the color of the marker/label/line to draw
     * @param style the marker style
     * @param styleRadius sets the marker radius for styles with variable
     * sizes
     * @param drawLines whether or not to draw line segments between track
     * points
     * @param drawLabel whether or not to draw the track label
     */
    public void add(Track track, Color color, MarkerStyle style,
                    int styleRadius, boolean drawLines, boolean drawLabel) {
        // Computed once per call because it depends only on the style and radius. It is passed to
        // every line of this track.
        double minLineLength = computeMinLineLength(style, styleRadius);
        TrackPoint prev = null;

        // Iterates the track's points in order, so each line joins a point to the one before it.
        for (TrackPoint trkPt: track) {
            super.add(trkPt, color, style, styleRadius, false,
                      INITIAL_TRKPT_Z_ORDERING);

            if (drawLines && prev != null) {
                addLine(prev, trkPt, color, minLineLength,
                        INITIAL_LINE_Z_ORDERING);
            }

            // prev is null only on the first point, so the name is drawn at most once. If that
            // first point maps to no pixel, the track gets no label even when later points are on
            // the map.
            if (drawLabel && (prev == null) && (track.getName() != null)) {
                Point labelPoint = mapLocationToPixel(trkPt.getLocation());

                if (labelPoint != null) {
                    int dist = computeDistance(style, styleRadius);
                    // Uses the same marker-to-label distance as a waypoint label, so track names
                    // clear the marker the same way.
                    drawLabel(track.getName(), labelPoint, dist, color);
                }
            }

            // Set after the line and label steps, because both test prev against the previous
            // point.
            prev = trkPt;
        }
    }
    
    /**
     * Plot a trackpoint segment.  You can optionally specify whether or not
     * you want line segments.
     *
     * @param trackSegment the trackpoint segment to plot
     * @param color the color of the marker/label/line to draw
     * @param style the marker style
     * @param styleRadius sets the marker radius for styles with variable
     * sizes
     * @param drawLines whether or not to draw line segments between track
     * points
     */
    public void add(TrackSegment trackSegment, Color color, MarkerStyle style,
                    int styleRadius, boolean drawLines) {
        double minLineLength = computeMinLineLength(style, styleRadius);

        TrackPoint prev = null;
        // Same as the track case but without a label, since a segment has no name here.
        for (TrackPoint trkPt: trackSegment) {
            super.add(trkPt, color, style, styleRadius, false,
                      INITIAL_TRKPT_Z_ORDERING);

            if (drawLines && prev != null) {
                addLine(prev, trkPt, color, minLineLength,
                        INITIAL_LINE_Z_ORDERING);
            }
            prev = trkPt;
        }
    }

    
	/**
	 * Plot a route.  You can optionally specify whether or not
	 * you want line segments and draw the label of the route.
	 *
	 * @param route the route to plot
	 * @param color the color of the marker/label/line to draw
	 * @param style the marker style
	 * @param styleRadius sets the marker radius for styles with variable
	 * sizes
	 * @param drawLines whether or not to draw line segments between track
	 * points
     * @param drawLabel whether or not to draw the route label
	 */
	public void add(Route route, Color color, MarkerStyle style,
	                int styleRadius, boolean drawLines,
					boolean drawLabel) {
		// Route points reuse the track-point and line z-orderings, so routes and tracks stack at
		// the same levels.
		double minLineLength = computeMinLineLength(style, styleRadius);
	
		RoutePoint prev = null;
		for (RoutePoint rtePt: route) {
			super.add(rtePt, color, style, styleRadius, false,
			          INITIAL_TRKPT_Z_ORDERING);
	
			if (drawLines && prev != null) {
				addLine(prev, rtePt, color, minLineLength,
					INITIAL_LINE_Z_ORDERING);
			}

            // As for tracks, the route name is tried only at the first point.
            if (drawLabel && (prev == null) && (route.getName() != null)) {
                Point labelPoint = mapLocationToPixel(rtePt.getLocation());

                if (labelPoint != null) {
                    int dist = computeDistance(style, styleRadius);
                    drawLabel(route.getName(), labelPoint, dist, color);
                }
            }

			prev = rtePt;
		}
	}
    
    /**
     * Computes the minimum length of a line segment, i.e., the min of the
     * width and height of the marker, or twice the radius for variable
     * sized markers.
     */
    private double computeMinLineLength(MarkerStyle style, int styleRadius) {
        // For example, a constant 7x9 marker gives 7. A variable style with radius 4 gives 8.0,
        // its diameter.
        if (style.hasConstantDimensions()) {
            return Math.min(style.getWidth(), style.getHeight());
        } else {
            return styleRadius * 2.0;
        }
    }
}
