/*
 * Combo box model listing the map sources that SourceFactory reports, each shown by its display
 * name while keeping its internal name. The list is built again for each model instance. A
 * selected MapSourceChoice builds its MapSource on demand through SourceFactory. If that fails,
 * the choice shows an error dialog and passes null back to the caller.
 */
package us.lanrenix.gpx2map.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

import us.lanrenix.gpx2map.i18n.Text;
import us.lanrenix.gpx2map.source.MapSource;
import us.lanrenix.gpx2map.source.MapSourceDescriptor;
import us.lanrenix.gpx2map.source.SourceFactory;

public class MapSourceComboBoxModel extends DefaultComboBoxModel {
    public MapSourceComboBoxModel() {
        super(getMapSources());
    }

    private static MapSourceChoice[] getMapSources() {
        List<MapSourceDescriptor> sources = SourceFactory.getAvailableSources();

        List<MapSourceChoice> choices = new ArrayList<MapSourceChoice>();

        for (MapSourceDescriptor descriptor : sources) {
            MapSourceChoice choice =
                new MapSourceChoice(descriptor.getMapSourceName(),
                                    descriptor.getMapSourceDisplayName());
            choices.add(choice);
        }

        // An empty source list yields an empty combo box.
        return choices.toArray(new MapSourceChoice[choices.size()]);
    }

    public static class MapSourceChoice {
        private final String mapSourceName;
        private final String mapSourceDisplayName;

        private MapSourceChoice(String name, String displayName) {
            this.mapSourceName = name;
            this.mapSourceDisplayName = displayName;
        }

        public MapSource newMapSource() {
            MapSource source =
                SourceFactory.createMapSource(mapSourceName);

            // A null source counts as a failed creation, and its message is read from
            // SourceFactory.getLastThrown. The caller still receives null and must handle it.
            if (source == null) {
                Text text = Text.getInstance();
                // A null parent centres the dialog on the screen rather than over a frame.
                JOptionPane.showMessageDialog(null,
                                              text.get("gpx2map.gui.error.mapSource", SourceFactory.getLastThrown().getMessage()),
                                              text.get("gpx2map.gui.error.mapSourceTitle"),
                                              JOptionPane.ERROR_MESSAGE);
            }

            return source;
        }

        /**
         * The internal name passed to SourceFactory.createMapSource, as opposed to the display
         * name that toString shows.
         */
        public String getMapSourceName() {
            return this.mapSourceName;
        }

        @Override
        public String toString() {
            return this.mapSourceDisplayName;
        }
    }
}
