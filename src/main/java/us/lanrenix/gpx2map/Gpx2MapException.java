/*
 * Abstract base for this program's checked errors, so callers can catch them together.
 */
package us.lanrenix.gpx2map;

public abstract class Gpx2MapException extends Exception {

	public Gpx2MapException(String message) {
		super(message);
	}

	public Gpx2MapException(String message, Throwable cause) {
		super(message, cause);
	}
}
