/*
 * Checks that the factory identifies PAM files and decodes them row by row. One test reads an
 * 800x800 RGB map and the other a 15x15 image with an alpha channel. Each test checks the header
 * values, then reads every raster line and checks the row length, the channel count per pixel and
 * the sample range. Both tests close the image at the end.
 */
package us.lanrenix.gpx2map.image.netpbm.test;

import java.io.IOException;
import java.net.URL;

import junit.framework.TestCase;

import us.lanrenix.gpx2map.image.netpbm.NetpbmImage;
import us.lanrenix.gpx2map.image.netpbm.NetpbmImageFactory;
import us.lanrenix.gpx2map.image.netpbm.PamImage;

public class PamImageTest extends TestCase {

	public PamImageTest(String name) {
		super(name);
	}

	public void testPamImage() throws IOException {
		URL pamImageUrl = PamImageTest.class.getResource("/us/lanrenix/gpx2map/image/netpbm/test/map.pam");
		NetpbmImage image = NetpbmImageFactory.instance.loadImage(pamImageUrl);
		// The factory must pick the PAM reader from the file contents, since the test only
		// supplies a URL.
		assertTrue(image instanceof PamImage);
		
		PamImage pamImage = (PamImage) image;
		assertEquals(800, pamImage.getWidth());
		assertEquals(800, pamImage.getHeight());
		assertEquals(3, pamImage.getDepth());
		assertEquals(255, pamImage.getMaxVal());

		// read all the raster lines
		for (int row = 0; row < pamImage.getHeight(); row++) {
			int raster[][] = pamImage.getNextRasterLine();
			assertEquals(800, raster.length);
			for (int col = 0; col < pamImage.getWidth(); col++) {
				assertEquals(3, raster[col].length);
				for (int c = 0; c < 3; c++) {
					// sample values will be between 0 and 255
					assertTrue(raster[col][c] >= 0 && raster[col][c] <= 255);
				}
			}
		}
		
		pamImage.close();
	}
	
	public void testPamImageWithAlpha() throws IOException {
		URL pamImageUrl = PamImageTest.class.getResource("/us/lanrenix/gpx2map/image/netpbm/test/smiley.pam");
		NetpbmImage image = NetpbmImageFactory.instance.loadImage(pamImageUrl);
		assertTrue(image instanceof PamImage);
		
		PamImage pamImage = (PamImage) image;
		assertEquals(15, pamImage.getWidth());
		assertEquals(15, pamImage.getHeight());
		assertEquals(4, pamImage.getDepth());
		assertEquals(255, pamImage.getMaxVal());

		// read all the raster lines
		for (int row = 0; row < pamImage.getHeight(); row++) {
			int raster[][] = pamImage.getNextRasterLine();
			assertEquals(15, raster.length);
			for (int col = 0; col < pamImage.getWidth(); col++) {
				assertEquals(4, raster[col].length);
				// Only the three colour channels are range-checked here; the fourth, alpha,
				// channel is tested separately below.
				for (int c = 0; c < 3; c++) {
					// sample values will be between 0 and 255
					assertTrue(raster[col][c] >= 0 && raster[col][c] <= 255);
				}
				// image pixels will be transparent or opaque
				assertTrue(raster[col][3] == 0 || raster[col][3] == 255);
			}
		}
		
		pamImage.close();
	}

}
