/*
 * Builds an empty Gpx2Map, lets the argument parser configure it, and exits with the parser's code
 * when that code is nonzero.
 */
package us.lanrenix.gpx2map;

public class Main {

	public static void main(String[] args) {
		Gpx2Map gpx2map = new Gpx2Map();
		MainArgumentParser parser = new MainArgumentParser(gpx2map);
		int rv = parser.parseArgs(args);
		if (rv != ResultCodes.RESULT_OK)
			System.exit(rv);
	}
}
