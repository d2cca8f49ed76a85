package us.lanrenix.gpx2map.image.generic;

import us.lanrenix.gpx2map.image.Image;

/**
 * A very simple image representation that is used by the image factory.
 * It simply provides access to the raw raster data.
 */
public class GenericImage implements Image
{
    private final int width;
    private final int height;
    private final int[][][] raster;
    private final boolean hasAlphaChannel;
    
    private int currentRasterLine;
    
    /**
     * Create an Image from raw RGB or RGBA raster data.  This package protected constructor
     * is intended to be used only by the GenericImageFactory.
     * 
     * @param raster the raw raster data.
     * @param hasAlphaChannel iff the image has an alpha channel: shorthand to save a query.
     */
    GenericImage(int[][][] raster, boolean hasAlphaChannel)
    {
        // Rows are the first index: height is the row count and width comes from row 0. An empty
        // raster throws here, and all rows are assumed to be equal in length.
        this.height = raster.length;
        this.width = raster[0].length;
        this.raster = raster;
        this.hasAlphaChannel = hasAlphaChannel;
    }
    
    /**
     * Test whether the image has an alpha channel.
     * 
     * @return true if an alpha channel is included in the RGB data.
     */
    public boolean hasAlphaChannel()
    {
        return hasAlphaChannel;
    }
    
    /**
     * @return the width of the image (image's are ordered col,row like PostScript).
     */
    public int getWidth()
    {
        return width;
    }
    
    /**
     * @return the height of the image (image's are ordered col,row like PostScript).
     */
    public int getHeight()
    {
        return height;
    }
    
    /**
     * Depth follows the alpha flag alone: 4 with alpha, 3 without.
     */
    public int getDepth()
    {
        if (hasAlphaChannel)
        {
            return 4;
        }
        else
        {
            return 3;
        }
    }
    
    /**
     * Get access to the raw image data.  Image's are ordered row,col (like Matrix, not PostScript).
     * 
     * @return the raw data as a 3D array, some loss of efficiency here.
     */
    public int[][][] getRaster()
    {
        // The stored array itself is returned, so changes made by the caller show in this image.
        return raster;
    }
    
    /**
     * Get the next raster line in the image. Start with line 0 and work up.
     * 
     * @return the next raster line, or null if no more are available.
     */
    public int[][] getNextRasterLine()
    {
        if (currentRasterLine < height)
        {
            // Returns the row and then advances; after height calls, every further call returns
            // null.
            return raster[currentRasterLine++];
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Close the Image and release any and all resources.
     */
    public void close()
    {
        // The raster is kept; this only rewinds, so line reading starts again at row 0.
        currentRasterLine = 0;
    }
}
