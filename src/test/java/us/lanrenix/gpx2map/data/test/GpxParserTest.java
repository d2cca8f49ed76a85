/*
 * JUnit 3 suite that runs one parse test per bundled GPX sample, using each file name as the test
 * name. Each test loads its file as a class-path resource next to this class and asserts that
 * GpxParser.parse succeeds. It then prints the parsed waypoints, tracks and routes for inspection
 * by eye; that output is not checked.
 */
package us.lanrenix.gpx2map.data.test;

import java.net.URL;
import java.util.List;

import junit.framework.TestCase;
import junit.framework.TestSuite;

import us.lanrenix.gpx2map.data.GpxParser;
import us.lanrenix.gpx2map.data.Route;
import us.lanrenix.gpx2map.data.Track;
import us.lanrenix.gpx2map.data.WayPoint;

public class GpxParserTest extends TestCase {

    public GpxParserTest(String testName) {
        super(testName);
    }

    public static TestSuite suite() {
        TestSuite suite = new TestSuite();

        // Adding a name here adds a test, and the named file must sit in this class's package on
        // the class path.
        String[] files = { "ashland.gpx",
                           "fells_loop.gpx",
                           "mystic_basin_trail.gpx",
                           "sailing20040615.gpx",
                           "sailing20040615.orig.gpx",
                           "sailing20040708.gpx",
                           "sailing20040910.gpx",
                           "sailing20050410.gpx",
                           "sailing20050527.gpx",
                           "sailing20050730.gpx",
                           "sailing20050820.gpx",
                           "hersk-101s.gpx"
        };

        for (int i = 0; i < files.length; ++i) {
            suite.addTest(new GpxParserTest(files[i]));
        }

        return suite;
    }

    /**
     * Overriding runTest instead of defining test methods lets every suite entry share this body,
     * with getName supplying the file.
     */
    public void runTest() {
        String resourceName = this.getName();

        // getResource returns null for a missing file, and that null is then passed to GpxParser.
        URL gpxFile = GpxParserTest.class.getResource(resourceName);

        GpxParser parser = new GpxParser(gpxFile);

        // The file name is used as the assertion message, so a failure names the sample that did
        // not parse.
        assertTrue(resourceName, parser.parse());

        System.out.println();
        System.out.println(resourceName + ":");

        List<WayPoint> wayPoints = parser.getWayPoints();

        for (WayPoint wayPoint : wayPoints) {
            System.out.println(wayPoint.toExtendedString());
        }

        // Tracks and routes take the separator so that their multi-line text uses the platform's
        // line endings.
        String lineSep = System.getProperty("line.separator");

        List<Track> tracks = parser.getTracks();

        for (Track track : tracks) {
            System.out.println(track.toExtendedString(lineSep));
        }

        List<Route> routes = parser.getRoutes();

        for (Route route : routes) {
            System.out.println(route.toExtendedString(lineSep));
        }
    }
}
