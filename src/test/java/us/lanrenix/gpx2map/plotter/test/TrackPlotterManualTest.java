/*
 * Manual end-to-end run that builds a four-point track, downloads and stitches map tiles into a
 * file named output, then plots the track onto that image in green with Style.BOX. The steps must
 * run in this order: the cache directory is set before downloading, stitching writes the image the
 * plotter is built on, and execute runs after the track has been added.
 */
package us.lanrenix.gpx2map.plotter.test;

import java.io.File;

import us.lanrenix.gpx2map.coord.LatLon;
import us.lanrenix.gpx2map.data.Track;
import us.lanrenix.gpx2map.data.TrackPoint;
import us.lanrenix.gpx2map.data.TrackSegment;
import us.lanrenix.gpx2map.plotter.Color;
import us.lanrenix.gpx2map.plotter.Style;
import us.lanrenix.gpx2map.plotter.TrackPlotter;
import us.lanrenix.gpx2map.source.terraserver_usa.TerraserverUsaMapSource;
import us.lanrenix.gpx2map.util.PrintStreamProgressMeter;

public class TrackPlotterManualTest {
    public static void main(String[] args) {
        LatLon[] locations = {
            new LatLon(37.745708, -122.409881), new LatLon(37.745546, -122.410485),
            new LatLon(37.746971, -122.410640), new LatLon(37.747148, -122.410947),
        };
        
        Track trk = new Track();
        trk.setStringProperty("name", "Park");
        
        TrackSegment seg = new TrackSegment();
        trk.addTrackSegment(seg);
        
        for (int i = 0; i < locations.length; i++) {
            TrackPoint trkPt = new TrackPoint(locations[i]);
            seg.addTrackPoint(trkPt);
        }
        
        TerraserverUsaMapSource source = new TerraserverUsaMapSource();
        source.setProperty("type", "USGS_DRG");
        source.setProperty("scale", "2");
        // Both corners are the first location, so the bounding box is degenerate at that one
        // point.
        source.setBoundingBox(locations[0], locations[0]);
        
        // Requires -Dgpx2map.cache.dir; without it getProperty returns null and the File
        // constructor throws NullPointerException. mkdir creates only the last directory level and
        // does nothing if it already exists.
        File cacheDir = new File(System.getProperty("gpx2map.cache.dir"));
        cacheDir.mkdir();
        
        File outputFile = new File("output");
        
        try {
            source.setCacheDir(cacheDir);
            
            source.downloadTiles(new PrintStreamProgressMeter("Download", System.out));
            source.stitchTiles(outputFile, new PrintStreamProgressMeter("Stitch", System.out));
            
            TrackPlotter plotter = new TrackPlotter(outputFile, source);

            // test with boxed lines
            plotter.add(trk, Color.getColor("green"), Style.BOX, 5, true, false);
            
            plotter.execute(new PrintStreamProgressMeter("Plot", System.out));
        } catch (Exception e) {
            // Failures are printed but not rethrown; the assert below is checked only when the JVM
            // runs with -ea.
            System.err.println("FAILED: " + e.getMessage());
            e.printStackTrace();
        }
        
        assert outputFile.exists();
    }
}
