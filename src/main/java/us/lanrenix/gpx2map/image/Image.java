package us.lanrenix.gpx2map.image;

import java.io.IOException;

/**
 * A simple image representation.  Essentially a wrapper to java.awt.Image that allows
 * access the RGB/RGBA values.
 */
public interface Image
{
    /**
     * Test whether the image has an alpha channel.
     * 
     * @return true if an alpha channel is included in the RGB data.
     */
    public boolean hasAlphaChannel();
    
    /**
     * @return the width of the image (image's are ordered col,row like PostScript).
     */
    public int getWidth();
    
    /**
     * @return the height of the image (image's are ordered col,row like PostScript).
     */
    public int getHeight();
    
    /**
     * @return the number of channels in the image representation (e.g. RGB = 3, RGBA = 4).
     */
    public int getDepth();
    
    /**
     * Get access to the raw image data.  Image's are ordered row,col (like Matrix, not PostScript).
     * 
     * @return the raw data as a 3D array, some loss of efficiency here.
     * @throws IOException if the image data cannot be read.
     */
    public int[][][] getRaster() throws IOException;
    
    /**
     * Get the next raster line in the image. Start with line 0 and work up.
     * 
     * @return an raster line or null if no more are available.
     */
    public int[][] getNextRasterLine() throws IOException;
    
    /**
     * Close the Image and release any and all resources.
     */
    public void close() throws IOException;
}
