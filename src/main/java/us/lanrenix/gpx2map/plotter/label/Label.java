package us.lanrenix.gpx2map.plotter.label;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.lanrenix.gpx2map.plotter.AlphaPixel;
import us.lanrenix.gpx2map.plotter.Color;
import us.lanrenix.gpx2map.plotter.Pixel;
import us.lanrenix.gpx2map.util.Point;
import us.lanrenix.gpx2map.util.Rectangle;

/**
 * A Label includes the dimensions, position, and image data of the rendered
 * label.  The position can be modified by the layout manager to ensure a
 * optimal placement.
 */
public class Label {
    private final String label;
    private final Font font;
    private final Color color;
    private final Point marker;
    private final int distance;
    private final byte[][] textAlphaRasters;
    private final int width;
    private final int height;
    private final LabelPosition preferredPosition;

    private LabelPosition position;
    private Rectangle area;

    /**
     * Creates a new Label.
     * @param label the text of the label to render.
     * @param marker the location of the marker point, used to compute the
     * position on the page.
     * @param distance the distance from the marker to draw the label.
     * @param font the label font.
     * @param color the text color.
     * @param imageBounds the bounds of the page.
     */
    public Label(String label, Point marker, int distance,
                 Font font, Color color, Rectangle imageBounds) {
        this.label = label;
        this.font = font;
        this.color = color;
        this.marker = marker;
        this.distance = distance;

        // Must run before width and height are read, and those must be set before
        // computePreferredPosition. computeLocation depends on both.
        this.textAlphaRasters = renderText();
        // Row 0 gives the width, so the rendered raster needs at least one row.
        this.width = textAlphaRasters[0].length;
        this.height = textAlphaRasters.length;
        this.preferredPosition = computePreferredPosition(imageBounds);

        this.position = preferredPosition;
        // The area is computed lazily by getRectangle from the current position.
        this.area = null;
    }

    /**
     * Gets the label's currently set position.
     */
    public LabelPosition getPosition() {
        return position;
    }

    /**
     * Gets the preferred position.
     */
    public LabelPosition getPreferredPosition() {
        return preferredPosition;
    }

    /**
     * Sets the label position.
     */
    public void setPosition(LabelPosition position) {
        this.position = position;
        // Clearing the cached area is required. Otherwise getRectangle and getPixels would keep
        // using the old position's rectangle.
        this.area = null;
    }

    /**
     * Gets the rectangle that represents the label.
     */
    public Rectangle getRectangle() {
        if (area == null) {
            area = computeLocation(position);
        }

        return area;
    }

    /**
     * Gets a list of all the non-transparent pixels that comprise the label.
     */
    public List<Pixel> getPixels() {
        // Every pixel is offset by the rectangle's upper-left corner, so the pixels follow the
        // current position.
        Point upperLeft = getRectangle().getUpperLeftPoint();

        int textX = upperLeft.getX();
        int textY = upperLeft.getY();

        List<Pixel> pixelData = new ArrayList<Pixel>();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int alpha = textAlphaRasters[y][x] & 0x0ff; // unsigned
                if (alpha != 0) {
                    pixelData.add(new AlphaPixel(textX + x, textY + y,
                                                 color, alpha));
                }
            }
        }

        return pixelData;
    }

    /**
     * Render the text into an off-screen buffer and read it back as raw
     * data. The result is a map alpha values.  The color is known from the
     * this.color field.
     *
     * The alpha matrix is indexed by y then x, i.e., textAlpha[y][x].
     * The alpha values are 0 (transparent) to 255 (opaque). To get the
     * unsigned value use: alpha & 0x0ff.
     */
    private byte[][] renderText() {
        float size = font.getSize();

        // the context of an antialiased graphics, as below; the buffer fits the text
        FontRenderContext frc = new FontRenderContext(null, true, false);
        // TextLayout rejects a zero-length string, so a label must have at least one character.
        TextLayout layout = new TextLayout(label, font, frc);

        // The buffer is made large enough that the bounds read back below lie inside it. The width
        // adds 5 pixels of margin on each side of the text's right edge. The height is five times
        // the font size.
        BufferedImage image = new BufferedImage(10 + (int)Math.ceil(layout.getBounds().getMaxX()), (int)(size * 5),
                                                BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = image.createGraphics();
        g2d.addRenderingHints(Collections.singletonMap(RenderingHints.KEY_ANTIALIASING,
                                                       RenderingHints.VALUE_ANTIALIAS_ON));

        // The baseline sits at 4*size, which leaves four font sizes above it for ascent and one
        // below for descent. For example, size 12 gives a 60-pixel buffer with the baseline at y
        // 48.
        Point p = new Point(5, (int)(size * 4));

        // A new TYPE_INT_ARGB image starts fully transparent, so only the drawn text has nonzero
        // alpha.
        g2d.setBackground(java.awt.Color.BLACK);
        g2d.setColor(java.awt.Color.WHITE);

        layout.draw(g2d, p.getX(), p.getY());
        g2d.dispose();
        Rectangle2D bounds = layout.getBounds();

        // Converts the text's bounds, which are relative to the baseline origin, into buffer
        // coordinates. The extra column keeps the antialiased right edge.
        java.awt.Rectangle realBounds =
            new java.awt.Rectangle(p.getX() + (int)Math.floor(bounds.getX()),
                                   p.getY() + (int)Math.floor(bounds.getY()),
                                   (int)Math.ceil(bounds.getWidth()) + 1,
                                   (int)Math.ceil(bounds.getHeight()));

        byte[][] renderedText = new byte[realBounds.height][realBounds.width];

        int[] pixels = new int[4];
        Raster raster = image.getData(realBounds);
        for (int x = 0; x < raster.getWidth(); x++) {
            for (int y = 0; y < raster.getHeight(); y++) {
                // The raster from getData keeps the image's coordinates, so its minX and minY are
                // added back.
                raster.getPixel(x + raster.getMinX(), y + raster.getMinY(), pixels);

                // Band 3 of an ARGB raster is alpha. The colour is taken later from this.color, so
                // only alpha is kept.
                renderedText[y][x] = (byte)pixels[3];
            }
        }

        return renderedText;
    }

    /**
     * Finds the first LabelPosition in the preferredOrder array that
     * places the label within the imageBounds.  If none fit, the first
     * position is returned.
     */
    private LabelPosition computePreferredPosition(Rectangle imageBounds) {
        LabelPosition[] preferredOrder = LabelPosition.getPreferredOrder();

        // The first position whose rectangle fits inside the image wins. Off-page placements are
        // used only when nothing fits.
        for (int p = 0; p < preferredOrder.length; p++) {
            LabelPosition pos = preferredOrder[p];

            Rectangle location = computeLocation(pos);
            if (location.within(imageBounds)) {
                return pos;
            }
        }

        return preferredOrder[0];
    }

    /**
     * Computes the location of the label if the relative position is set to
     * <code>position</code>.
     */
    private Rectangle computeLocation(LabelPosition position) {
        VerticalPosition vertPos = position.getVerticalPosition();
        HorizontalPosition horizPos = position.getHorizontalPosition();

        int y;
        if (vertPos == VerticalPosition.ABOVE) {
            // y grows downward, so ABOVE subtracts both the height and the distance. For example,
            // marker (100,50), width 40, height 12 and distance 8 give ABOVE_CENTERED corners
            // (80,30) and (120,42).
            y = marker.getY() - height - distance;
        } else if (vertPos == VerticalPosition.CENTERED) {
            y = marker.getY() - height / 2;
        } else {
            y = marker.getY() + distance;
        }

        int x;
        if (horizPos == HorizontalPosition.LEFT) {
            x = marker.getX() - width - distance;
        } else if (horizPos == HorizontalPosition.CENTERED) {
            x = marker.getX() - width / 2;
        } else {
            x = marker.getX() + distance;
        }

        // The rectangle is given as two corners, not as a width and height.
        return new Rectangle(x, y, x + width, y + height);
    }
}
