/*
 * Combo box model listing one BasicStyleChoice per Style value, followed by a single
 * FileStyleChoice entry. Callers ask a choice whether it needs a file and then call getStyle,
 * passing the marker image file when requiresFile is true. Basic choices ignore that argument.
 */
package us.lanrenix.gpx2map.gui;

import java.io.File;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;

import us.lanrenix.gpx2map.plotter.ImageMarkerStyle;
import us.lanrenix.gpx2map.plotter.MarkerStyle;
import us.lanrenix.gpx2map.plotter.Style;

public class MarkerStyleComboBoxModel extends DefaultComboBoxModel {
    public MarkerStyleComboBoxModel() {
        super(getMarkerStyles());
    }

    private static Object[] getMarkerStyles() {
        Style[] styles = Style.values();

        // One extra slot holds the file entry. For example, with three Style values the array has
        // four elements and the file entry sits at index 3.
        Object[] result = new Object[styles.length + 1];

        int i;
        for (i = 0; i < styles.length; ++i) {
            result[i] = new BasicStyleChoice(styles[i]);
        }

        // After the loop, i equals styles.length, so the file entry always comes last.
        result[i] = new FileStyleChoice();

        return result;
    }

    /**
     * toString is declared here so that the combo box label is part of each choice's contract.
     */
    public interface StyleChoice {
        MarkerStyle getStyle(File markerFile)
            throws IOException;

        boolean requiresFile();

        String toString();
    }

    public static class BasicStyleChoice implements StyleChoice {
        private final MarkerStyle style;

        private BasicStyleChoice(MarkerStyle style) {
            this.style = style;
        }

        public MarkerStyle getStyle(File markerFile) {
            return this.style;
        }

        public boolean requiresFile() {
            return false;
        }

        @Override
        public String toString() {
            return style.getName();
        }
    }

    public static class FileStyleChoice implements StyleChoice {
        private FileStyleChoice() {
        }

        /**
         * Builds a new ImageMarkerStyle from the file on every call, and any IOException it raises
         * passes to the caller.
         */
        public MarkerStyle getStyle(File markerFile)
            throws IOException {
            return new ImageMarkerStyle(markerFile);
        }

        public boolean requiresFile() {
            return true;
        }

        @Override
        public String toString() {
            return "file";
        }
    }
}
