package us.lanrenix.gpx2map.plotter;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import us.lanrenix.gpx2map.plotter.label.Label;
import us.lanrenix.gpx2map.plotter.label.LabelPositioningAlgorithm;
import us.lanrenix.gpx2map.source.MapSource;
import us.lanrenix.gpx2map.util.Point;
import us.lanrenix.gpx2map.util.ProgressMeter;

/**
 * Abstract class for plotting text on an image.
 */
abstract class AbstractTextPlotter extends AbstractPlotter {
	/** Labels are on top of tracks, way points, etc. */
	private static final int INITIAL_TEXT_Z_ORDERING = 1;
	
	/** The default font name */
	public static final String DEFAULT_FONT_NAME = "Helvetica";
	/** A safe (default) font name for cases where glyphs cannot be found */ 
	private static final String SAFE_FONT_NAME = "Sans Serif";
	
	/** The default font size */
	public static final float DEFAULT_FONT_SIZE = 30.0f;
	
	/**
	 * A null font means it is decoded again on the next drawLabel.
	 */
	private String fontname = DEFAULT_FONT_NAME;
	private float fontsize = DEFAULT_FONT_SIZE;
	private Font font;
	private List<Label> labels = new ArrayList<Label>();
	
	/**
	 * Construct a basic text plotter
	 * 
	 * @param mapSource a map source which tells how images map to locations; see
	 *  {@link AbstractPlotter#AbstractPlotter(File, MapSource) for details.}
	 */
	protected AbstractTextPlotter(File netpbmFile, MapSource mapSource) {
		super(netpbmFile, mapSource);
	}
	
	/**
	 * Set the default size for drawn text.
	 * 
	 * @param fontsize the size of the font in points
	 */
	public void setFontSize(float fontsize) {
		this.fontsize = fontsize;
		// Only labels created after this call get the new size; existing labels keep their font.
		this.font = null;
	}
	
	/**
	 * Set the (Java) font name to use for drawing text.
	 * 
	 * @param fontname the name of the font (in the format used by java.awt.Font.decode)
	 */
	public void setFontName(String fontname) {
		this.fontname = fontname;
		this.font = null;
	}
	
	/**
	 * Create a label, to be drawn adjacent to a particular way point.
	 * 
	 * @param labelString the label text
	 * @param adjacentTo the pixel the label is adjacent to (may overlap the label)
	 * @param distanceThreshold a distance (in pixels) that the label must be from other
	 *  labels
	 * @param color the color all pixels of the text should be drawn in
	 */
	protected void drawLabel(String labelString, Point adjacentTo, int distanceThreshold, Color color) {
		if (font == null) {
			// Fallback order is the requested name, then the default name (skipped if it was the
			// request), then the safe name.
			font = Font.decode(fontname);
			if ((font == null) && !DEFAULT_FONT_NAME.equals(fontname)) {
				font = Font.decode(DEFAULT_FONT_NAME);
			}
			if (font == null) {
				font = Font.decode(SAFE_FONT_NAME);
			}
			// The size is applied in points.
			font = font.deriveFont(fontsize);
		}
		
		// The crop rectangle is taken now, so setCropping must be called before labels are drawn.
		Label label = new Label(labelString, adjacentTo, distanceThreshold, font, color, getCroppingRectangle());
		labels.add(label);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see us.lanrenix.gpx2map.plotter.AbstractPlotter#execute(us.lanrenix.gpx2map.util.ProgressMeter)
	 */
	@Override
	public void execute(ProgressMeter meter) throws IOException {
		// now that we have all of the labels, use glyph information to compute good
		// positions and add shape information to the plotter
		new LabelPositioningAlgorithm(labels).computePositions();
		// Must follow computePositions, because each label's pixels are taken at their computed
		// position.
		addTextShapes();
		
		super.execute(meter);
	}

	/**
	 * Add shapes representing the labels in the list.
	 */
	private void addTextShapes() {
		for (Label label: labels) {
			List<Pixel> pixels = label.getPixels();
			Shape textShape = new Shape(pixels);
			// z 1 keeps text above lines added at 0; renumbering preserves this order.
			textShape.setZOrdering(INITIAL_TEXT_Z_ORDERING);
			addShape(textShape);
		}
	}
}
