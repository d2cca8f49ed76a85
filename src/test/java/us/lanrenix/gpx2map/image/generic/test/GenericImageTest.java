/*
 * Checks GenericImageFactory against sample images on the classpath. GIF and PNG files with
 * transparency must report an alpha channel, while JPEG and the no-alpha variants must not. An
 * animated GIF must load within a time limit, a corrupt PNG must fail with IOException, and a PPM
 * file must be refused as an unknown format.
 */
package us.lanrenix.gpx2map.image.generic.test;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

import us.lanrenix.gpx2map.image.UnknownFormatException;
import us.lanrenix.gpx2map.image.generic.GenericImage;
import us.lanrenix.gpx2map.image.generic.GenericImageFactory;

public class GenericImageTest extends TestCase {
    public GenericImageTest(String name) {
        super(name);
    }

    /**
     * Each format test loads one resource by its classpath path and checks only that an image
     * results and whether it reports alpha.
     */
    public void testGif() throws IOException {
        URL imageUrl = GenericImageTest.class.getResource(
                "/us/lanrenix/gpx2map/image/generic/test/smiley.gif");

        GenericImage image = GenericImageFactory.instance.loadImage(imageUrl);

        assertNotNull(image);
        assertTrue(image.hasAlphaChannel());
    }

    public void testPng() throws IOException {
        URL imageUrl = GenericImageTest.class.getResource(
                "/us/lanrenix/gpx2map/image/generic/test/smiley.png");

        GenericImage image = GenericImageFactory.instance.loadImage(imageUrl);

        assertNotNull(image);
        assertTrue(image.hasAlphaChannel());
    }

    public void testGifNoAlpha() throws IOException {
        URL imageUrl = GenericImageTest.class.getResource(
                "/us/lanrenix/gpx2map/image/generic/test/smiley_no_alpha.gif");

        GenericImage image = GenericImageFactory.instance.loadImage(imageUrl);

        assertNotNull(image);
        assertFalse(image.hasAlphaChannel());
    }

    public void testPngNoAlpha() throws IOException {
        URL imageUrl = GenericImageTest.class.getResource(
                "/us/lanrenix/gpx2map/image/generic/test/smiley_no_alpha.png");

        GenericImage image = GenericImageFactory.instance.loadImage(imageUrl);

        assertNotNull(image);
        assertFalse(image.hasAlphaChannel());
    }

    public void testJpeg() throws IOException {
        URL imageUrl = GenericImageTest.class.getResource(
                "/us/lanrenix/gpx2map/image/generic/test/smiley.jpg");

        GenericImage image = GenericImageFactory.instance.loadImage(imageUrl);

        assertNotNull(image);
        assertFalse(image.hasAlphaChannel());
    }

    public void testAnimatedGifAndCorruptPng() throws Exception {
        // two frames, blue then green: one is drawn, not waited past forever
        URL animated = GenericImageTest.class.getResource(
                "/us/lanrenix/gpx2map/image/generic/test/animated.gif");
        // Loading runs on its own thread so that get can give up after 30 seconds with a
        // TimeoutException, failing the test instead of hanging it. The thread is a daemon, so a
        // stuck load does not keep the JVM alive.
        FutureTask<GenericImage> load = new FutureTask<GenericImage>(() -> GenericImageFactory.instance.loadImage(animated));
        Thread thread = new Thread(load);
        thread.setDaemon(true);
        thread.start();
        // The fourth value at raster index [4][4] must be 255; on failure, the message prints all
        // of that pixel's values.
        int[] pixel = load.get(30, TimeUnit.SECONDS).getRaster()[4][4];
        assertEquals(Arrays.toString(pixel), 255, pixel[3]);

        // a PNG signature with no image behind it
        try {
            // Any IOException, subclasses included, counts as the expected outcome.
            GenericImageFactory.instance.loadImage(GenericImageTest.class.getResource(
                    "/us/lanrenix/gpx2map/image/generic/test/corrupt.png"));
            fail("no exception");
        } catch (IOException e) {
            // expected
        }
    }

    public void testUnknownFormat() throws IOException {
        URL imageUrl = GenericImageTest.class.getResource(
                "/us/lanrenix/gpx2map/image/generic/test/smiley.ppm");

        try {
            // The generic factory must refuse this PPM with UnknownFormatException; any other
            // exception makes the test an error.
            GenericImageFactory.instance.loadImage(imageUrl);
            fail("no exception");
        } catch (UnknownFormatException e) {
            // expected
        }
    }
}
