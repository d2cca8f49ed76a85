package us.lanrenix.gpx2map.util;

import java.io.PrintStream;

/**
 * A message sink that writes to a print stream.
 * 
 *
 */
public class PrintStreamMessageSink extends MessageSink
{
    private final PrintStream out;
    
    /**
     * Create a message sink that writes to <code>System.out</code>.
     */
    public PrintStreamMessageSink()
    {
        this(System.out);
    }
    
    /**
     * Create a message sink that writes to the given a print stream.
     * 
     * @param out the print stream.
     */
    public PrintStreamMessageSink(PrintStream out)
    {
        // This sink only holds the stream and never closes it. A null stream fails on the first
        // write.
        this.out = out;
    }
    
    public void write(String message)
    {
        out.print(message);
    }
    
    /**
     * println writes the platform line separator.
     */
    public void newLine()
    {
        out.println();
    }
}
