package us.lanrenix.gpx2map.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A GPS route: a sequence of route points.
 */
public class Route extends GpxElement implements Iterable<RoutePoint> {
    /**
     * Points are kept in the order they were added.
     */
    private final List<RoutePoint> routePoints = new ArrayList<RoutePoint>();

    public void addRoutePoint(RoutePoint routePoint) {
        routePoints.add(routePoint);
    }

    /**
     * This is a live iterator: remove() takes the point out of the route.
     */
    public Iterator<RoutePoint> iterator() {
        return routePoints.iterator();
    }

    /**
     * Gets the properties, then the points, one per line.
     */
    public String toExtendedString(String lineSeparator) {
        // For example, "Route name=A", then one line per point, indented by two spaces.
        StringBuilder result = new StringBuilder("Route " + toPropertiesString());
        for (RoutePoint routePoint : routePoints) {
            result.append(lineSeparator).append("  ").append(routePoint.toExtendedString());
        }
        return result.toString();
    }
}
