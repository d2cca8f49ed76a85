package us.lanrenix.gpx2map.util;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A generic message sink. Handles all primitive types. Passes the
 * string representation of all primitives to an abstract method,
 * {@link #write(String)}, implemented by subclasses.
 * 
 *
 */
public abstract class MessageSink
{
    /**
     * Construct a sink.
     */
    public MessageSink()
    { }

    /**
     * Writes a string to this sink.
     * 
     * @param message the string
     */
    public abstract void write(String message);
    
    /**
     * Ends the current line. writeLine depends on this rather than appending a separator to the
     * message.
     */
    public abstract void newLine();
    
    /**
     * The message and the line end reach subclasses as two separate calls.
     */
    public void writeLine(String message)
    {
        write(message);
        newLine();
    }
    
    public void write(int x)
    {
        write(String.valueOf(x));
    }
    
    public void writeLine(int x)
    {
        writeLine(String.valueOf(x));
    }

    public void write(long x)
    {
        write(String.valueOf(x));
    }
    
    public void writeLine(long x)
    {
        writeLine(String.valueOf(x));
    }

    public void write(float x)
    {
        write(String.valueOf(x));
    }
    
    public void writeLine(float x)
    {
        writeLine(String.valueOf(x));
    }

    public void write(double x)
    {
        write(String.valueOf(x));
    }
    
    public void writeLine(double x)
    {
        writeLine(String.valueOf(x));
    }

    public void write(boolean x)
    {
        write(String.valueOf(x));
    }
    
    public void writeLine(boolean x)
    {
        writeLine(String.valueOf(x));
    }
    
    /**
     * PrintWriter passes the trace to write(String) in chunks, line separators included as plain
     * text, so newLine is never called here.
     */
    public void writeLine(Throwable t)
    {
        t.printStackTrace(new PrintWriter(new Writer()
        {

            // Closing or flushing the wrapper must not close or flush this sink, so both do
            // nothing.
            @Override
            public void close() { }

            @Override
            public void flush() { }

            @Override
            public void write(char[] cbuf, int off, int len)
            {
                String str = new String(cbuf, off, len);
                MessageSink.this.write(str);
            }
        }));
    }
}
