/*
 * Lists the eight places a label can sit around its marker, each a pair of a vertical and a
 * horizontal position. Label.computeLocation reads that pair to place the label's rectangle, and
 * Label.computePreferredPosition walks the preferred order to pick the first placement that fits
 * inside the image.
 */
package us.lanrenix.gpx2map.plotter.label;

import java.util.Arrays;

/**
 * Label position relative to marker.  This enumeration encapsulates all
 * possible position variants, *including the preferred order*.
 */
public enum LabelPosition {
    /**
     * Declaration order runs clockwise from the upper left and sets only values(), which the
     * annealing picks from at random; it has no effect on preference.
     */
    ABOVE_LEFT(VerticalPosition.ABOVE,
               HorizontalPosition.LEFT),
    ABOVE_CENTERED(VerticalPosition.ABOVE,
                   HorizontalPosition.CENTERED),
    ABOVE_RIGHT(VerticalPosition.ABOVE,
                HorizontalPosition.RIGHT),
    CENTERED_RIGHT(VerticalPosition.CENTERED,
                   HorizontalPosition.RIGHT),
    BELOW_RIGHT(VerticalPosition.BELOW,
                HorizontalPosition.RIGHT),
    BELOW_CENTERED(VerticalPosition.BELOW,
                   HorizontalPosition.CENTERED),
    BELOW_LEFT(VerticalPosition.BELOW,
               HorizontalPosition.LEFT),
    CENTERED_LEFT(VerticalPosition.CENTERED,
                  HorizontalPosition.LEFT);

    /**
     * Preferred order.
     */
    private static final LabelPosition[] PREFERRED_ORDER = {
        ABOVE_CENTERED,
        BELOW_CENTERED,
        CENTERED_RIGHT,
        CENTERED_LEFT,
        ABOVE_LEFT,
        ABOVE_RIGHT,
        BELOW_LEFT,
        BELOW_RIGHT
    };

    private final VerticalPosition vertical;
    private final HorizontalPosition horizontal;

    /**
     * Creates a relative label position.
     */
    LabelPosition(VerticalPosition vertical, HorizontalPosition horizontal) {
        this.vertical = vertical;
        this.horizontal = horizontal;
    }

    /**
     * The asserts, active only with -ea, check that every constant appears exactly once. The
     * shared array itself is returned, so writing into it changes the order for every later
     * caller.
     */
    public static LabelPosition[] getPreferredOrder() {
        assert PREFERRED_ORDER.length == values().length;
        assert Arrays.asList(PREFERRED_ORDER).containsAll(Arrays.asList(values()));

        return PREFERRED_ORDER;
    }

    public VerticalPosition getVerticalPosition() {
        return vertical;
    }

    public HorizontalPosition getHorizontalPosition() {
        return horizontal;
    }
}
