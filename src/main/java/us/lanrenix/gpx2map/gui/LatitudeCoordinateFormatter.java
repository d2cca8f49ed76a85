/*
 * Text-field formatter that accepts Double latitudes from -90 to 90, shown and parsed with a
 * decimal pattern read from the localized text resources.
 */
package us.lanrenix.gpx2map.gui;

import java.text.DecimalFormat;

import javax.swing.text.NumberFormatter;

import us.lanrenix.gpx2map.i18n.Text;

public class LatitudeCoordinateFormatter extends NumberFormatter {
    public LatitudeCoordinateFormatter() {
        super();

        setValueClass(Double.class);
        setMinimum(-90.0);
        setMaximum(90.0);

        DecimalFormat format =
            new DecimalFormat(Text.getInstance().get("gpx2map.gui.format.latitude"));
        setFormat(format);
    }
}
