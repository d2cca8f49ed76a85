package us.lanrenix.gpx2map.plotter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A named RGB color.  The named colors are those of the Netpbm color
 * dictionary (Netpbm originals, Crayola crayons, Hollasch, HTML 4.0 and
 * X11 colors); other colors are given as HTML hex triplets (#rrggbb).
 */
public class Color {
	/** The Netpbm color dictionary, without its comments */
	private static final String DICTIONARY = "rgb.txt";

	/** The first color of each (normalized) name, in dictionary order */
	private static final Map<String, Color> namedColors = new HashMap<String, Color>();
	/**
	 * Holds the same colors as namedColors, kept in dictionary order for getColors.
	 */
	private static final List<Color> colors = new ArrayList<Color>();

	/** The first color of each value, by #rrggbb */
	private static final Map<String, Color> dictionaryValues = new HashMap<String, Color>();

	/** Colors given by a value that is not in the dictionary */
	private static final Map<String, Color> addedValues = new HashMap<String, Color>();

	static {
		try {
			// Each line must hold three decimal components, then the name, which may contain
			// spaces. A line with fewer fields throws.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					Color.class.getResourceAsStream(DICTIONARY), "US-ASCII"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.trim().split("\\s+", 4);
				Color color = new Color(fields[3], Integer.parseInt(fields[0]),
						Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));

				String name = normalize(color.getColorName());
				// A later line whose name is already seen, even if it differs only in case or
				// spacing, is ignored.
				if (!namedColors.containsKey(name)) {
					namedColors.put(name, color);
					colors.add(color);
				}
				// Reverse lookup: a value shared by several names maps to the first of them.
				if (!dictionaryValues.containsKey(color.getValue())) {
					dictionaryValues.put(color.getValue(), color);
				}
			}
			reader.close();
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private final String colorName;
	private final int red;
	private final int green;
	private final int blue;

	private Color(final String colorName, final int red, final int green, final int blue) {
		this.colorName = colorName;
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/**
	 * Look up a color by its name (ignoring case and spaces) or by its
	 * value in HTML format (#rrggbb, in any case).  A value that is not
	 * in the dictionary gives a new color named by the value, and the
	 * same color for the same value thereafter.
	 * 
	 * @param name a color name or #rrggbb value
	 * @return the color, or null if there is no such color
	 */
	public static synchronized Color getColor(final String name) {
		// A null name throws NullPointerException. Dictionary values are tried first, so a listed
		// value returns its named color, not a new one.
		if (name.matches("#[0-9a-fA-F]{6}")) {
			final String value = name.toLowerCase();
			Color color = dictionaryValues.get(value);
			if (color == null) {
				color = addedValues.get(value);
			}
			if (color == null) {
				// Six hex digits fit in 24 bits, so the top shift needs no mask. For example,
				// "#ff8000" gives 255, 128, 0.
				final int rgb = Integer.parseInt(value.substring(1), 16);
				color = new Color(value, rgb >> 16, (rgb >> 8) & 0xff, rgb & 0xff);
				addedValues.put(value, color);
			}
			return color;
		}

		return namedColors.get(normalize(name));
	}

	/**
	 * @return the named colors, one per name, in dictionary order
	 */
	public static List<Color> getColors() {
		// Read-only view. The list is filled only during class initialization, so no lock is
		// needed here.
		return Collections.unmodifiableList(colors);
	}

	/**
	 * Forget the colors added by value.
	 */
	public static synchronized void resetColors() {
		// Later lookups of those values create new Color instances, so old and new instances are
		// not ==.
		addedValues.clear();
	}

	private static String normalize(final String name) {
		// For example, "Light Blue" and "lightblue" normalize alike.
		return name.replace(" ", "").toLowerCase();
	}

	private String getValue() {
		// Lower-case hex, matching the keys getColor builds: 255, 128, 0 gives "#ff8000".
		return String.format("#%02x%02x%02x", red, green, blue);
	}

	public String getColorName() {
		return colorName;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}
}
