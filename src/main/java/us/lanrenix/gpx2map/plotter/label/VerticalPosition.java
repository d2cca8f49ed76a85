package us.lanrenix.gpx2map.plotter.label;

/**
 * Vertical label position relative to marker.  Note that the
 * relative position is a possible position on the coordinate plane
 * as well.
 */
public enum VerticalPosition {
    /**
     * ABOVE is -1 because image y grows downward, matching computeLocation subtracting for ABOVE.
     */
    ABOVE(-1),
    CENTERED(0),
    BELOW(1);

    private final int relPos;

    VerticalPosition(int relPos) {
        this.relPos = relPos;
    }

    /**
     * Gets the relative vertical position as a scalar multiplier of the
     * marker-label distance.
     */
    public int getRelativePosition() {
        return this.relPos;
    }
}
