/*
 * Passes a message, with or without an underlying cause, to the Gpx2MapException constructors.
 */
package us.lanrenix.gpx2map;

public class GpxParsingException extends Gpx2MapException {

	public GpxParsingException(String message) {
		super(message);
	}

	public GpxParsingException(String message, Throwable cause) {
		super(message, cause);
	}
}
