package us.lanrenix.gpx2map.util;

import java.io.PrintStream;

/**
 * A progress meter factory that creates progress meters that
 * write to a given print stream.
 *
 */
public class PrintStreamProgressMeterFactory implements ProgressMeterFactory {
    private final PrintStream out;

    /**
     * Create a factory that creates progress meters that write to
     * <code>System.out</code>.
     */
    public PrintStreamProgressMeterFactory() {
        this(System.out);
    }

    /**
     * Create a factory that creates progress meters that write to
     * the given <code>PrintStream</code>.
     *
     * @param out the output stream.
     */
    public PrintStreamProgressMeterFactory(PrintStream out) {
        this.out = out;
    }

    /**
     * Initializes a new progress meter that writes to the configured
     * print stream.
     *
     * @param name the name of the new progress meter.
     * @return the new meter.
     */
    public ProgressMeter newProgressMeter(String name) {
        // Each call makes a fresh meter, which prints its name immediately. All meters share one
        // stream.
        return new PrintStreamProgressMeter(name, this.out);
    }

    /**
     * The stream is not closed. With the default constructor it is System.out, and closing that
     * would end console output for the whole process.
     */
    @Override
    public void close() {
        // nada
    }
}
