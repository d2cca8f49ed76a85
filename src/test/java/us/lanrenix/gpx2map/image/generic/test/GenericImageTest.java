package us.lanrenix.gpx2map.image.generic.test;

import java.io.IOException;
import java.net.URL;

import junit.framework.TestCase;

import us.lanrenix.gpx2map.image.UnknownFormatException;
import us.lanrenix.gpx2map.image.generic.GenericImage;
import us.lanrenix.gpx2map.image.generic.GenericImageFactory;

public class GenericImageTest extends TestCase {
    public GenericImageTest(String name) {
        super(name);
    }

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

    public void testUnknownFormat() throws IOException {
        URL imageUrl = GenericImageTest.class.getResource(
                "/us/lanrenix/gpx2map/image/generic/test/smiley.ppm");

        try {
            GenericImageFactory.instance.loadImage(imageUrl);
            fail("no exception");
        } catch (UnknownFormatException e) {
            // expected
        }
    }
}
