package us.lanrenix.gpx2map.image;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

/**
 * Interface to a class capable of loading image's from files.
 * This wrapper is necessary because java package writers can't decide
 * on a common image representation to work with.
 */
public interface ImageFactory
{
    /**
     * Return a List of the FileFormatDescriptors the derivative class can read.
     * 
     * @return a list of FileFormatDescriptors.
     */
    public List<ImageFormatDescriptor> getSupportedImageFormats();

    /**
     * Assess whether the image factory can load the specified file. This could do a more exhaustive
     * check to see if load would succeed or fail, or it could simply assess whether it can handle the
     * proposed format. It should not assume the file exists on disk.
     * 
     * @param imageFile the file to assess.
     * @return true if the file can be loaded by this image factory.
     * @throws IOException if an error occurs reading the file.
     */
    public boolean canLoad(File imageFile) throws IOException;

    /**
     * Assess whether the image factory can load the specified URL. This could do a more exhaustive
     * check to see if load would succeed or fail, or it could simply assess whether it can handle the
     * proposed format. It should not assume the URL is valid.
     * 
     * @param imageUrl the URL to load.
     * @return true iff the image at the URL can be loaded image factory.
     * @throws IOException iff an error occurs reading the file.
     */
    public boolean canLoad(URL imageUrl) throws IOException;

    /**
     * Create an Image object from a file containing an image. This needs to be able to load the
     * image in whatever native format corresponds to the internal representation.
     * 
     * @param imageFile the file to attempt to load.
     * @return the loaded image.
     * @throws IOException if an error occurs loading the file -- may get a FileNotFoundException or
     *  other IOException if file is unreadable.
     * @throws UnknownFormatException if the file format is not supported.
     */
    public Image loadImage(File imageFile) throws IOException, UnknownFormatException;
 
    /**
     * Create an Image object from a URL containing an image. This needs to be able to load the
     * image in whatever native format corresponds to the internal representation.
     * 
     * @param imageUrl the URL to attempt to load.
     * @return the loaded image.
     * @throws IOException if an error occurs loading the file.
     * @throws UnknownFormatException if the file format is not supported.
     */
    public Image loadImage(URL imageUrl) throws IOException, UnknownFormatException;
}
