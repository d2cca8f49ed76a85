/*
 * Provides a test map source that covers the bounding box with 1000-pixel tiles, ten per degree,
 * all served by one bundled gzipped PPM image. setBoundingBox must come first, because the tile
 * counts, the pixel mapping and the scale all read the stored corners. downloadTiles copies the
 * bundled image into the cache, and getTile returns that one file for every column and row.
 * setProperty only checks names and choices; it stores nothing.
 */
package us.lanrenix.gpx2map.source.dummy;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import us.lanrenix.gpx2map.coord.Conversions;
import us.lanrenix.gpx2map.coord.LatLon;
import us.lanrenix.gpx2map.source.AbstractTiledUrlMapSource;
import us.lanrenix.gpx2map.source.MapSource;
import us.lanrenix.gpx2map.source.MapSourcePropertyChoice;
import us.lanrenix.gpx2map.source.MapSourcePropertyDescriptor;
import us.lanrenix.gpx2map.util.Dimension;
import us.lanrenix.gpx2map.util.Point;
import us.lanrenix.gpx2map.util.ProgressMeter;

public class DummyMapSource
    extends AbstractTiledUrlMapSource
    implements MapSource
{
    /**
     * Four sample properties: a free text one and three with fixed choices that hold integer,
     * double and string values. The list is unmodifiable, so getProperties hands it out directly.
     */
    private static final List<MapSourcePropertyDescriptor> properties =
        Collections.unmodifiableList(Arrays.asList(
                new MapSourcePropertyDescriptor("text",
                                                "Text",
                                                "Simple text value.", false),
                new MapSourcePropertyDescriptor("intChoice",
                                                "Integer Choice",
                                                "Integer choice property",
                                                false,
                                                new MapSourcePropertyChoice("Choice 1", 1),
                                                new MapSourcePropertyChoice("Choice 2", 2)),
                new MapSourcePropertyDescriptor("doubleChoice",
                                                "Double Choice",
                                                "Double choice property",
                                               false,
                                               new MapSourcePropertyChoice("Choice 1.1", 1.1),
                                               new MapSourcePropertyChoice("Choice 2.2", 2.2),
                                               new MapSourcePropertyChoice("Choice 3.3", 3.3)),
               new MapSourcePropertyDescriptor("strChoice",
                                               "String Choice",
                                               "String choice property",
                                               false,
                                               new MapSourcePropertyChoice("Choice A", "A"),
                                               new MapSourcePropertyChoice("Choice B", "B"))));
    
    /**
     * These stay null until setBoundingBox is called.
     */
    private LatLon nw;
    private LatLon se;
    
    /**
     * Package-private, so only code in this package, such as its Factory, can construct it.
     */
    DummyMapSource()
    {
    }

    @Override
    protected int getColumnCount()
    {
        // Ten tiles per degree of longitude, rounded up: a span of 0.25 degrees gives 2.5 and so 3
        // columns.
        double delta = (se.getLongitude() - nw.getLongitude()) * 10;
        return (int)Math.round(Math.ceil(delta));
    }

    @Override
    protected int getRowCount()
    {
        double delta = (nw.getLatitude() - se.getLatitude()) * 10;
        return (int)Math.round(Math.ceil(delta));
    }

    @Override
    protected File getTile(int column, int row)
    {
        // Every column and row maps to the same cached file, the one that downloadTiles writes.
        File dummyCacheDir = new File(getCacheDir(), "dummy");
        return new File(dummyCacheDir, "image.ppm.gz");
    }

    @Override
    public List<MapSourcePropertyDescriptor> getProperties()
    {
        return properties;
    }

    @Override
    public void setProperty(String name, String value)
    {
        // A known name without choices is accepted as is, a name with choices must match a choice
        // value, and anything else throws IllegalArgumentException.
        for (MapSourcePropertyDescriptor prop: properties) {
            if (prop.getPropertyName().equals(name)) {
                if (!prop.hasPropertyChoices()) {
                    // TODO: validate value
                    return;
                }
                
                for (MapSourcePropertyChoice c: prop.getPropertyChoices()) {
                    if (c.getValue().equals(value)) {
                        return;
                    }
                }
                
                throw new IllegalArgumentException("invalid choice: " + value);
            }
        }
        
        throw new IllegalArgumentException("invalid property: " + name);
    }

    @Override
    public void setBoundingBox(LatLon northWest, LatLon southEast)
    {
        nw = northWest;
        se = southEast;        
    }

    @Override
    public void downloadTiles(ProgressMeter meter)
        throws IOException
    {
        meter.setCount(1);
        
        // This is an absolute classpath path, and the copy lands on the file that getTile returns
        // for any position.
        URL url = DummyMapSource.class.getResource("/us/lanrenix/gpx2map/source/dummy/grid1000_100.ppm.gz");
        download(url, getTile(0, 0), false);
        
        meter.updateProgress(1);
    }

    public Point mapLocationToPixel(LatLon location)
    {
        // 10000 pixels per degree matches ten 1000-pixel tiles per degree; x grows east and y
        // grows south from the north-west corner, so a point 0.05 degrees east gives x = 500.
        double x = (location.getLongitude() - nw.getLongitude()) * 10000;
        double y = (nw.getLatitude() - location.getLatitude()) * 10000;
        
        return new Point((int)Math.round(x), (int)Math.round(y));
    }

    public Dimension getImageSize()
    {
        return new Dimension(getColumnCount() * 1000, getRowCount() * 1000);
    }

    public double getMapScale()
    {
        // Meters per degree of latitude and of longitude, both taken at the north-west latitude,
        // are averaged; dividing by 10000 pixels per degree gives meters per pixel.
        double nwLatMetersPerDegree = Conversions.degreeLatToLatMeters(nw.getLatitude());
        double nwLonMetersPerDegree = Conversions.degreeLatToLonMeters(nw.getLatitude());
        
        double avgMetersPerDegree = (nwLatMetersPerDegree + nwLonMetersPerDegree)/2;
        
        return avgMetersPerDegree / 10000;
    }
}
