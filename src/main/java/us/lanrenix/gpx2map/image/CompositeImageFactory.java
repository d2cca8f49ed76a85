package us.lanrenix.gpx2map.image;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import us.lanrenix.gpx2map.image.generic.GenericImageFactory;
import us.lanrenix.gpx2map.image.netpbm.NetpbmImageFactory;

/**
 * An ImageFactory implementation that combines other
 * ImageFactorys in the package.  Behaves like normal ImageFactory,
 * but encapsulates the process of locating an appropriate
 * ImageFactory to do the loading.  This implementation is a
 * singleton and can be accessed via CompositeImageFactory.instance.
 */
public class CompositeImageFactory implements ImageFactory
{
    /**
     * Static fields initialise in source order, so this instance exists before subordinates is
     * set; the empty constructor touches neither field.
     */
    public static final CompositeImageFactory instance = new CompositeImageFactory();
    
    /**
     * Probe order: Netpbm is tried before the generic factory, and the first factory whose canLoad
     * returns true handles the file.
     */
    private static final List<ImageFactory> subordinates = Arrays.<ImageFactory>asList(
            NetpbmImageFactory.instance,
            GenericImageFactory.instance
    );
    
    private static final List<ImageFormatDescriptor> formatDescriptors;
    
    static
    {
        ArrayList<ImageFormatDescriptor> formats = new ArrayList<ImageFormatDescriptor>();
        
        // The advertised list puts generic formats first; this order does not follow the probe
        // order above.
        formats.addAll(GenericImageFactory.instance.getSupportedImageFormats());
        formats.addAll(NetpbmImageFactory.instance.getSupportedImageFormats());
        
        formatDescriptors = Collections.unmodifiableList(formats);
    }
    
    /**
     * Restricted constructor: this object is a singleton.
     */
    private CompositeImageFactory()
    {
        // nop
    }
    
    /**
     * Return a List of the FileFormatDescriptors the derivative class can read.
     * 
     * @return a list of FileFormatDescriptors.
     */
    public List<ImageFormatDescriptor> getSupportedImageFormats()
    {
        return formatDescriptors;
    }

    /**
     * Assess whether any of the image factories can load the specified file. Checks it format using the
     * validator before returning true. Any actual errors thrown may simply be "file format" errors, and
     * not otherwise related to attempting loading (file corruption, malformed gif or the like).
     * 
     * @param imageFile the file to assess.
     * @return true if the file can be loaded by any of the subordinate image factories.
     * @throws IOException if an error occurs reading the file.
     */
    public boolean canLoad(File imageFile) throws IOException
    {
        // An IOException from an earlier factory ends the search, and later factories are not
        // consulted.
        for (ImageFactory factory: subordinates)
        {
            if (factory.canLoad(imageFile))
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Assess whether any of the image factories can load the specified URL. Checks it format using the
     * validator before returning true. Any actual errors thrown may simply be "file format" errors, and
     * not otherwise related to attempting loading (file corruption, malformed gif or the like).
     * 
     * @param imageUrl the URL to load.
     * @return true iff the image at the URL can be loaded by any of the subordinate image factories.
     * @throws IOException iff an error occurs reading the file.
     */
    public boolean canLoad(URL imageUrl) throws IOException
    {
        for (ImageFactory factory: subordinates)
        {
            if (factory.canLoad(imageUrl))
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Load a file as an image if possible: may not be able to if does not match one of the accepted
     * formats.
     * 
     * @param imageFile the file to attempt to load.
     * @return the loaded image.
     * @throws IOException if an error occurs loading the file -- may get a FileNotFoundException or
     *   other IOException if file is corrupted.
     * @throws UnknownFormatException if the file format is not supported.
     */
    public Image loadImage(File imageFile) throws IOException, UnknownFormatException
    {
        for (ImageFactory factory: subordinates)
        {
            // The file is examined by canLoad and then read again by loadImage, so it is opened at
            // least twice.
            if (factory.canLoad(imageFile))
            {
                return factory.loadImage(imageFile);
            }
        }
        
        // Carries no message, so callers see only the exception type.
        throw new UnknownFormatException();
    }

    /**
     * Load a URL as an image if possible: may not be able to if does not match one of the accepted
     * formats.
     * 
     * @param imageUrl the URL to attempt to load.
     * @return the loaded image.
     * @throws IOException if an error occurs loading the file -- may get a FileNotFoundException or
     *   other IOException if URL is corrupted.
     * @throws UnknownFormatException if the file format is not supported.
     */
    public Image loadImage(URL imageUrl) throws IOException, UnknownFormatException
    {
        for (ImageFactory factory: subordinates)
        {
            // A URL is fetched once for each canLoad call and once more for the load.
            if (factory.canLoad(imageUrl))
            {
                return factory.loadImage(imageUrl);
            }
        }
        
        throw new UnknownFormatException();
    }
}
