/*
 * Hands out one GuiProgressMeter per run. The first request opens the dialog, and later requests
 * rename and reset that same dialog. close finishes the dialog and forgets it, so the next request
 * opens a fresh one.
 */
package us.lanrenix.gpx2map.gui;

import javax.swing.JFrame;

import us.lanrenix.gpx2map.util.MessageSink;
import us.lanrenix.gpx2map.util.ProgressMeter;
import us.lanrenix.gpx2map.util.ProgressMeterFactory;

class GuiProgressMeterFactory
    implements ProgressMeterFactory {

    private final JFrame root;
    private GuiProgressMeter meter;

    GuiProgressMeterFactory(JFrame root) {
        this.root = root;
        this.meter = null;
    }

    public ProgressMeter newProgressMeter(String progressMeterName) {
        if (this.meter == null) {
            this.meter = new GuiProgressMeter(this.root, progressMeterName);
        } else {
            this.meter.setDialogName(progressMeterName);
            this.meter.reset();
        }

        return this.meter;
    }

    /**
     * Returns null before the first newProgressMeter call and again after close.
     */
    public MessageSink getMessageSink() {
        return this.meter;
    }

    public void close() {
        if (this.meter != null) {
            this.meter.close();
            this.meter = null;
        }
    }
}
