/*
 * Combo box model offering sixteen preset font sizes from 8 to 72, with 16 preselected. The
 * choices are built once under a class lock and cached statically, so each model instance shows
 * the same FontSizeChoice objects.
 */
package us.lanrenix.gpx2map.gui;

import javax.swing.DefaultComboBoxModel;

public class FontSizeComboBoxModel extends DefaultComboBoxModel {
    private static FontSizeChoice[] fontSizeChoices;
    private static int defaultIndex = -1;

    public FontSizeComboBoxModel() {
        super(getFontSizeChoices());

        setSelectedItem(fontSizeChoices[defaultIndex]);
    }

    // builds the fixed list of font sizes, defaulting to 16
    private static synchronized FontSizeChoice[] getFontSizeChoices() {
        if (fontSizeChoices != null) {
            return fontSizeChoices;
        }

        // 16 sits at index 6 of this array, so defaultIndex ends up as 6.
        int[] sizes = {8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72};

        fontSizeChoices = new FontSizeChoice[sizes.length];

        for (int i = 0; i < sizes.length; ++i) {
            int size = sizes[i];

            fontSizeChoices[i] = new FontSizeChoice(String.valueOf(size), size);

            if (size == 16) {
                defaultIndex = i;
            }
        }

        // Reached only if 16 is taken out of the list above, in which case 8 becomes the default.
        if (defaultIndex < 0) {
            defaultIndex = 0;
        }

        return fontSizeChoices;
    }

    public static class FontSizeChoice {
        private final String fontSizeName;
        private final float fontSize;

        /**
         * The int size widens to float here, so the choice labelled "16" returns 16.0f from
         * getFontSize.
         */
        private FontSizeChoice(String name, float size) {
            this.fontSizeName = name;
            this.fontSize = size;
        }

        public float getFontSize() {
            return fontSize;
        }

        @Override
        public String toString() {
            return fontSizeName;
        }
    }
}
