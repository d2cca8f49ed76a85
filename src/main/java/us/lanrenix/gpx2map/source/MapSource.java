package us.lanrenix.gpx2map.source;

import java.io.File;
import java.io.IOException;
import java.util.List;

import us.lanrenix.gpx2map.coord.LatLon;
import us.lanrenix.gpx2map.util.Dimension;
import us.lanrenix.gpx2map.util.Point;
import us.lanrenix.gpx2map.util.ProgressMeter;

/**
 * A source of map images covering a bounding box.
 */
public interface MapSource
{
    /**
     * Gets the properties this map source can be configured with.
     */
    List<MapSourcePropertyDescriptor> getProperties();

    /**
     * Sets a property.
     *
     * @throws IllegalArgumentException if the name or value is not valid.
     */
    void setProperty(String name, String value);

    /**
     * Corners are passed in this order: north-west first, then south-east.
     */
    void setBoundingBox(LatLon northWest, LatLon southEast);

    void setCacheDir(File cacheDir);

    /**
     * Downloads the map tiles covering the bounding box into the cache.
     */
    void downloadTiles(ProgressMeter meter)
        throws IOException;

    /**
     * Joins the downloaded tiles into one PPM image.
     */
    void stitchTiles(File output, ProgressMeter meter)
        throws IOException;

    /**
     * Converts a location to its pixel in the stitched image.
     *
     * @return the pixel, or null if the location is not on the map.
     */
    Point mapLocationToPixel(LatLon location);

    Dimension getImageSize();

    /**
     * Gets the map scale, in meters per pixel.
     */
    double getMapScale();
}
