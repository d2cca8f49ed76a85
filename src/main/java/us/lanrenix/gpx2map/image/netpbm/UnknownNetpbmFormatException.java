package us.lanrenix.gpx2map.image.netpbm;

import us.lanrenix.gpx2map.image.UnknownFormatException;

/**
 * Exception marking a Netpbm format that isn't recognized or supported.
 */
public class UnknownNetpbmFormatException extends UnknownFormatException {

	/**
	 * @see UnknownFormatException#UnknownFormatException(String)
	 * @param message a message describing the exception
	 */
	public UnknownNetpbmFormatException(String message) {
		// Only a message is carried; no cause is attached.
		super(message);
	}
}
