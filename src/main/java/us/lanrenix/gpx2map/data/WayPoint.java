package us.lanrenix.gpx2map.data;

import us.lanrenix.gpx2map.coord.LatLon;

/**
 * A GPS way-point: a location with its properties.
 */
public class WayPoint extends GpxElement {
    private final LatLon location;

    public WayPoint(LatLon location) {
        this.location = location;
    }

    public LatLon getLocation() {
        return location;
    }

    /**
     * Gets the location and the properties.
     */
    public String toExtendedString() {
        // With no properties, the result ends in a space after the location.
        return location + " " + toPropertiesString();
    }
}
