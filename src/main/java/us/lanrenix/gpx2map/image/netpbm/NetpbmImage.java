/*
 * Image read from Netpbm data, reporting its sample scale as maxval.
 */
package us.lanrenix.gpx2map.image.netpbm;

import us.lanrenix.gpx2map.image.Image;

public interface NetpbmImage extends Image {
	public int getMaxVal();
}
