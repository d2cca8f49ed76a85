/*
 * Starts a local tile server from stubs/terraserver/TerraserverStub.java as a separate java
 * process on a free port, and points gpx2map at it through the gpx2map.terraserver.url property.
 * It then renders fells_loop with the terraserver_usa source three times. The first run uses scale
 * 2.0. The second uses 0.25 and must produce identical bytes. The third runs after the server has
 * stopped, so its tiles can come only from the cache directory. The finally block stops the
 * server, clears the property and deletes the temporary directory on every path.
 */
package us.lanrenix.gpx2map.source.terraserver_usa.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import junit.framework.TestCase;

import us.lanrenix.gpx2map.image.netpbm.NetpbmImageFactory;
import us.lanrenix.gpx2map.test.CommandLine;

/**
 * Renders from the Terraserver stand-in (stubs/terraserver), then from the
 * cache with the stand-in stopped.
 */
public class TerraserverUsaMapSourceTest extends TestCase
{
    public TerraserverUsaMapSourceTest(String name)
    {
        super(name);
    }

    public void testRenderFromServerThenFromCache() throws Exception
    {
        CommandLine commandLine = new CommandLine();
        File first = new File(commandLine.dir, "first.ppm");
        File second = new File(commandLine.dir, "second.ppm");
        String[] args = {"--gpsdata=" + CommandLine.resource(CommandLine.FELLS_LOOP),
                         "--map-source=terraserver_usa", "--map-type=USGS_DRG", "--map-scale=2.0",
                         "--cache-dir=" + new File(commandLine.dir, "cache"), "--output=" + first};

        // Binding to port 0 lets the system choose a free port. The socket is closed so that the
        // server process can bind that port.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // Launches the .java file directly with the running JDK's java. Its standard error is
        // merged into standard output, so one reader sees everything it prints.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                            "stubs/terraserver/TerraserverStub.java", String.valueOf(port))
            .redirectErrorStream(true).start();
        try {
            BufferedReader serverOut = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // The loop starts from "" and reads until a line contains "listening". readLine gives
            // null once the process's output ends, so a server that exits early fails the
            // assertion instead of hanging the test.
            for (String line = ""; !line.contains("listening"); line = serverOut.readLine()) {
                assertNotNull("the stand-in did not start", line);
            }
            System.setProperty("gpx2map.terraserver.url",
                               "http://localhost:" + port + "/tile.ashx?T=%t&S=%s&X=%x&Y=%y&Z=%z");
            assertEquals(commandLine.err, 0, commandLine.run(args));

            // DRG tiles are 2 m a pixel at the finest: a finer scale asks for those, the same map
            String[] finer = args.clone();
            // Index 3 is the scale argument and index 5 the output argument in args.
            finer[3] = "--map-scale=0.25";
            finer[5] = "--output=" + second;
            assertEquals(commandLine.err, 0, commandLine.run(finer));
            assertTrue(Arrays.equals(Files.readAllBytes(first.toPath()), Files.readAllBytes(second.toPath())));
            // waitFor makes sure the process has exited before the cache-only run below.
            server.destroy();
            server.waitFor();

            // a track point, at 42.438N 71.106W: UTM zone 19 326783.7E 4700557.4N; the
            // map's north-west corner, 42.445N 71.115W, is at 326062.8E 4701353.1N; 2 m a pixel
            int[][][] map = NetpbmImageFactory.instance.loadImage(first).getRaster();
            // In UTM zone 19, (326783.7 − 326062.8) / 2 = 360.45 gives column 360, and (4701353.1
            // − 4700557.4) / 2 = 397.85 gives row 398.
            assertEquals("[255, 0, 0]", Arrays.toString(map[398][360]));

            args[args.length - 1] = "--output=" + second;
            // The server is down at this point, so every tile must come from the cache; the map
            // must match the first one byte for byte.
            assertEquals(commandLine.err, 0, commandLine.run(args));
            assertTrue(Arrays.equals(Files.readAllBytes(first.toPath()), Files.readAllBytes(second.toPath())));
        } finally {
            server.destroy();
            System.clearProperty("gpx2map.terraserver.url");
            commandLine.delete();
        }
    }
}
