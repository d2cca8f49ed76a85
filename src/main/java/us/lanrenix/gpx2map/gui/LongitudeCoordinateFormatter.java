/*
 * Text-field formatter that accepts Double longitudes from -180 to 180, shown and parsed with a
 * decimal pattern read from the localized text resources.
 */
package us.lanrenix.gpx2map.gui;

import java.text.DecimalFormat;

import javax.swing.text.NumberFormatter;

import us.lanrenix.gpx2map.i18n.Text;

public class LongitudeCoordinateFormatter extends NumberFormatter {
    public LongitudeCoordinateFormatter() {
        super();

        setValueClass(Double.class);
        setMinimum(-180.0);
        setMaximum(180.0);

        DecimalFormat format =
            new DecimalFormat(Text.getInstance().get("gpx2map.gui.format.longitude"));
        setFormat(format);
    }
}
