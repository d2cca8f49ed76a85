/*
 * Signals a map-source name that SourceFactory could not resolve, keeping the name for callers and
 * an optional cause.
 */
package us.lanrenix.gpx2map;

public class UnknownMapSourceException extends Gpx2MapException {

	private final String mapSourceName;

	public UnknownMapSourceException(String mapSourceName) {
		this(mapSourceName, null);
	}

	public UnknownMapSourceException(String mapSourceName, Throwable cause) {
		super("Unknown map source '" + mapSourceName + "'", cause);
		this.mapSourceName = mapSourceName;
	}

	public String getMapSourceName() {
		return mapSourceName;
	}
}
