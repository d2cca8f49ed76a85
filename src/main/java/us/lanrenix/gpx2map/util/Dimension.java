package us.lanrenix.gpx2map.util;

/**
 * An immutable width and height, in pixels.
 */
public class Dimension
{
    private final int width;
    private final int height;

    /**
     * Construct a dimension.
     * 
     * @param width the width.
     * @param height the height.
     */
    public Dimension(int width, int height)
    {
        // Values are not checked, so negative sizes are kept. Point.within treats both as
        // inclusive, so even 0 by 0 holds (0, 0).
        this.width = width;
        this.height = height;
    }

    /**
     * The width of this dimension.
     * 
     * @return this dimension's width.
     */
    public int getWidth() { return width; }

    /**
     * The height of this dimension.
     * 
     * @return this dimension's height.
     */
    public int getHeight() { return height; }
}
