/*
 * Prints a text progress bar to a PrintStream. The constructor prints the meter name. Each subtask
 * is set up with an optional setTaskName followed by setCount, advanced with updateProgress and
 * ended with reset. A count of -1 means no subtask is active: setTaskName and setCount throw
 * IllegalStateException while a subtask is active, and updateProgress throws while none is. Each
 * percent step prints a dot, every tenth step prints its number, and the bar breaks its line after
 * 50% and 100%.
 */
package us.lanrenix.gpx2map.util;

import java.io.PrintStream;

/**
 * A simple text-only progress meter. It shows progress at 10% increments.
 *
 */
public class PrintStreamProgressMeter implements ProgressMeter {
    private static final String INDENT = "  ";
    private static final String BIG_INDENT = "    ";

    private final PrintStream out;

    private String taskName;
    private boolean firstUpdate;
    private int count;

    /**
     * Highest percent already printed; an update that computes a lower or equal value prints
     * nothing.
     */
    private int lastPercent;

    /**
     * Creates a new fully-configured progress meter.
     *
     * @param name the name of this progress meter.
     * @param out the output stream for the in-progress text.
     */
    public PrintStreamProgressMeter(String name, PrintStream out) {
        this.out = out;
        this.count = -1;
        this.taskName = null;
        this.firstUpdate = false;

        out.println(name);
    }

    @Override
    public void setTaskName(String taskName) {
        if (this.count != -1) {
            throw new IllegalStateException();
        }

        this.taskName = taskName;
    }

    @Override
    public void setCount(int count) {
        if (this.count != -1) {
            throw new IllegalStateException();
        }

        this.count = count;
        this.lastPercent = 0;
        this.firstUpdate = true;
    }

    @Override
    public void reset() {
        // Finishes an unfinished bar up to 100% before the subtask is cleared, so its last line is
        // completed.
        if ((this.count != -1) && this.lastPercent != 100) {
            this.updateProgress(this.count);
        }

        this.count = -1;
        this.taskName = null;
    }

    @Override
    public void updateProgress(int count) {
        if (this.count == -1) {
            throw new IllegalStateException();
        }

        if (this.firstUpdate) {
            this.out.print(INDENT);
            if (this.taskName != null) {
                this.out.print("[");
                this.out.print(this.taskName);
                this.out.println("]");
                this.out.print(BIG_INDENT);
            }

            this.firstUpdate = false;
        }

        double updatePercent = 100.0 * count / this.count;
        int currentPercent = (int)updatePercent;
        int percent = this.lastPercent;
        // Leaves percent at currentPercent, or at lastPercent - 1 when progress has not advanced,
        // so the check below skips printing in that case. Example: with count 200, lastPercent 0
        // and an update of 50, updatePercent is 25.0, so it prints dots for 1-9, then 10%, dots
        // for 11-19, then 20%, then dots for 21-25.
        while (percent <= currentPercent) {
            percent++;
        }
        percent--;

        if (percent > this.lastPercent) {
            for (int p = this.lastPercent+1; p <= percent; p++) {
                if ((p % 10) == 0) {
                    this.out.print(p);
                    this.out.print('%');
                    if ((p == 50) || (p == 100)) {
                        this.out.println();
                        if (p == 50) {
                            if (this.taskName != null) {
                                this.out.print(BIG_INDENT);
                            } else {
                                this.out.print(INDENT);
                            }
                        }
                    }
                } else {
                    this.out.print('.');
                }
                this.out.flush();
            }

            this.lastPercent = percent;
        }
    }
}
