/*
 * Checked error raised when the map's bounding box cannot be determined.
 */
package us.lanrenix.gpx2map;

public class BoundingException extends Gpx2MapException {

	public BoundingException(String message) {
		super(message);
	}
}
