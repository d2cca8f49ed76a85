package us.lanrenix.gpx2map.util;

/**
 * A message sink that writes no where.
 * 
 *
 */
public class NoOpMessageSink extends MessageSink
{
    
    /**
     * Construct a no-op message sink.
     */
    public NoOpMessageSink()
    { }
    
    /**
     * Drops everything. The inherited overloads and writeLine(Throwable) route here, so they print
     * nothing either.
     */
    public void write(String message) { }
    
    public void newLine() { }
}
