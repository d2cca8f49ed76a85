package us.lanrenix.gpx2map.image;

import us.lanrenix.gpx2map.util.FileFormatDescriptor;

/**
 * A simple class to describe an image format.
 */
public class ImageFormatDescriptor extends FileFormatDescriptor
{
    /**
     * Any number of extensions, including none, may be given; all are handed to
     * FileFormatDescriptor.
     */
    public ImageFormatDescriptor(String formatName, String ... fileExtentions)
    {
        super(formatName, fileExtentions);
    }
}
