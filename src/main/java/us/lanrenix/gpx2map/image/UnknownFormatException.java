package us.lanrenix.gpx2map.image;

import java.io.IOException;

/**
 * This exception is thrown by when the image loader does not recognize the
 * image format. A loader should be able to handle the cases that are supported.
 */
public class UnknownFormatException extends IOException
{
    /**
     * Create a new UnknownFormatException
     */
    public UnknownFormatException()
    {
        // As a subclass of IOException, this is caught by any IOException handler, so it must be
        // caught first when it needs telling apart.
        super();
    }
    
    /**
     * Create a new UnknownFormatException with a message.
     * 
     * @param message the text of the message.
     */
    public UnknownFormatException(String message)
    {
        super(message);
    }
}
