package us.lanrenix.gpx2map.plotter;

/**
 * The units in which the margin around the plotted data is given.
 */
public enum MarginUnits {
	/**
	 * The same margin number is read as meters or pixels according to this unit.
	 */
	METERS,
	PIXELS
}
