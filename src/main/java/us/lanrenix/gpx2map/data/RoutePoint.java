package us.lanrenix.gpx2map.data;

import us.lanrenix.gpx2map.coord.LatLon;

/**
 * A point of a route.
 */
public class RoutePoint extends WayPoint {
    /**
     * The parser creates these for rtept elements; they behave like any way-point.
     */
    public RoutePoint(LatLon location) {
        super(location);
    }
}
