/*
 * Checked error naming a supplied property that the chosen map source does not declare.
 */
package us.lanrenix.gpx2map;

public class UnknownMapSourcePropertyException extends Gpx2MapException {

	public UnknownMapSourcePropertyException(String message) {
		super(message);
	}
}
