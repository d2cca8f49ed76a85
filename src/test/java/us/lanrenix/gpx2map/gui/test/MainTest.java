/*
 * Drives the Swing front end from outside. Each test points user.home at a fresh temporary
 * directory from CommandLine and launches gui.Main on its own thread. It then finds widgets by
 * component name or button text and polls, with a 60-second limit, until windows or files appear.
 * The first test fills in the form, runs the dummy map source, checks two pixels of the map, saves
 * the settings and checks that a second window reloads them. The second test calls Gpx2Map
 * directly, with no margin or output set. tearDown disposes every window, so the next start()
 * cannot mistake an old frame for its own.
 */
package us.lanrenix.gpx2map.gui.test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

import us.lanrenix.gpx2map.Gpx2Map;
import us.lanrenix.gpx2map.MainArgumentParser;
import us.lanrenix.gpx2map.gui.Main;
import us.lanrenix.gpx2map.gui.MapSourceComboBoxModel.MapSourceChoice;
import us.lanrenix.gpx2map.image.netpbm.NetpbmImageFactory;
import us.lanrenix.gpx2map.plotter.Color;
import us.lanrenix.gpx2map.plotter.Style;
import us.lanrenix.gpx2map.test.CommandLine;
import us.lanrenix.gpx2map.util.NoOpMessageSink;
import us.lanrenix.gpx2map.util.PrintStreamProgressMeterFactory;

/** Drives the GUI, so it needs a display (xvfb-run). */
public class MainTest extends TestCase {
    private CommandLine commandLine;
    private File dir;
    /**
     * Read when the test object is built, before setUp redirects user.home, so that tearDown can
     * restore the real value.
     */
    private String userHome = System.getProperty("user.home");

    protected void setUp() throws Exception {
        // dir holds the output map, the tile cache and, because user.home points at it, the
        // .gpx2map settings file that testExecuteAndSaveSettings waits for.
        commandLine = new CommandLine();
        dir = commandLine.dir;
        // read by gui.Main when it is loaded
        System.setProperty("user.home", dir.getPath());
    }

    protected void tearDown() {
        // Windows left open by a failed test are disposed too. start() accepts any showing JFrame
        // other than the one it is given, so a leftover frame would be picked up.
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
        commandLine.delete();
        System.setProperty("user.home", userHome);
    }

    public void testExecuteAndSaveSettings() throws Exception {
        File gpx = CommandLine.resource(CommandLine.FELLS_LOOP);
        File map = new File(dir, "map.ppm");

        // With null as the previous frame, any showing JFrame counts as the main window.
        JFrame frame = start(null);
        JComboBox<?> sources = find(frame, JComboBox.class, "mapSourceCombo");
        // The fields and the combo box are set on the event dispatch thread. invokeAndWait returns
        // only after they are set, so the Execute click below sees the new values.
        SwingUtilities.invokeAndWait(() -> {
            find(frame, JTextField.class, "gpxFileField").setText(gpx.getPath());
            find(frame, JTextField.class, "outputFileField").setText(map.getPath());
            find(frame, JTextField.class, "cacheDirField").setText(dir.getPath());
            // Selects the entry whose map source name is "dummy". If none matches, the selection
            // stays as it was; if several match, the last one wins.
            for (int i = 0; i < sources.getItemCount(); i++) {
                if ("dummy".equals(((MapSourceChoice) sources.getItemAt(i)).getMapSourceName())) {
                    sources.setSelectedIndex(i);
                }
            }
        });

        // click() only queues doClick, so it returns at once; the wait below covers the whole run.
        click(frame, "Execute");
        // A one-element array lets the lambda record the window, because locals captured by a
        // lambda must be effectively final.
        Window[] progress = new Window[1];
        // Any showing window that holds a JProgressBar counts as the progress dialog. The run is
        // taken as finished once that dialog's Close button is enabled.
        waitFor("the progress dialog", () -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && find(window, JProgressBar.class, null) != null) {
                    progress[0] = window;
                }
            }
            return progress[0] != null
                    && find(progress[0], AbstractButton.class, "Close").isEnabled();
        });
        // The dialog's text is also the assertion message, so a failure shows every message
        // logged.
        String messages = find(progress[0], JTextArea.class, null).getText();
        assertFalse(messages, messages.contains("Exception"));
        // the map's north-west corner is at 42.445N 71.115W: a track point at 42.438N 71.106W,
        // and the line from the first segment's end to the second's start, joined as by default
        int[][][] raster = NetpbmImageFactory.instance.loadImage(map).getRaster();
        // At the dummy source's 10000 pixels a degree, (42.445 − 42.438) × 10000 = 70 rows down
        // and (71.115 − 71.106) × 10000 = 90 columns right. The raster is indexed [row][column].
        assertEquals("[255, 0, 0]", java.util.Arrays.toString(raster[70][90]));
        assertEquals("[255, 0, 0]", java.util.Arrays.toString(raster[1][88]));

        click(frame, "Save Settings");
        // length() is 0 both for a file that does not exist yet and for an empty one, so this
        // waits until something has been written.
        waitFor("the settings", () -> new File(dir, ".gpx2map").length() > 0);

        // Passing the first frame excludes it, so the window found is the one opened by the new
        // Main.start, which reads the saved settings.
        JFrame second = start(frame);
        assertEquals(gpx.getPath(), find(second, JTextField.class, "gpxFileField").getText());
    }

    public void testEmptyMarginAndOutputFields() throws Exception {
        // gui.Main then sets neither, leaving Gpx2Map's starting values: no margin, map.ppm
        File map = new File(MainArgumentParser.DEFAULT_OUTPUT);
        File kept = new File(map.getPath() + ".kept"); // a map the user left here
        // Moves any map already in the working directory aside, so the assertion reads this run's
        // output; the finally block puts it back.
        map.renameTo(kept);
        try {
            Gpx2Map gpx2map = new Gpx2Map();
            gpx2map.addGpxFile(CommandLine.resource(CommandLine.FELLS_LOOP));
            gpx2map.setMapSource("dummy");
            gpx2map.setCacheDir(dir);
            gpx2map.setIgnoreWaypoints();
            gpx2map.setIgnoreRoutes();
            gpx2map.setBounding(true, false, false, null, null);
            gpx2map.setTrackColor(Color.getColor("red"));
            gpx2map.setTrackPointStyle(Style.BOX);
            gpx2map.execute(new NoOpMessageSink(), new PrintStreamProgressMeterFactory());
            assertEquals(100, NetpbmImageFactory.instance.loadImage(map).getRaster().length);
        } finally {
            // Runs whether or not the assertion passed: removes the generated map and restores the
            // kept one.
            map.delete();
            kept.renameTo(map);
        }
    }

    /**
     * Main.start runs on a new thread. The test thread polls Frame.getFrames every 100 ms for a
     * showing JFrame other than previous. If several qualify, the last one in the array is taken.
     */
    private static JFrame start(JFrame previous) throws Exception {
        // a startup error message would block the caller
        new Thread(() -> Main.start(null)).start();
        JFrame[] frame = new JFrame[1];
        waitFor("the main window", () -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof JFrame && f.isShowing() && f != previous) {
                    frame[0] = (JFrame) f;
                }
            }
            return frame[0] != null;
        });
        return frame[0];
    }

    private static void click(Container root, String text) {
        AbstractButton button = find(root, AbstractButton.class, text);
        // invokeLater queues the click on the event thread and does not wait, so a modal dialog
        // opened by the button cannot hold up the test thread.
        SwingUtilities.invokeLater(() -> button.doClick());
    }

    // by name or button text, or any if key is null
    private static <T> T find(Container root, Class<T> type, String key) {
        // A depth-first search that tests each child before descending into it and returns the
        // first match. Button text is compared only for AbstractButton instances. The result is
        // null when nothing matches.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (key == null || key.equals(c.getName())
                    || c instanceof AbstractButton && key.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type, key) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 100 ms and fails with "timed out waiting for …" after 60 seconds. A
        // condition that is already true returns without sleeping, and an exception thrown by the
        // condition propagates to the test.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }
}
