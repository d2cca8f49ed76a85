/*
 * Manually checks the Terraserver USA map source from end to end. It reads a north-west and an
 * optional south-east latitude/longitude from the command line and downloads USGS_DRG tiles at
 * scale 512. It stitches them into a file named output, then checks that the corners of the
 * covering tiles map to the first and last pixels of the stitched image. The assertions only run
 * when assertions are enabled.
 */
package us.lanrenix.gpx2map.source.terraserver_usa.test;

import java.io.File;

import us.lanrenix.gpx2map.coord.Conversions;
import us.lanrenix.gpx2map.coord.LatLon;
import us.lanrenix.gpx2map.coord.UTM;
import us.lanrenix.gpx2map.source.terraserver_usa.TerraserverUsaMapSource;
import us.lanrenix.gpx2map.util.Point;
import us.lanrenix.gpx2map.util.PrintStreamProgressMeter;

public class TerraserverUsaMapSourceManualTest
{
    public static void main(String[] args)
    {
        // With two arguments the south-east corner is the same as the north-west one, so the
        // bounding box is a single point.
        if (args.length != 2 && args.length != 4)
        {
            System.err.println("params: nwLat nwLon [seLat seLon]");
            return;
        }

        // A non-numeric argument throws NumberFormatException, which ends the program.
        double lat = new Double(args[0]).doubleValue();
        double lon = new Double(args[1]).doubleValue();

        LatLon nwLatLon = new LatLon(lat, lon);
        LatLon seLatLon = nwLatLon;

        if (args.length == 4)
        {
            lat = new Double(args[2]).doubleValue();
            lon = new Double(args[3]).doubleValue();
            seLatLon = new LatLon(lat, lon);
        }
        
        UTM nw = Conversions.convertToUtm(nwLatLon);
        UTM se = Conversions.convertToUtm(seLatLon);
        
        TerraserverUsaMapSource source = new TerraserverUsaMapSource();

        source.setProperty("type", "USGS_DRG");
        source.setProperty("scale", "512");
        source.setBoundingBox(nwLatLon, seLatLon);
        // The gpx2map.cache.dir system property must be set, since new File(null) throws
        // NullPointerException.
        File cacheDir = new File(System.getProperty("gpx2map.cache.dir"));
        cacheDir.mkdir();
        File outputFile = new File("output");
        
        // A download or stitch failure is only printed; execution still goes on to the assertions.
        try
        {
            source.setCacheDir(cacheDir);
            source.downloadTiles(new PrintStreamProgressMeter("Download",
                                                              System.out));
            source.stitchTiles(outputFile,
                               new PrintStreamProgressMeter("Stitch",
                                                            System.out));
        }
        catch (Exception e)
        {
            System.err.println("FAILED: " + e.getMessage());
            e.printStackTrace();
        }
        
        assert(outputFile.exists());
        
        // Rebuilds a UTM corner from the tile address of nw, using (x, y + 1), then moves the
        // northing down by one ulp. The test expects the resulting point to map to pixel (0,0).
        Point nwTerraserverAddr =
            source.computeTerraServerTileAddress(nw);
        UTM trueNw =
            source.computeUtm(nwTerraserverAddr.getX(),
                              nwTerraserverAddr.getY() + 1,
                              nw.getZone(),
                              nw.getLetter());
        // chop a epsilon corner off the UTM...
        trueNw = new UTM(trueNw.getNorthing() - Math.ulp(trueNw.getNorthing()),
                         trueNw.getEasting(),
                         trueNw.getZone(),
                         trueNw.getLetter());
        Point seTerraserverAddr =
            source.computeTerraServerTileAddress(se);
        // Does the same for the south-east tile with (x + 1, y), moving the easting down by one
        // ulp. That point should map to the last pixel, width - 1 by height - 1.
        UTM trueSe =
            source.computeUtm(seTerraserverAddr.getX() + 1,
                              seTerraserverAddr.getY(),
                              se.getZone(),
                              se.getLetter());
        // chop a epsilon corner off the UTM...
        trueSe = new UTM(trueSe.getNorthing(),
                         trueSe.getEasting() - Math.ulp(trueSe.getEasting()),
                         trueSe.getZone(),
                         trueSe.getLetter());

        Point nwPoint = source.mapLocationToPixel(trueNw);
        assert(nwPoint.equals(new Point(0,0)));
        
        Point sePoint = source.mapLocationToPixel(trueSe);
        assert(sePoint.equals(new Point(source.getImageSize().getWidth() - 1,
                                        source.getImageSize().getHeight() - 1)));
        
        outputFile.delete();
    }

}
