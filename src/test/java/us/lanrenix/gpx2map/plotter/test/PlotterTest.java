/*
 * Renders fells_loop or hand-written GPX through CommandLine and checks single pixels of the PPM
 * output. The cases are marker shapes for each style, grey label edges, unnamed way-points at the
 * map's edges, unnamed tracks and routes with labels on, and very large label fonts. One case
 * checks the Rectangle overlap directly. Pixels are read as map[row][column]. At the dummy
 * source's 10000 pixels a degree, a point's row and column are its distance in degrees from the
 * north-west corner times 10000. Each test gets its own temporary directory, which tearDown
 * deletes.
 */
package us.lanrenix.gpx2map.plotter.test;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import junit.framework.TestCase;

import us.lanrenix.gpx2map.image.CompositeImageFactory;
import us.lanrenix.gpx2map.image.netpbm.NetpbmImageFactory;
import us.lanrenix.gpx2map.test.CommandLine;
import us.lanrenix.gpx2map.util.Rectangle;

/**
 * Plots markers and labels through Gpx2Map, as the command line drives it.
 */
public class PlotterTest extends TestCase
{
    private CommandLine commandLine;

    public PlotterTest(String name)
    {
        super(name);
    }

    protected void setUp() throws IOException
    {
        commandLine = new CommandLine();
    }

    protected void tearDown()
    {
        commandLine.delete();
    }

    public void testMarkerStyles() throws IOException
    {
        File smiley = CommandLine.resource("/us/lanrenix/gpx2map/image/generic/test/smiley.png");
        // Row 7, column 7 of smiley.png is taken as its centre colour, which an image-styled
        // marker is expected to show at its own centre.
        int[] smileyCentre = CompositeImageFactory.instance.loadImage(smiley).getRaster()[7][7];

        // which of the pixels at these offsets from a marker's centre each style colours
        int[][] offsets = {{3, 3}, {0, 5}, {5, 5}, {2, 2}};
        // Each pattern holds one character per entry of offsets, which are {dx, dy} pairs. '1'
        // means that pixel must be the way-point colour and '0' that it must not. For example,
        // plus is "0100", so only {0, 5}, five rows straight below the centre, is coloured. The
        // image style has no pattern because its offset loop is skipped.
        String[][] styles = {{"box", "1111"}, {"dot", "1101"}, {"plus", "0100"}, {"x", "1011"},
                             {"diamond", "0101"}, {"file:" + smiley, null}};
        for (String[] styleAndPixels : styles) {
            String style = styleAndPixels[0];
            // bounded by the track, whose first point and label lie at the map's edge
            int[][][] map = commandLine.render("--bounding=tracks", "--ignore-routes", "--font-size=8",
                                               "--track-label=true", "--track-color=blue", "--trackpoint-style=" + style,
                                               "--waypoint-color=#00fe00", "--waypoint-style=" + style);

            boolean image = style.startsWith("file:");
            // the north-west corner is at 42.445N, 71.115W, 10000 pixels a degree
            assertColor(style, image ? smileyCentre : new int[] {0, 0, 255}, map[70][90]);
            // Row 25 and column 75 fall at 42.4425N 71.1075W, the centre of a way-point marker
            // drawn in #00fe00.
            assertColor(style, image ? smileyCentre : new int[] {0, 254, 0}, map[25][75]);
            // Only shape styles are checked. A pixel counts as coloured only if it exactly equals
            // {0, 254, 0}, so any other colour counts as not coloured.
            for (int i = 0; !image && i < offsets.length; i++) {
                int[] pixel = map[25 + offsets[i][1]][75 + offsets[i][0]];
                assertEquals(style + " at " + Arrays.toString(offsets[i]), styleAndPixels[1].charAt(i) == '1',
                             Arrays.equals(new int[] {0, 254, 0}, pixel));
            }
        }
    }

    public void testLabelEdgesBlendIntoTheMap() throws IOException
    {
        int[][][] map = commandLine.render("--ignore-tracks", "--ignore-routes", "--margin=200m",
                                           "--waypoint-color=black", "--font-size=14");

        int greys = 0;
        for (int[][] row : map) {
            for (int[] pixel : row) {
                // Counts pixels whose three channels are equal and lie strictly between 0 and 255;
                // at least one such pixel must appear on the map.
                if (pixel[0] == pixel[1] && pixel[1] == pixel[2] && pixel[0] > 0 && pixel[0] < 255) {
                    greys++;
                }
            }
        }
        assertTrue("no grey edges on the labels", greys > 0);
    }

    public void testWayPointsWithEmptyNamesAtTheEdges() throws IOException
    {
        // drawn without labels, as if they had no names; the map is one dummy tile wide
        // (0.1 degrees), so its east edge is the stitched image's, and the second
        // marker's east half lies beyond it
        File gpx = new File(commandLine.dir, "unnamed.gpx");
        FileWriter writer = new FileWriter(gpx);
        // Two GPX 1.1 way-points with empty names, one written as <name></name> and one as
        // <name/>, 0.1 degrees apart in each direction.
        writer.write("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\"><wpt lat=\"42.5\" lon=\"-71.0\">"
                     + "<name></name></wpt><wpt lat=\"42.4\" lon=\"-70.9\"><name/></wpt></gpx>");
        writer.close();
        File map = new File(commandLine.dir, "map.ppm");
        assertEquals(commandLine.err, 0, commandLine.run("--gpsdata=" + gpx, "--map-source=dummy", "--output=" + map,
                                                         "--cache-dir=" + new File(commandLine.dir, "cache")));
        int[][][] raster = NetpbmImageFactory.instance.loadImage(map).getRaster();
        // The first way-point is the north-west corner. The second is (42.5 − 42.4) × 10000 = 1000
        // pixels down and to the right, one past the last index 999. So only its north-west
        // quarter of the red box shows, at [999][999].
        assertColor("box", new int[] {255, 0, 0}, raster[0][0]);
        assertColor("box", new int[] {255, 0, 0}, raster[999][999]);
    }

    public void testTrackAndRouteWithoutNamesWithLabelsOn() throws IOException
    {
        File gpx = new File(commandLine.dir, "unnamed.gpx");
        FileWriter writer = new FileWriter(gpx);
        writer.write("<gpx xmlns=\"http://www.topografix.com/GPX/1/0\"><rte><rtept lat=\"42.48\" lon=\"-70.98\"/>"
                     + "<rtept lat=\"42.48\" lon=\"-70.92\"/></rte><trk><trkseg><trkpt lat=\"42.42\" lon=\"-70.98\"/>"
                     + "<trkpt lat=\"42.42\" lon=\"-70.92\"/></trkseg></trk></gpx>");
        writer.close();
        File map = new File(commandLine.dir, "map.ppm");
        assertEquals(commandLine.err, 0, commandLine.run("--gpsdata=" + gpx, "--map-source=dummy", "--output=" + map,
                                                         "--cache-dir=" + new File(commandLine.dir, "cache"),
                                                         "--bounding=rect:42.5,-71.0,42.4,-70.9",
                                                         "--route-label=true", "--track-label=true"));
        int[][][] raster = NetpbmImageFactory.instance.loadImage(map).getRaster();
        // The route runs along row (42.5 − 42.48) × 10000 = 200 from column 200 to column 800. The
        // track runs along row 800 over the same columns. Column 500 is the middle of both lines.
        assertColor("route", new int[] {255, 0, 0}, raster[200][500]);
        assertColor("track", new int[] {255, 0, 0}, raster[800][500]);
    }

    public void testLabelsWiderThanFiveHundredPixels() throws IOException
    {
        // "Bear Hill" and the other way-point names in 150 points; render fails unless gpx2map exits with 0
        commandLine.render("--ignore-tracks", "--ignore-routes", "--font-size=150");
    }

    public void testCrossedLabelRectanglesOverlap()
    {
        // a wide label across a tall one, with no corner of either inside the other
        Rectangle wide = new Rectangle(0, 40, 100, 60);
        Rectangle tall = new Rectangle(40, 0, 60, 90);
        assertTrue(wide.overlaps(tall) && tall.overlaps(wide));
        // Read as corner coordinates, the two rectangles share a 20 by 20 square of 400, and wide
        // covers 100 by 20 = 2000. The expected value is therefore the overlap divided by the area
        // of the rectangle it is called on.
        assertEquals(400.0 / 2000, wide.calculateOverlap(tall), 1e-9);
    }

    private void assertColor(String style, int[] expected, int[] pixel)
    {
        // Arrays.copyOf keeps the first three channels of expected. The arrays are compared as
        // strings, so a failure message shows both colours.
        assertEquals(style, Arrays.toString(Arrays.copyOf(expected, 3)), Arrays.toString(pixel));
    }
}
