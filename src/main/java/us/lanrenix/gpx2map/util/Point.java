package us.lanrenix.gpx2map.util;

/**
 * An immutable point with zero-based x, y pixel coordinates; y grows
 * downwards.
 */
public class Point
{
    private final int x;
    private final int y;

    /**
     * Construct a point.
     * 
     * @param x the x coordinate.
     * @param y the y coordinate.
     */
    public Point(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * The x coordinate of this point.
     * 
     * @return this point's x coordinate.
     */
    public int getX() { return x; }

    /**
     * The y coordinate of this point.
     * 
     * @return this point's y coordinate.
     */
    public int getY() { return y; }

    /**
     * The euclidean distance between two points.
     * 
     * @param other the other point.
     * @return the distance in pixels.
     */
    public double distanceTo(Point other)
    {
        // For example, (0, 0) to (3, 4) is 5.0. The order of the points does not matter, since
        // both differences are squared.
        double dx = other.x - x;
        double dy = other.y - y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Is this point inside of (or on the border of) <code>bounds</code>?
     * 
     * @param bounds the bounds.
     * @return true if this point is within {@code bounds}.
     */
    public boolean within(Rectangle bounds)
    {
        // Assumes the upper-left corner has the smaller x and y. Each test is strict, so points on
        // the border count as inside.
        return !leftOf(bounds.getUpperLeftPoint()) &&
               !above(bounds.getUpperLeftPoint()) &&
               !rightOf(bounds.getLowerRightPoint()) &&
               !below(bounds.getLowerRightPoint());
    }

    /**
     * Is this point inside of (or on the border of) a rectangular area of
     * the given dimensions, i.e. 0 &lt;= x &lt;= width and 0 &lt;= y &lt;= height?
     * 
     * @param bounds the dimensions.
     * @return true if this point is within {@code bounds}.
     */
    public boolean within(Dimension bounds)
    {
        // Inclusive at both ends: with width 100, both x = 0 and x = 100 pass, one more than the
        // pixels in a row.
        return x >= 0 && x <= bounds.getWidth() &&
               y >= 0 && y <= bounds.getHeight();
    }

    /**
     * Is this point to the left of <code>other</code>?
     * 
     * @param other the other point.
     * @return true if this point's x coordinate is less than the other's.
     */
    public boolean leftOf(Point other) { return x < other.x; }

    /**
     * Is this point to the right of <code>other</code>?
     * 
     * @param other the other point.
     * @return true if this point's x coordinate is greater than the other's.
     */
    public boolean rightOf(Point other) { return x > other.x; }

    /**
     * Is this point above <code>other</code>?
     * 
     * @param other the other point.
     * @return true if this point's y coordinate is less than the other's.
     */
    public boolean above(Point other) { return y < other.y; }

    /**
     * Is this point below <code>other</code>?
     * 
     * @param other the other point.
     * @return true if this point's y coordinate is greater than the other's.
     */
    public boolean below(Point other) { return y > other.y; }

    /**
     * Equal only to another Point with both coordinates equal, matching hashCode.
     */
    @Override
    public boolean equals(Object other)
    {
        return other instanceof Point &&
               x == ((Point) other).x && y == ((Point) other).y;
    }

    /**
     * For example, (1, 2) hashes to 33, as does (0, 33). Such collisions are allowed, and overflow
     * simply wraps.
     */
    @Override
    public int hashCode() { return x * 31 + y; }
}
