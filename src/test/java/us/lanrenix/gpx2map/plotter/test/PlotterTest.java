package us.lanrenix.gpx2map.plotter.test;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import junit.framework.TestCase;

import us.lanrenix.gpx2map.image.CompositeImageFactory;
import us.lanrenix.gpx2map.test.CommandLine;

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
        int[] smileyCentre = CompositeImageFactory.instance.loadImage(smiley).getRaster()[7][7];

        for (String style : new String[] {"box", "dot", "plus", "x", "diamond", "file:" + smiley}) {
            // bounded by the track, whose first point and label lie at the map's edge
            int[][][] map = commandLine.render("--bounding=tracks", "--ignore-routes", "--font-size=8",
                                               "--track-label=true", "--track-color=blue", "--trackpoint-style=" + style,
                                               "--waypoint-color=#00fe00", "--waypoint-style=" + style);

            boolean image = style.startsWith("file:");
            // the north-west corner is at 42.445N, 71.115W, 10000 pixels a degree
            assertColor(style, image ? smileyCentre : new int[] {0, 0, 255}, map[70][90]);
            assertColor(style, image ? smileyCentre : new int[] {0, 254, 0}, map[25][75]);
        }
    }

    public void testLabelEdgesBlendIntoTheMap() throws IOException
    {
        int[][][] map = commandLine.render("--ignore-tracks", "--ignore-routes", "--margin=200m",
                                           "--waypoint-color=black", "--font-size=14");

        int greys = 0;
        for (int[][] row : map) {
            for (int[] pixel : row) {
                if (pixel[0] == pixel[1] && pixel[1] == pixel[2] && pixel[0] > 0 && pixel[0] < 255) {
                    greys++;
                }
            }
        }
        assertTrue("no grey edges on the labels", greys > 0);
    }

    private void assertColor(String style, int[] expected, int[] pixel)
    {
        assertEquals(style, Arrays.toString(Arrays.copyOf(expected, 3)), Arrays.toString(pixel));
    }
}
