/*
 * Combo box model listing every font the local graphics environment reports, with a sans-serif
 * face preselected. The font list and the default index are built once, under a class lock. They
 * are cached in static fields that every later model instance shares.
 */
package us.lanrenix.gpx2map.gui;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.DefaultComboBoxModel;

public class FontComboBoxModel extends DefaultComboBoxModel {
    /**
     * Null until the first model instance is built, then shared by all instances.
     */
    private static FontChoice[] fontChoices;
    private static int defaultIndex = -1;

    public FontComboBoxModel() {
        super(getFontChoices());

        // Reads the static cache, which the super call above has just filled, so fontChoices and
        // defaultIndex are both set by now.
        setSelectedItem(fontChoices[defaultIndex]);
    }

    // wraps every available font in a FontChoice and picks a sans-serif default
    private static synchronized FontChoice[] getFontChoices() {
        if (fontChoices != null) {
            return fontChoices;
        }

        GraphicsEnvironment env =
            GraphicsEnvironment.getLocalGraphicsEnvironment();

        Font[] fonts = env.getAllFonts();

        FontChoice[] results = new FontChoice[fonts.length];

        for (int i = 0; i < fonts.length; ++i) {
            FontChoice choice = new FontChoice(fonts[i]);
            // Only the first match counts: once a Helvetica, Arial or SansSerif.plain face is
            // found, later matches are ignored.
            if (defaultIndex < 0) {
                String fontName = choice.toString();

                if ("Helvetica".equalsIgnoreCase(fontName) ||
                    "Arial".equalsIgnoreCase(fontName) ||
                    "SansSerif.plain".equalsIgnoreCase(fontName)) {
                    defaultIndex = i;
                }
            }
            results[i] = choice;
        }

        // If none of the three names is present, the first font reported becomes the default.
        if (defaultIndex < 0) {
            defaultIndex = 0;
        }

        fontChoices = results;
        return results;
    }

    public static class FontChoice {
        private final String fontName;

        private FontChoice(Font font) {
            this.fontName = font.getFontName();
        }

        @Override
        public String toString() {
            return fontName;
        }
    }
}
