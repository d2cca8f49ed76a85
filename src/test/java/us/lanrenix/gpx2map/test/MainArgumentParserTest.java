/*
 * Runs MainArgumentParser.parseArgs on several argument sets and checks the status code each one
 * returns.
 */
package us.lanrenix.gpx2map.test;

import junit.framework.TestCase;

import us.lanrenix.gpx2map.Gpx2Map;
import us.lanrenix.gpx2map.MainArgumentParser;

public class MainArgumentParserTest extends TestCase
{

    public MainArgumentParserTest(String name)
    {
        super(name);
    }
    
    public void testArguments()
    {
        String[] args = new String[]
           {"--map-source=terraserver_usa",
            "--map-scale=2.0",
            "--map-type=USGS_DRG",
            "--help",
            "--gpsdata=foo.xml",
            "--cache-dir=.cache",
            "--output=foo",
            "--ignore-tracks",
            "--ignore-waypoints",
            "--track-color=Red",
            "--track-label=true",
            "--trackpoint-style=box",
            "--trackpoint-radius=10",
            "--waypoint-color=blue",
            "--waypoint-style=x",
            "--waypoint-radius=7",
            "--route-color=greeN",
            "--route-label=false",
            "--routepoint-style=diamond",
            "--routepoint-radius=3",
            "--font-size=15.8",
            "--font-name=Times New Roman",
            "--margin=10",
            "--join-track-segments=true",
             };
        // A full set of options is accepted with status 0, even though it includes --help. The
        // same holds for --print-styles or --print-colors given alone.
        doMain(args, 0);
        
        args = new String[] {"--print-styles"};
        doMain(args, 0);
        
        args = new String[] {"--print-colors"};
        doMain(args, 0);
        
        args = new String[]
           {"--gpsdata=foo.xml",
            "--map-source=terraserver_usa",
            "--map-scale=2.0",
            "--map-type=USGS_DRG",
            "--ignore-tracks",
            "--ignore-waypoints",
            "--ignore-routes",
             };
        // Ignoring tracks, waypoints and routes together yields status 3. So does combining
        // --gpsdata with a print option, or giving both print options.
        doMain(args, 3);
        
        args = new String[] {"--gpsdata=foo.xml", "--print-styles"};
        doMain(args, 3);
        
        args = new String[] {"--gpsdata=foo.xml", "--print-colors"};
        doMain(args, 3);
        
        args = new String[] {"--print-styles", "--print-colors"};
        doMain(args, 3);
        
        args = new String[] {"--unknown-arg=foo.bar"};
        // An unrecognized option yields status 2.
        doMain(args, 2);
    }
    
    /**
     * Creating a new Gpx2Map and parser for each call keeps options parsed from one set from
     * carrying over into the next.
     */
    private void doMain(String[] args, int expected)
    {
        Gpx2Map main = new Gpx2Map();
        MainArgumentParser parser = new MainArgumentParser(main);
        
        assertEquals(expected, parser.parseArgs(args));
    }
}
