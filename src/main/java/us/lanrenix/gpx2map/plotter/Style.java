package us.lanrenix.gpx2map.plotter;

import java.util.ArrayList;
import java.util.List;

import us.lanrenix.gpx2map.util.Point;

/**
 * The marker styles drawn in a color at a given radius around a point.
 */
public enum Style implements MarkerStyle {
	BOX("box") {
		@Override
		boolean covers(final int dx, final int dy, final int radius) {
			// Fills the whole square of side 2 * radius + 1.
			return true;
		}
	},
	DOT("dot") {
		@Override
		boolean covers(final int dx, final int dy, final int radius) {
			// Radius 2 includes (1,1) and (2,0) but not (2,1), since 5 > 4.
			return dx * dx + dy * dy <= radius * radius;
		}
	},
	PLUS("plus") {
		@Override
		boolean covers(final int dx, final int dy, final int radius) {
			// Arms are three pixels wide, whatever the radius.
			return Math.abs(dx) <= 1 || Math.abs(dy) <= 1;
		}
	},
	X("x") {
		@Override
		boolean covers(final int dx, final int dy, final int radius) {
			// Both diagonals, each three pixels wide.
			return Math.abs(Math.abs(dx) - Math.abs(dy)) <= 1;
		}
	},
	DIAMOND("diamond") {
		@Override
		boolean covers(final int dx, final int dy, final int radius) {
			return Math.abs(dx) + Math.abs(dy) <= radius;
		}
	};

	private final String name;

	Style(final String name) {
		this.name = name;
	}

	/**
	 * Look up a style by its name, ignoring case.
	 * 
	 * @param name the style name
	 * @return the style, or null if there is no such style
	 */
	public static Style getStyle(final String name) {
		for (Style style: values()) {
			// equalsIgnoreCase(null) is false, so a null name gives null.
			if (style.name.equalsIgnoreCase(name)) {
				return style;
			}
		}

		return null;
	}

	/**
	 * @return true if the pixel at the given offset from the centre belongs
	 *  to a marker of this style and radius
	 */
	abstract boolean covers(int dx, int dy, int radius);

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean hasConstantDimensions() {
		return false;
	}

	/**
	 * @return 0: the width depends on the radius
	 */
	@Override
	public int getWidth() {
		return 0;
	}

	/**
	 * @return 0: the height depends on the radius
	 */
	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public AbstractShape getShape(final Point centre, final int radius, final Color color) {
		final List<Pixel> pixels = new ArrayList<Pixel>();
		// Radius 0 gives one pixel for every style. A negative radius gives an empty shape.
		for (int dy = -radius; dy <= radius; dy++) {
			for (int dx = -radius; dx <= radius; dx++) {
				if (covers(dx, dy, radius)) {
					pixels.add(new Pixel(centre.getX() + dx, centre.getY() + dy, color));
				}
			}
		}

		return new Shape(pixels);
	}
}
