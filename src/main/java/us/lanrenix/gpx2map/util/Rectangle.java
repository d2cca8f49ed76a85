package us.lanrenix.gpx2map.util;

/**
 * Represents a rectangle. Provides some useful methods for calculating
 * aspects of rectangles together. Rectangles are immutable value objects
 * and are constructed with zero-based x, y coordinates.
 *
 */
public class Rectangle
{
    /**
     * All four corners are derived from two in the constructor, so they always line up on two x
     * and two y values.
     */
    private final Point upperLeft;
    private final Point upperRight;
    private final Point lowerRight;
    private final Point lowerLeft;
    
    /**
     * Construct a new rectangle from the given point coordinates.
     * The way these points will be used is as follows:<br/>
     * <code>P1 (x1, y1) +-----------------+  P2 (x2, y1)<br/>
     *                   | X, Y            |<br/>
     * P4 (x1, y2) +-----------------+  P3 (x2, y2)</code><br/>
     * 
     * @param x1 the x coordinate of point 1.
     * @param y1 the y coordinate of point 1.
     * @param x2 the x coordinate of point 3.
     * @param y2 the y coordinate of point 3.
     */
    public Rectangle(int x1, int y1, int x2, int y2)
    {
        // The asserts run only when assertions are enabled. Without them, inverted coordinates
        // give a negative width and height.
        assert(x1 <= x2);
        assert(y1 <= y2);
        
        //  +-----------------+
        //  | X, Y            |
        // P1 (x1, y1)        |
        //  +-----------------+
        upperLeft = new Point(x1, y1);
        
        //  +-----------------+
        //  | X, Y            |
        // P1 (x1, y1) P2 (x2, y1)
        //  +-----------------+
        upperRight = new Point(x2, y1);
        
        //  +-----------------+
        //  | X, Y            |
        // P4 (x1, y2) P3 (x2, y2)
        //  +-----------------+
        lowerRight = new Point(x2, y2);

        //  +-----------------+
        //  | X, Y            |
        // P4 (x1, y2)        |
        //  +-----------------+
        lowerLeft = new Point(x1, y2);
    }
    
    /**
     * Construct a new rectangle with the given vertex points.
     * 
     * @param upperLeft the upper left vertex
     * @param lowerRight the lower right vertex
     */
    public Rectangle(Point upperLeft, Point lowerRight)
    {
        // Only the two given corners are used. A null point throws NullPointerException.
        this(upperLeft.getX(), upperLeft.getY(),
             lowerRight.getX(), lowerRight.getY());
    }

    /**
     * Get the point in the upper left corner.
     * 
     * @return the upper left point
     */
    public Point getUpperLeftPoint() { return upperLeft; }

    /**
     * Get the point in the upper right corner.
     * 
     * @return the upper right point.
     */
    public Point getUpperRightPoint() { return upperRight; }

    /**
     * Get the point in the lower right corner.
     * 
     * @return the lower right point.
     */
    public Point getLowerRightPoint() { return lowerRight; }
    
    /**
     * Get the point in the lower left corner.
     * 
     * @return the lower left point.
     */
    public Point getLowerLeftPoint() { return lowerLeft; }

    /**
     * The width of this rectangle.
     * 
     * @return this rectangle's width.
     */
    public int getWidth()
    { return lowerRight.getX() - upperLeft.getX(); }

    /**
     * The height of this rectangle.
     * 
     * @return this rectangle's height.
     */
    public int getHeight()
    { return lowerRight.getY() - upperLeft.getY(); }
    
    /**
     * Determines if two rectangles overlap.
     * 
     * @param other the other rectangle.
     * @return true if the two rectangles overlap.
     */
    public boolean overlaps(Rectangle other)
    {
        // P1  +-----+  P2
        //     |   Y |
        //     +-----+P3
        //   P4    X
        // crossed like a plus sign, no corner of either lies inside the
        // other, but one of these two points lies inside both
        Point cross1 = new Point(other.upperLeft.getX(), upperLeft.getY());
        // In the plus-sign case no corner lies inside the other rectangle. Both crossing points
        // pair one rectangle's left edge with the other's top edge, and one of them lies inside
        // both.
        Point cross2 = new Point(upperLeft.getX(), other.upperLeft.getY());
        // Corners are tested in both directions because a small rectangle inside a large one has
        // no large-rectangle corner inside the small one.
        return upperLeft.within(other) ||
        	   upperRight.within(other) ||
        	   lowerRight.within(other) ||
        	   lowerLeft.within(other) ||
        	   other.upperLeft.within(this) ||
        	   other.upperRight.within(this) ||
        	   other.lowerRight.within(this) ||
        	   other.lowerLeft.within(this) ||
        	   (cross1.within(this) && cross1.within(other)) ||
        	   (cross2.within(this) && cross2.within(other));
    }

    /**
     * Calculates the area of this rectangle.
     * 
     * @return the area of this rectangle.
     */
    public int calculateArea()
    { return getWidth() * getHeight(); }

    /**
     * Calculate the portion of the two rectangles that overlaps.
     * Both rectangles are assumed to fit inside of the same 
     * rectangular area (with the same origin). This returns a number
     * representing what fraction of the larger rectangle's area is
     * covered by the overlap. If the rectangles do not overlap no
     * overlap is reported (0.0). Because the calculation chooses the 
     * larger rectangle to take as the relevant area, this calculation
     * is symmetric.
     * 
     * @param other the other rectangle.
     * @return the overlap fraction (0.0 - 1.0).
     */
    public double calculateOverlap(Rectangle other)
    {
        // This check must come first. For disjoint rectangles the edge differences below would not
        // describe an overlap.
        if (!this.overlaps(other))
        {
            return 0.0;
        }
        
        Rectangle larger = this;
        Rectangle smaller = other;
        // On equal areas this stays the larger one. The denominator is the same either way, which
        // keeps the result symmetric.
        if (smaller.calculateArea() > larger.calculateArea())
        {
            Rectangle temp = smaller;
            smaller = larger;
            larger = temp;
        }
        
        // A double here makes the final division floating point instead of integer.
        double largerArea = larger.calculateArea();
        int xOverlap;
        // The overlap runs from the right-hand of the two left edges to the nearer right edge.
        if (larger.upperLeft.leftOf(smaller.upperLeft))
        {
            xOverlap = Math.min(larger.upperRight.getX(),
                                smaller.upperRight.getX()) -
                       smaller.upperLeft.getX();
        }
        else
        {
            xOverlap = Math.min(larger.upperRight.getX(),
                                smaller.upperRight.getX()) -
                       larger.upperLeft.getX();
        }
        
        int yOverlap;
        // This works like the x case, using the lower of the two top edges and the higher of the
        // two bottom edges.
        if (larger.upperLeft.above(smaller.upperLeft))
        {
            yOverlap = Math.min(larger.lowerRight.getY(),
                                smaller.lowerRight.getY()) -
                       smaller.upperLeft.getY();
        }
        else
        {
            yOverlap = Math.min(larger.lowerRight.getY(),
                                smaller.lowerRight.getY()) -
                       larger.upperLeft.getY();
        }
        
        // Example: a 5 by 3 overlap against a larger area of 100 gives 15 / 100 = 0.15.
        return (xOverlap * yOverlap) / largerArea;
    }
    
    /**
     * Is this rectangle drawn completely inside of a rectangular area
     * of the given dimensions?
     * 
     * @param bounds the bounding box to check against.
     * 
     * @return true if this rectangle is within bounds of {@code bounds}.
     */
    public boolean within(Dimension bounds)
    {
        return upperLeft.within(bounds) &&
               upperRight.within(bounds) &&
               lowerRight.within(bounds) &&
               lowerLeft.within(bounds);
    }

    /**
     * Is this rectangle drawn completely inside of <code>bounds</code>?
     * 
     * @param bounds the bounds
     * 
     * @return true if this rectangle is within bounds of {@code bounds}.
     */
    public boolean within(Rectangle bounds)
    {
        // Two corners suffice because the other two share their coordinates.
        return !upperLeft.above(bounds.getUpperLeftPoint()) &&
               !upperLeft.leftOf(bounds.getUpperLeftPoint()) &&
               !lowerRight.below(bounds.getLowerRightPoint()) &&
               !lowerRight.rightOf(bounds.getLowerRightPoint());
    }

    /**
     * Two rectangles are equal if their upper left and lower right
     * vertices are equal.
     * 
     * @param other the rectangle to compare this to.
     * @return true if the rectangles are equal.
     */
    public boolean equals(Rectangle other)
    {
        // Comparing two corners is enough because the other two are derived from them.
        return this.upperLeft.equals(other.upperLeft) &&
               this.lowerRight.equals(other.lowerRight);
    }
    
    /**
     * hashCode uses the same two corners as equals, so equal rectangles hash alike.
     */
    @Override
    public boolean equals(Object other) { return other instanceof Rectangle && equals((Rectangle)other); }
    
    @Override
    public int hashCode() { return upperLeft.hashCode() * 31 + lowerRight.hashCode(); }
}
