package us.lanrenix.gpx2map.data;

import us.lanrenix.gpx2map.coord.LatLon;

/**
 * A point of a track segment.
 */
public class TrackPoint extends WayPoint {
    /**
     * The parser creates these for trkpt elements; they behave like any way-point.
     */
    public TrackPoint(LatLon location) {
        super(location);
    }
}
