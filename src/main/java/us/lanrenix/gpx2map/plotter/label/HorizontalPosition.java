package us.lanrenix.gpx2map.plotter.label;

/**
 * Horizontal label position relative to marker.  Note that the
 * relative position is a possible position on the coordinate plane
 * as well.
 */
public enum HorizontalPosition {
    /**
     * LEFT is -1 because x grows to the right, so a left label has the smaller x.
     */
    LEFT(-1),
    CENTERED(0),
    RIGHT(1);

    private final int relPos;

    HorizontalPosition(int relPos) {
        this.relPos = relPos;
    }

    /**
     * Gets the relative horizontal position as a scalar multiplier of the
     * marker-label distance.
     */
    public int getRelativePosition() {
        return this.relPos;
    }
}
