/*
 * Test helper that every test class here uses. Each instance owns a fresh temporary directory.
 * run() parses arguments with MainArgumentParser on a new Gpx2Map while capturing System.out and
 * System.err into out and err. render() adds the fells_loop input, the dummy source, the output
 * path and the cache path, then loads the written PPM raster. Call delete() when done to remove
 * the whole directory tree.
 */
package us.lanrenix.gpx2map.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.file.Files;

import us.lanrenix.gpx2map.Gpx2Map;
import us.lanrenix.gpx2map.MainArgumentParser;
import us.lanrenix.gpx2map.image.netpbm.NetpbmImageFactory;

/**
 * Runs gpx2map's command line as Main does, keeping what it prints, and
 * reads the maps it writes.
 */
public class CommandLine
{
    public static final String FELLS_LOOP = "/us/lanrenix/gpx2map/data/test/fells_loop.gpx";

    public final File dir;
    /**
     * out and err hold only the text of the most recent run call.
     */
    public String out;
    public String err;

    public CommandLine() throws IOException
    {
        dir = Files.createTempDirectory("gpx2map").toFile();
    }

    public void delete()
    {
        delete(dir);
    }

    private static void delete(File file)
    {
        // Deletes depth first, because a directory is removed only once it is empty. listFiles
        // gives null for a plain file, which is then deleted directly.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }

    public int run(String... args)
    {
        PrintStream systemOut = System.out;
        PrintStream systemErr = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        // System.setOut and System.setErr replace the streams for the whole JVM. Anything any
        // thread prints during the call is therefore captured.
        System.setOut(new PrintStream(outBytes));
        System.setErr(new PrintStream(errBytes));
        try {
            return new MainArgumentParser(new Gpx2Map()).parseArgs(args);
        } finally {
            // Restored in finally, so the streams and the captured text are set even when
            // parseArgs throws.
            System.setOut(systemOut);
            System.setErr(systemErr);
            out = outBytes.toString();
            err = errBytes.toString();
        }
    }

    /**
     * Renders fells_loop.gpx with the dummy source and the given options,
     * and reads the map.
     */
    public int[][][] render(String... options) throws IOException
    {
        File map = new File(dir, "map.ppm");
        String[] args = new String[options.length + 4];
        args[0] = "--gpsdata=" + resource(FELLS_LOOP);
        args[1] = "--map-source=dummy";
        args[2] = "--output=" + map;
        args[3] = "--cache-dir=" + new File(dir, "cache");
        System.arraycopy(options, 0, args, 4, options.length);
        // A nonzero exit code becomes an AssertionError carrying the captured standard error.
        if (run(args) != 0) {
            throw new AssertionError("render failed: " + err);
        }
        return NetpbmImageFactory.instance.loadImage(map).getRaster();
    }

    public static File resource(String path)
    {
        try {
            // Works only for a resource that is a plain file on the classpath; a java.io.File
            // accepts only file: URIs.
            return new File(CommandLine.class.getResource(path).toURI());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(path, e);
        }
    }
}
