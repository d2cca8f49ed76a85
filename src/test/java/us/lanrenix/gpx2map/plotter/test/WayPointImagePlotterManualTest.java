/*
 * Manual run that stitches map tiles around two nearby waypoints into a file named output. It
 * plots one waypoint with an image marker and the other with a dot, so the two marker styles can
 * be compared. The image path comes from the first command-line argument, so running without one
 * throws ArrayIndexOutOfBoundsException before any download. Errors are printed rather than
 * thrown, and the closing assert is checked only with -ea.
 */
package us.lanrenix.gpx2map.plotter.test;

import java.io.File;

import us.lanrenix.gpx2map.coord.LatLon;
import us.lanrenix.gpx2map.data.WayPoint;
import us.lanrenix.gpx2map.plotter.Color;
import us.lanrenix.gpx2map.plotter.ImageMarkerStyle;
import us.lanrenix.gpx2map.plotter.Style;
import us.lanrenix.gpx2map.plotter.WayPointPlotter;
import us.lanrenix.gpx2map.source.terraserver_usa.TerraserverUsaMapSource;
import us.lanrenix.gpx2map.util.PrintStreamProgressMeter;

public class WayPointImagePlotterManualTest {
    public static void main(String[] args) {
        String netpbmImageFile = args[0];

        LatLon location = new LatLon(37.745708, -122.409881);
        // Three millionths of a degree south of the first point, so the two markers nearly
        // overlap; location3 serves only as the far corner of the bounding box.
        LatLon location2 = new LatLon(37.745705, -122.409881);
        LatLon location3 = new LatLon(37.745705, -122.409281);

        WayPoint wayPoint = new WayPoint(location);
        wayPoint.setStringProperty("name", "Long Name");

        WayPoint wayPoint2 = new WayPoint(location2);
        wayPoint2.setStringProperty("name", "Long Name");

        TerraserverUsaMapSource source = new TerraserverUsaMapSource();
        source.setProperty("type", "USGS_DRG");
        source.setProperty("scale", "2");
        source.setBoundingBox(location, location3);

        File cacheDir = new File(System.getProperty("gpx2map.cache.dir"));
        cacheDir.mkdir();

        File outputFile = new File("output");

        try {
            source.setCacheDir(cacheDir);

            source.downloadTiles(new PrintStreamProgressMeter("Download", System.out));
            source.stitchTiles(outputFile, new PrintStreamProgressMeter("Stitch", System.out));

            WayPointPlotter plotter = new WayPointPlotter(outputFile, source);

            ImageMarkerStyle style = new ImageMarkerStyle(new File(netpbmImageFile));

            plotter.add(wayPoint, Color.getColor("blue"), style, 0, true);

            // Added after the image marker, with 15 passed where the image marker got 0.
            plotter.add(wayPoint2, Color.getColor("green"), Style.DOT, 15, true);

            plotter.execute(new PrintStreamProgressMeter("Plot", System.out));
        } catch (Exception e) {
            System.err.println("FAILED: " + e.getMessage());
            e.printStackTrace();
        }

        assert outputFile.exists();
    }
}
