/*
 * Runs a Gpx2Map job on its own thread once started. It opens a progress dialog through a
 * GuiProgressMeterFactory, then hands that factory and the dialog's message sink to
 * gpx2map.execute. Any exception from the job is written into the dialog text. Only a failure to
 * build the dialog itself ends in a modal error box over root.
 */
package us.lanrenix.gpx2map.gui;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import us.lanrenix.gpx2map.Gpx2Map;
import us.lanrenix.gpx2map.i18n.Text;
import us.lanrenix.gpx2map.util.MessageSink;

class ExecutionThread extends Thread {
    private final JFrame root;
    private final Gpx2Map gpx2map;

    ExecutionThread(JFrame root, Gpx2Map gpx2map) {
        this.root = root;
        this.gpx2map = gpx2map;
    }

    @Override
    public void run() {
        try {
            GuiProgressMeterFactory progressMeterFactory =
                new GuiProgressMeterFactory(root);

            // The meter must exist before getMessageSink is called, because the factory returns
            // null until newProgressMeter has built one.
            progressMeterFactory.newProgressMeter(Text.getInstance().get("gpx2map.gui.progress.init"));

            MessageSink messageSink = progressMeterFactory.getMessageSink();

            try {
                gpx2map.execute(messageSink, progressMeterFactory);
            } catch (Exception e) {
                // The job's exception goes to the dialog text rather than a message box, so the
                // user reads it next to the job's other output.
                messageSink.writeLine(e);
            }
        } catch (UiRenderingError e) {
            // Relies on the UiRenderingError having a cause, as the GuiProgressMeter constructor
            // always supplies one.
            JOptionPane.showMessageDialog(root,
                                          e.getMessage() + ":\n    " +
                                          e.getCause().getMessage(),
                                          Text.getInstance().get("gpx2map.gui.error.title"),
                                          JOptionPane.ERROR_MESSAGE);
        }
    }
}
