/*
 * Text-field formatter that accepts only Integer margins of zero or more, with no upper limit.
 */
package us.lanrenix.gpx2map.gui;

import javax.swing.text.NumberFormatter;

public class MarginFormatter extends NumberFormatter {
    public MarginFormatter() {
        super();

        this.setValueClass(Integer.class);
        this.setMinimum(0);
    }
}
