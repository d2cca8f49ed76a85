/*
 * Progress dialog that both shows a progress bar and collects message text, serving as the
 * ProgressMeter and MessageSink of one run. The constructor has SwixML render the dialog from a
 * localized layout file. SwingEngine fills the public component and action fields from that
 * layout, so they can be used only after render. Progress is counted with setCount and then
 * updateProgress, and reset returns the meter to the uncounted state. close ends the run by
 * enabling the close button, after which the user can dismiss the window.
 */
package us.lanrenix.gpx2map.gui;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import org.swixml.SwingEngine;

import us.lanrenix.gpx2map.i18n.Text;
import us.lanrenix.gpx2map.util.MessageSink;
import us.lanrenix.gpx2map.util.ProgressMeter;

public class GuiProgressMeter
    extends MessageSink
    implements ProgressMeter {
    private static final String NL =
        System.getProperty("line.separator");

    private final JDialog dialog;

    private String taskName;
    /**
     * -1 means no count has been set yet, and setCount accepts a call only in that state.
     */
    private int count;

    @SuppressWarnings("unused")
    public JLabel progressBarLabel;
    @SuppressWarnings("unused")
    public JProgressBar progressBar;
    @SuppressWarnings("unused")
    public JTextArea textArea;
    @SuppressWarnings("unused")
    public JButton closeButton;
    @SuppressWarnings("unused")
    public Action closeButtonAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                closeDialog();
            }
        };

    private WindowListener windowListener =
        new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing from the window frame is ignored until close has enabled the button, so
                // the dialog stays up while the job runs.
                if (closeButton.isEnabled()) {
                    closeDialog();
                }
            }
        };

    GuiProgressMeter(JFrame root, String dialogName) {
        this.count = -1;
        this.taskName = null;

        SwingEngine swix = new SwingEngine(this);

        String progressConfigName =
            Text.getInstance().get("gpx2map.gui.progress.swix");

        try {
            // Any render failure, such as a missing layout resource, becomes a UiRenderingError
            // that keeps the cause; ExecutionThread shows it in a message box.
            this.dialog = (JDialog)
                swix.render("us/lanrenix/gpx2map/gui/" +
                            progressConfigName);
        } catch (Exception e) {
            throw new UiRenderingError(Text.getInstance().get("gpx2map.gui.error.dialog"), e);
        }

        setDialogName(dialogName);

        this.textArea.setText("");

        this.dialog.addWindowListener(windowListener);
        this.dialog.setLocationByPlatform(true);
        // pack gives the dialog its size before setLocationRelativeTo, which needs that size to
        // centre it over root.
        this.dialog.pack();
        this.dialog.setLocationRelativeTo(root);
        this.dialog.setVisible(true);
    }

    void close() {
        this.progressBar.setString(Text.getInstance().get("gpx2map.gui.progress.done"));
        this.closeButton.setEnabled(true);
    }

    private void closeDialog() {
        this.dialog.setVisible(false);
        this.dialog.dispose();
    }

    void setDialogName(String dialogName) {
        this.dialog.setTitle(dialogName);
        this.progressBarLabel.setText(dialogName);
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;

        progressBar.setString(taskName);
    }

    /**
     * Clears only the bar and the counting state; the message text and the close button are left
     * as they are.
     */
    public void reset() {
        progressBar.setValue(0);
        progressBar.setString("");
        count = -1;
        taskName = null;
    }

    /**
     * Throws if called twice without a reset in between. For a count of 5, the bar maximum becomes
     * 5 and the text shows 0 of 5.
     */
    public void setCount(int count) {
        if (this.count != -1) {
            throw new IllegalStateException("count already set");
        }

        this.count = count;
        progressBar.setMaximum(count);
        progressBar.setString(Text.getInstance().get("gpx2map.gui.progress.count", 0, count));
    }

    public void updateProgress(int count) {
        progressBar.setValue(count);

        // While a task name is set, the bar keeps showing that name instead of the running count.
        if (this.taskName == null) {
            progressBar.setString(Text.getInstance().get("gpx2map.gui.progress.count", count, this.count));
        }
    }

    @Override
    public void write(String message) {
        textArea.append(message);
    }

    @Override
    public void newLine() {
        textArea.append(NL);
        // Moving the caret to the end keeps the text area scrolled to the newest line.
        textArea.setCaretPosition(textArea.getText().length());
    }
}
