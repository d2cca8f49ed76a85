package us.lanrenix.gpx2map.source;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import us.lanrenix.gpx2map.image.CompositeImageFactory;
import us.lanrenix.gpx2map.image.Image;
import us.lanrenix.gpx2map.image.netpbm.NetpbmStitcher;
import us.lanrenix.gpx2map.image.netpbm.WritablePpmImage;
import us.lanrenix.gpx2map.util.ProgressMeter;

/**
 * A map source whose map is a grid of tiles downloaded from URLs into a
 * cache directory.
 */
public abstract class AbstractTiledUrlMapSource
    implements MapSource
{
    private static final String COMPRESSED_CACHE_FILE_EXTENSION = ".ppm.gz";

    /**
     * Null until setCacheDir is called.
     */
    private File cacheDir;

    protected abstract int getColumnCount();

    protected abstract int getRowCount();

    /**
     * Gets the cached tile file; row 0 is the northern one.
     */
    protected abstract File getTile(int column, int row);

    @Override
    public void setCacheDir(File cacheDir)
    {
        this.cacheDir = cacheDir;
    }

    protected File getCacheDir()
    {
        return cacheDir;
    }

    protected String getCompressedCacheFileExtension()
    {
        return COMPRESSED_CACHE_FILE_EXTENSION;
    }

    /**
     * Downloads an image and stores it as a gzip-compressed PPM.
     */
    protected void download(URL url, File file)
        throws IOException
    {
        download(url, file, true);
    }

    /**
     * Downloads a file.
     *
     * @param convert store the image as a gzip-compressed PPM, rather than
     * the bytes as they come.
     */
    protected void download(URL url, File file, boolean convert)
        throws IOException
    {
        File dir = file.getAbsoluteFile().getParentFile();
        // Checking exists first avoids failing when mkdirs returns false for a directory that is
        // already there.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Could not create directory hierarchy: " + dir.getCanonicalPath());
        }

        if (convert) {
            // Whatever format the server sends, it is re-encoded, so converted tiles share one
            // format in the cache.
            Image image = CompositeImageFactory.instance.loadImage(url);
            WritablePpmImage ppm = new WritablePpmImage(file, image.getWidth(), image.getHeight(), 255, true);
            // Exactly one raster line is read and written per row, top to bottom.
            for (int y = 0; y < image.getHeight(); y++) {
                ppm.writeRaster(image.getNextRasterLine());
            }
            ppm.close();
            image.close();
        } else {
            InputStream in = url.openStream();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    // Copies in 8 KiB chunks. Both streams are closed even if the copy fails.
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * Joins the tiles, row by row, into one PPM image.
     */
    @Override
    public void stitchTiles(File output, ProgressMeter meter)
        throws IOException
    {
        List<List<File>> tiles = new ArrayList<List<File>>();
        // Rows are gathered from row 0, the northern one, so the top of the stitched image is
        // north.
        for (int row = 0; row < getRowCount(); row++) {
            List<File> tileRow = new ArrayList<File>();
            for (int column = 0; column < getColumnCount(); column++) {
                tileRow.add(getTile(column, row));
            }
            tiles.add(tileRow);
        }

        new NetpbmStitcher(tiles, true).execute(output, meter);
    }
}
