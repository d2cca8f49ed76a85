/*
 * Checks gpx2map's command line through CommandLine: exit codes and printed text. The cases are
 * the help text for a map source's options, the colour and style listings, map size and one pixel
 * of a dummy render, bounding by routes with and without a pixel margin, and the exit codes for
 * each error. setUp creates a temporary directory and tearDown deletes it.
 */
package us.lanrenix.gpx2map.test;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import junit.framework.TestCase;

/**
 * Runs each command as Main does.
 */
public class CommandLineTest extends TestCase
{
    private CommandLine commandLine;

    public CommandLineTest(String name)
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

    public void testHelpWithMapSource()
    {
        // With a map source named, help also lists that source's options as --map-<name>=<value>.
        assertEquals(0, commandLine.run("--help", "--map-source=dummy"));
        assertTrue(commandLine.out, commandLine.out.contains("--map-text=<value>"));
        assertTrue(commandLine.out, commandLine.out.contains("--map-intChoice=<value>"));
        assertTrue(commandLine.out, commandLine.out.contains("--map-doubleChoice=<value>"));
        assertTrue(commandLine.out, commandLine.out.contains("--map-strChoice=<value>"));
    }

    public void testPrintColorsAndStyles()
    {
        assertEquals(0, commandLine.run("--print-colors"));
        // The platform line separator keeps the check valid on any system.
        assertTrue(commandLine.out, commandLine.out.contains("Red: ff0000" + System.getProperty("line.separator")));

        assertEquals(0, commandLine.run("--print-styles"));
        // Splitting on whitespace checks both the names and their order.
        assertEquals("[box, dot, plus, x, diamond, file:<filename>]",
                     java.util.Arrays.toString(commandLine.out.trim().split("\\s+")));
    }

    public void testDummyRender() throws IOException
    {
        // The box spans 0.012 degrees each way, which is 120 pixels at 10000 pixels a degree,
        // before the margin is added.
        int[][][] map = commandLine.render("--bounding=rect:42.446,-71.116,42.434,-71.104", "--margin=100.0m",
                                           "--track-color=#0000fe", "--track-label=true", "--route-label=true",
                                           "--font-size=10");

        // the dummy map has 10000 pixels a degree; at 42.44N a degree is 111082 m of
        // latitude and 82277 m of longitude (WGS84), so 100 m is 9.0 and 12.15 pixels
        assertEquals(120 + 2 * 12.15, map[0].length, 1.0);
        // The height is 120 + 2 × 9.0 = 138, within one pixel. The track point below lies at row
        // (42.446 − 42.438) × 10000 + 9 = 89 and column (71.116 − 71.106) × 10000 + 12.15 ≈ 112.
        // It is drawn in #0000fe, blue channel 254.
        assertEquals(120 + 2 * 9.0, map.length, 1.0);

        // a track point, at 42.438N 71.106W
        assertEquals("[0, 0, 254]", java.util.Arrays.toString(map[89][112]));
    }

    public void testBoundingByRoutes() throws IOException
    {
        // the route spans 0.004 degrees each way, the way-points more
        int[][][] map = commandLine.render("--bounding=routes");
        // 0.004 degrees at 10000 pixels a degree is 40 pixels, within one pixel.
        assertEquals(40, map[0].length, 1);
        assertEquals(40, map.length, 1);

        // a margin in pixels, at the dummy map's scale
        map = commandLine.render("--bounding=routes", "--margin=10p");
        // A 10-pixel margin on each side gives 60, with a tolerance of five pixels.
        assertEquals(40 + 2 * 10, map[0].length, 5);
        assertEquals(40 + 2 * 10, map.length, 5);
    }

    public void testErrors() throws IOException
    {
        String gpx = "--gpsdata=" + CommandLine.resource(CommandLine.FELLS_LOOP);

        // Exit codes: 1 with no --map-source, 2 for an unknown source, 10 for a file: style with
        // an empty file name, and 4 for a malformed GPX file as well as for nothing to plot.
        assertEquals(1, commandLine.run(gpx));
        assertEquals(2, commandLine.run(gpx, "--map-source=nosuchsource"));
        assertTrue(commandLine.err, commandLine.err.contains("Could not find map-source: nosuchsource"));
        assertEquals(10, commandLine.run(gpx, "--map-source=dummy", "--trackpoint-style=file:"));

        File bad = new File(commandLine.dir, "bad.gpx");
        FileWriter writer = new FileWriter(bad);
        // The wpt element is never closed, so the file is not well-formed XML.
        writer.write("<gpx><wpt lat=\"1\" lon=\"2\"></gpx>");
        writer.close();
        assertEquals(4, commandLine.run("--gpsdata=" + bad, "--map-source=dummy"));
        // The error message must name the offending file.
        assertTrue(commandLine.err, commandLine.err.contains(bad.toString()));

        // tracks and way-points only
        String mystic = "--gpsdata=" + CommandLine.resource("/us/lanrenix/gpx2map/data/test/mystic_basin_trail.gpx");
        // Ignoring both tracks and way-points leaves nothing to draw; this gives the same exit
        // code 4 as a malformed file.
        assertEquals(4, commandLine.run(mystic, "--map-source=dummy", "--ignore-tracks", "--ignore-waypoints"));
        assertTrue(commandLine.err, commandLine.err.contains("Nothing to plot"));
    }
}
