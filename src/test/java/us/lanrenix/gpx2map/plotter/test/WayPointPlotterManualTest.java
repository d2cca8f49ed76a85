/*
 * Manual run that downloads and stitches the tiles for a single waypoint into a file named output,
 * then draws that waypoint in green with Style.PLUS. It needs the gpx2map.cache.dir system
 * property. Errors are printed rather than thrown, and the closing assert is checked only with
 * -ea.
 */
package us.lanrenix.gpx2map.plotter.test;

import java.io.File;

import us.lanrenix.gpx2map.coord.LatLon;
import us.lanrenix.gpx2map.data.WayPoint;
import us.lanrenix.gpx2map.plotter.Color;
import us.lanrenix.gpx2map.plotter.Style;
import us.lanrenix.gpx2map.plotter.WayPointPlotter;
import us.lanrenix.gpx2map.source.terraserver_usa.TerraserverUsaMapSource;
import us.lanrenix.gpx2map.util.PrintStreamProgressMeter;

public class WayPointPlotterManualTest {
    public static void main(String[] args) {
        LatLon location = new LatLon(37.745708, -122.409881);

        WayPoint wayPoint = new WayPoint(location);
        wayPoint.setStringProperty("name", "Long Long Name");

        TerraserverUsaMapSource source = new TerraserverUsaMapSource();
        source.setProperty("type", "USGS_DRG");
        source.setProperty("scale", "2");
        // Both corners are the waypoint itself, so that one location sets the map area.
        source.setBoundingBox(location, location);

        File cacheDir = new File(System.getProperty("gpx2map.cache.dir"));
        cacheDir.mkdir();

        // Relative to the working directory; stitchTiles writes this file and the plotter then
        // draws onto it.
        File outputFile = new File("output");

        try {
            source.setCacheDir(cacheDir);

            source.downloadTiles(new PrintStreamProgressMeter("Download", System.out));
            source.stitchTiles(outputFile, new PrintStreamProgressMeter("Stitch", System.out));

            WayPointPlotter plotter = new WayPointPlotter(outputFile, source);

            plotter.add(wayPoint, Color.getColor("green"), Style.PLUS, 5, true);

            plotter.execute(new PrintStreamProgressMeter("Plot", System.out));
        } catch (Exception e) {
            System.err.println("FAILED: " + e.getMessage());
            e.printStackTrace();
        }

        assert outputFile.exists();
    }
}
