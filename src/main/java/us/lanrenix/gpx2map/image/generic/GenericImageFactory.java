package us.lanrenix.gpx2map.image.generic;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.Raster;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import us.lanrenix.gpx2map.image.ImageFactory;
import us.lanrenix.gpx2map.image.ImageFormatDescriptor;
import us.lanrenix.gpx2map.image.UnknownFormatException;

/**
 * An extremely simple image factory that uses java.awt.Toolkit to load an image
 * and create a GenericImage.  Normally, this shouldn't need to be directly loaded,
 * but accessed through the CompositeImageFactory.
 */
public class GenericImageFactory implements ImageFactory
{
    public static final GenericImageFactory instance = new GenericImageFactory();
    
    private static final Toolkit toolkit = Toolkit.getDefaultToolkit();
    
    /**
     * In each header table below, row 0 is a mask: bytes under 0xff must match and bytes under
     * 0x00 are ignored. Every later row is one accepted pattern and must be no longer than its
     * mask.
     */
    private static final byte _FF = (byte)0xff;
    private static final byte _00 = (byte)0x00;
    
    private static final byte[][] pngHeaders = 
    {
        new byte[] { _FF, _FF, _FF, _FF, _FF, _FF, _FF, _FF },
        new byte[] { (byte)0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a },
    };
    
    private static final byte[][] gifHeaders =
    {
        new byte[] { _FF, _FF, _FF, _FF, _FF, _FF },
        new byte[] { 0x47, 0x49, 0x46, 0x38, 0x39, 0x61 },
        new byte[] { 0x47, 0x49, 0x46, 0x38, 0x37, 0x61 },
    };
    
    /**
     * The two 0x00 mask bytes let positions 4 and 5 hold any value.
     */
    private static final byte[][] jpegHeaders =
    {
        new byte[] { _FF, _FF, _FF, _FF,   _00, _00,   _FF, _FF, _FF, _FF },
        new byte[] { _FF, (byte)0xd8, _FF, (byte)0xE0, _00, _00, 0x4a, 0x46, 0x49, 0x46 } 
    };
    
    /**
     * Any match accepts the stream, so table order only changes how soon the search stops.
     */
    private static final byte[][][] supportedHeaders =
    {
        pngHeaders,
        gifHeaders,
        jpegHeaders,
    };
    
    private static final int minimumFileSize;
    
    /**
     * The buffer must cover the longest mask: max(8, 6, 10) = 10 bytes. Any stream shorter than
     * that is rejected, even if its own format needs fewer.
     */
    static
    {
        int requiredFileSize = 0;
        
        for (int s=0; s<supportedHeaders.length; ++s)
        {
            byte[][] sample = supportedHeaders[s];
            requiredFileSize = Math.max(requiredFileSize, sample[0].length);
        }
        
        minimumFileSize = requiredFileSize;
    }
    
    private static final List<ImageFormatDescriptor> formatDescriptors = Collections.unmodifiableList(
            Arrays.asList(new ImageFormatDescriptor[] {
                    new ImageFormatDescriptor("GIF Images (*.gif)", ".gif"),
                    new ImageFormatDescriptor("JPEG Images (*.jpeg; *.jpg; *.jpe)", ".jpeg", ".jpg", "*.jpe"),
                    new ImageFormatDescriptor("PNG Images (*.png)", ".png")
            }));
    
    
    /**
     * Restricted constructor: this class is a singleton.
     */
    private GenericImageFactory()
    {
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
     * Assess whether the image factory can load the specified file. Checks it format using the
     * validator before returning true. Any actual errors thrown may simply be "file format" errors, and
     * not otherwise related to attempting loading (file corruption, malformed gif or the like).
     * 
     * @param imageFile the file to assess.
     * @return true if the file can be loaded by this image factory.
     * @throws IOException if an error occurs reading the file.
     */
    public boolean canLoad(File imageFile) throws IOException
    {
        // FileInputStream throws FileNotFoundException for a missing file; the stream overload
        // closes the stream it is given.
        return canLoad(new FileInputStream(imageFile));
    }

    /**
     * Assess whether the image factory can load the specified URL. Checks it format using the
     * validator before returning true. Any actual errors thrown may simply be "file format" errors, and
     * not otherwise related to attempting loading (file corruption, malformed gif or the like).
     * 
     * @param imageUrl the URL to load.
     * @return true iff the image at the URL can be loaded image factory.
     * @throws IOException iff an error occurs reading the file.
     */
    public boolean canLoad(URL imageUrl) throws IOException
    {
        return canLoad(imageUrl.openStream());
    }
    
    /**
     * Load a file as an image if possible: may not be able to if does not match one of the accepted
     * formats.
     * 
     * @param imageFile the file to attempt to load.
     * @return the loaded GenericImage.
     * @throws UnknownFormatException if the file format is not supported.
     */
    public GenericImage loadImage(File imageFile) throws IOException, UnknownFormatException
    {
        // The header check opens and closes its own stream; the toolkit then reads the file again
        // by its canonical path.
        testFormat(new FileInputStream(imageFile));
        
        Image javaImage = toolkit.createImage(imageFile.getCanonicalPath());
        
        return createImage(javaImage);
    }

    /**
     * Load a URL as an image if possible: may not be able to if does not match one of the accepted
     * formats.
     * 
     * @param imageUrl the URL to attempt to load.
     * @return the loaded GenericImage.
     * @throws UnknownFormatException if the file format is not supported.
     */
    public GenericImage loadImage(URL imageUrl) throws IOException
    {
        // The URL is opened once for the header check and again by the toolkit.
        testFormat(imageUrl.openStream());
        
        Image javaImage = toolkit.createImage(imageUrl);
        
        return createImage(javaImage);
    }
    
    /**
     * Check if the stream can be loaded and throw an exception if it cannot.
     * This will close the stream.
     * 
     * @param stream the stream to check.
     * @throws IOException if an error occurs reading the stream.
     * @throws UnknownFormatException if the stream cannot be loaded.
     */
    private void testFormat(InputStream stream) throws IOException, UnknownFormatException
    {
        if (! canLoad(stream))
        {
            throw new UnknownFormatException();
        }
    }
    
    /**
     * Test whether the image data at the input stream can be loaded and close the stream.
     * 
     * @param imageStream the stream to check.
     * @return true if stream data matches a supported header pattern and false otherwise.
     * @throws IOException iff an error occurs reading the stream.
     */
    private boolean canLoad(InputStream imageStream) throws IOException
    {
        byte[] fileBytes = new byte[minimumFileSize];
        
        try
        {
            int size = 0;
            int read;
            // read may return fewer bytes than asked for, so this loops until the buffer is full
            // or read returns -1 at end of stream.
            while (size < minimumFileSize && (read = imageStream.read(fileBytes, size, minimumFileSize - size)) >= 0)
            {
                size += read;
            }
            
            if (size < minimumFileSize)
            {
                return false;
            }
        }
        finally
        {
            // Closed on every path, including the early false return; a failure to close is
            // ignored.
            try { imageStream.close(); } catch (IOException ioe) { /* NOP */ }
        }

        for (int s=0; s<supportedHeaders.length; ++s)
        {
            byte[][] sample = supportedHeaders[s];
            byte[] headerMask = sample[0];
            
            for (int i=1; i<sample.length; ++i)
            {
                boolean match = true;
                
                for (int b=0; b<sample[i].length; ++b)
                {
                    // Masking both sides makes ignored positions compare as zero.
                    byte fileByte = (byte)(fileBytes[b] & headerMask[b]);
                    byte sampleByte = (byte)(sample[i][b] & headerMask[b]);
                    
                    if (fileByte != sampleByte)
                    {
                        match = false;
                        break;
                    }
                }
                
                if (match)
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Create an Image from the GIF, PNG or JPEG.
     * 
     * @param javaImage the image to render.
     * @return a new GenericImage representation of the image.
     */
    private static GenericImage createImage(Image javaImage) throws IOException
    {
        SizeObserver sizeObserver = new SizeObserver();
        
        // A negative size means it is not known yet; the observer is then registered and receives
        // the size as data arrives.
        if (javaImage.getWidth(sizeObserver) < 0 || javaImage.getHeight(sizeObserver) < 0)
        {
            // Blocks until the observer sees the whole image, one frame, an error or an abort.
            sizeObserver.waitOnObservation();
        }
        
        int width = sizeObserver.width;
        int height = sizeObserver.height;
        
        // An error or abort before the size arrives leaves width or height at zero.
        if (width <= 0 || height <= 0)
        {
            throw new IOException("image could not be loaded");
        }
        
        // TYPE_INT_ARGB gives four bands, which getPixel returns as red, green, blue, alpha.
        BufferedImage renderedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        
        Graphics2D graphics = renderedImage.createGraphics();
        
        DrawingObserver drawingObserver = new DrawingObserver();
        
        // drawImage returns false while the image is still being produced; the observer is then
        // awaited before the redraw.
        if (graphics.drawImage(javaImage, 0, 0, width, height, drawingObserver) == false)
        {
            drawingObserver.waitOnObservation();
            
            // drawn again now it has loaded: an animation at the frame it reached, then stopped
            graphics.drawImage(javaImage, 0, 0, width, height, null);
            javaImage.flush();
        }
        
        Rectangle rect = new Rectangle(0, 0, width, height);
        
        Raster javaRaster = renderedImage.getData(rect);
        
        int channels = javaRaster.getNumBands();
        
        if (channels < 3 || channels > 4)
        {
            throw new AssertionError();
        }
        
        boolean hasAlpha = false;
        int[] pixel = new int[channels];
        int[][][] raster = new int[height][width][channels];
        
        for (int y=0; y<height; ++y)
        {
            for (int x=0; x<width; ++x)
            {
                // Raster coordinates may start at a nonzero minimum, so the offsets map array
                // index 0 onto it.
                javaRaster.getPixel(x + javaRaster.getMinX(), y + javaRaster.getMinY(), pixel);
                
                for (int c=0; c<channels; ++c)
                {
                    int channelValue = pixel[c];
                    
                    raster[y][x][c] = channelValue;
                    
                    // Band 3 is alpha. The flag is set only if some pixel is not fully opaque
                    // (255), so an image with every pixel opaque reports no alpha.
                    if (c == 3 && channelValue != 255)
                    {
                        hasAlpha = true;
                    }
                }
            }
        }
        
        return new GenericImage(raster, hasAlpha);
    }
    
    /**
     * A very simple class for helping the safe use of image observers.
     */
    private static abstract class Observer
    {
        /**
         * A private lock keeps outside code from holding or notifying this monitor.
         */
        private final Object sync = new Object();
        private boolean done = false;
        
        /**
         * Signal (and set) the observation is complete and release
         * any actor waiting in waitOnObservation.
         */
        protected void observationComplete()
        {
            synchronized(sync)
            {
                done = true;
                sync.notifyAll();
            }
        }
        
        /**
         * Hang untill an observation is complete.  If observer is finished,
         * this does nothing.
         */
        public void waitOnObservation()
        {
            try
            {
                synchronized (sync)
                {
                    // The loop guards against spurious wakeups. done is never reset, so each
                    // observer serves a single wait.
                    while (! done)
                    {
                        sync.wait();
                    }
                }
            }
            catch (InterruptedException ignored)
            {
            }
        }
    }

    /**
     * An extremely simple image observer that grabs the final size of the image.
     */
    private static class SizeObserver extends Observer implements ImageObserver
    {
        private int width;
        private int height;
        
        private SizeObserver()
        {
            super();
        }
        
        public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
        {
            // May run on the image producer's thread. These writes come before
            // observationComplete's synchronized block, so a thread returning from
            // waitOnObservation sees them.
            if ((infoflags & ImageObserver.HEIGHT) != 0)
            {
                this.height = height;
            }
            
            if ((infoflags & ImageObserver.WIDTH) != 0)
            {
                this.width = width;
            }
            
            if ((infoflags & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS | ImageObserver.ERROR | ImageObserver.ABORT)) != 0)
            {
                // done: the whole image, a frame of an animation, or an error
                observationComplete();
                
                // False tells the producer that no further updates are wanted.
                return false;
            }
            else
            {
                // more data
                return true;
            }
        }
    }
    
    /**
     * An extremely simple image observer that waits until the image has been fully drawn.
     */
    private static class DrawingObserver extends Observer implements ImageObserver
    {
        private DrawingObserver()
        {
            super();
        }
        
        public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
        {
            if ((infoflags & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS | ImageObserver.ERROR | ImageObserver.ABORT)) != 0)
            {
                // done: the whole image, a frame of an animation (kept until flushed), or an error
                observationComplete();
                
                // True after a frame keeps updates coming for later frames; any other final state
                // stops them.
                return (infoflags & ImageObserver.FRAMEBITS) != 0;
            }
            else
            {
                // more data
                return true;
            }
        }
    }
}
