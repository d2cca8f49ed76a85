/*
 * Text-field formatter that accepts only Integer marker sizes of one or more, with no upper limit.
 */
package us.lanrenix.gpx2map.gui;

import javax.swing.text.NumberFormatter;

public class MarkerSizeFormatter extends NumberFormatter {
    public MarkerSizeFormatter() {
        super();

        this.setValueClass(Integer.class);
        this.setMinimum(1);
    }
}
