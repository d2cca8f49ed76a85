/*
 * Checked error for a map source lacking one or more required properties.
 */
package us.lanrenix.gpx2map;

public class MissingRequiredMapSourcePropertyException extends Gpx2MapException {

	public MissingRequiredMapSourcePropertyException(String message) {
		super(message);
	}
}
