/*
 * Process exit codes: zero means success, and each nonzero value names one kind of failure, which
 * Main passes to System.exit.
 */
package us.lanrenix.gpx2map;

public class ResultCodes {

	public static final int RESULT_OK = 0;

	public static final int RESULT_ERROR_MISSING_REQUIRED_ARGUMENTS = 1;
	public static final int RESULT_ERROR_UNKNOWN_ARGUMENT = 2;
	public static final int RESULT_ERROR_INCOMPATIBLE_ARGUMENTS = 3;
	public static final int RESULT_ERROR_PROCESSING_REQUEST = 4;
	public static final int RESULT_ERROR_IO = 5;
	public static final int RESULT_ERROR_BAD_BOUNDING_RECT_VALUES = 6;
	/**
	 * Color and marker-style errors each have a separate code for tracks, way-points and routes.
	 */
	public static final int RESULT_ERROR_UNKNOWN_TRK_COLOR = 7;
	public static final int RESULT_ERROR_UNKNOWN_WPT_COLOR = 8;
	public static final int RESULT_ERROR_UNKNOWN_RTE_COLOR = 9;
	public static final int RESULT_ERROR_UNKNOWN_TRKPT_STYLE = 10;
	public static final int RESULT_ERROR_UNKNOWN_WPT_STYLE = 11;
	public static final int RESULT_ERROR_UNKNOWN_RTEPT_STYLE = 12;
}
