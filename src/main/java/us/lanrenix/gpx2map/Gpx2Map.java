/*
 * Collects run settings through setters, then execute drives a fixed pipeline: resolve the map
 * source by name, apply the cache directory and source properties, parse every GPX file into
 * track, way-point and route lists, and compute the bounding box. It then downloads and stitches
 * tiles into the output file and plots the collected items over them. Each private step writes
 * progress text to the message sink stored at the start of execute, so that sink must be set
 * first. The nwBounds and seBounds fields hold the user's rectangle before execute, and execute
 * overwrites them with the final padded box, which later crops the plot.
 */
package us.lanrenix.gpx2map;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import us.lanrenix.gpx2map.coord.Conversions;
import us.lanrenix.gpx2map.coord.LatLon;
import us.lanrenix.gpx2map.data.GpxParser;
import us.lanrenix.gpx2map.data.Route;
import us.lanrenix.gpx2map.data.RoutePoint;
import us.lanrenix.gpx2map.data.Track;
import us.lanrenix.gpx2map.data.TrackPoint;
import us.lanrenix.gpx2map.data.TrackSegment;
import us.lanrenix.gpx2map.data.WayPoint;
import us.lanrenix.gpx2map.plotter.Color;
import us.lanrenix.gpx2map.plotter.MarginUnits;
import us.lanrenix.gpx2map.plotter.MarkerStyle;
import us.lanrenix.gpx2map.plotter.TrackPlotter;
import us.lanrenix.gpx2map.source.MapSource;
import us.lanrenix.gpx2map.source.MapSourcePropertyDescriptor;
import us.lanrenix.gpx2map.source.SourceFactory;
import us.lanrenix.gpx2map.util.MessageSink;
import us.lanrenix.gpx2map.util.ProgressMeter;
import us.lanrenix.gpx2map.util.ProgressMeterFactory;
import us.lanrenix.gpx2map.util.Rectangle;

public class Gpx2Map {

	/**
	 * Used when the system property below is unset.
	 */
	public static final String DEFAULT_CACHE_DIR = ".cache";
	public static final String DEFAULT_CACHE_DIR_SYS_PROP = "gpx2map.default.cache.dir";

	private MessageSink out;

	private String mapSourceName;
	/**
	 * Created on the first setMapSourceProperty call; names are checked against the source's
	 * descriptors only inside execute.
	 */
	private Map<String, String> mapSourceProperties;
	private MapSource mapSource;

	private List<File> gpxFiles;
	private boolean ignoreTracks;
	private boolean ignoreWayPoints;
	private boolean ignoreRoutes;
	/**
	 * Each list stays null until a parsed file contributes at least one item, so null means none;
	 * later steps test for that.
	 */
	private List<Track> tracks;
	private List<WayPoint> wayPoints;
	private List<Route> routes;

	private Color trackColor;
	private Color wayPointColor;
	private Color routeColor;
	private MarkerStyle trackPointStyle;
	private int trackPointStyleRadius;
	private MarkerStyle wayPointStyle;
	private int wayPointStyleRadius;
	private MarkerStyle routePointStyle;
	private int routePointStyleRadius;
	private boolean labelTracks;
	private boolean labelRoutes;

	private File output = new File(MainArgumentParser.DEFAULT_OUTPUT);

	private File cacheDir;

	private String fontName;
	private float fontSize;

	private boolean joinTrackSegments;

	private boolean boundByTracks;
	private boolean boundByWayPoints;
	private boolean boundByRoutes;
	private boolean boundByCoords;
	/**
	 * Hold the rectangle given to setBounding until execute replaces them with the computed box,
	 * margin included.
	 */
	private LatLon nwBounds;
	private LatLon seBounds;

	/**
	 * Zero means no padding; marginUnits decides whether a positive value is read as meters or
	 * pixels.
	 */
	private Number margin = new Double(0.0);
	private MarginUnits marginUnits = MarginUnits.METERS;

	
	/**
	 * Returns whether this Gpx2Map object has been sufficiently configured
	 * for execution to be attempted.
	 * 
	 * @return true if this Gpx2Map object is configured.
	 */
	public boolean isConfigured() {
		// at least one GPX file
		return (gpxFiles != null && gpxFiles.size() > 0);
	}

	public void setMapSource(String mapSourceName) {
		this.mapSourceName = mapSourceName;
	}

	/**
	 * A later call with the same name replaces the earlier value.
	 */
	public void setMapSourceProperty(String mapSourceProperty, String value) {
		if (mapSourceProperties == null)
			mapSourceProperties = new HashMap<String, String>();
		mapSourceProperties.put(mapSourceProperty, value);
	}

	public void addGpxFile(File gpxFile) {
		if (gpxFiles == null)
			gpxFiles = new ArrayList<File>();
		gpxFiles.add(gpxFile);
	}

	public void setOutput(File output) {
		this.output = output;
	}

	public void setCacheDir(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public void setIgnoreTracks() {
		ignoreTracks = true;
	}

	public void setIgnoreWaypoints() {
		ignoreWayPoints = true;
	}

	public void setIgnoreRoutes() {
		ignoreRoutes = true;
	}



	/**
	 * Validates and stores how the map's extent is found; if this is never called, no method is
	 * set and execute fails with BoundingException.
	 */
	public void setBounding(boolean boundByTracks, boolean boundByWayPoints,
			boolean boundByRoutes, LatLon nwBounds, LatLon seBounds) {

		// At least one data kind or a rectangle must be chosen.
		if (boundByTracks == false && boundByWayPoints == false && boundByRoutes == false && nwBounds == null && seBounds == null)
			throw new IllegalArgumentException("Illegal bounding parameters");

		if (nwBounds == null && seBounds != null || nwBounds != null && seBounds == null)
			throw new IllegalArgumentException("Both nwBounds and seBounds must be null or non-null");

		// nwBounds must be north of seBounds, and seBounds east of nwBounds.
		if (nwBounds != null) {
			if ( ! (nwBounds.northOf(seBounds) && seBounds.eastOf(nwBounds)))
				throw new IllegalArgumentException("nwBounds must be northwest of seBounds");
		}

		this.boundByTracks = boundByTracks;
		this.boundByWayPoints = boundByWayPoints;
		this.boundByRoutes = boundByRoutes;
		// A rectangle, when given, later replaces any extent found from the data.
		this.boundByCoords = nwBounds != null;
		this.nwBounds = nwBounds;
		this.seBounds = seBounds;
	}

	public void setMargin(Number margin, MarginUnits units) {
		this.margin = margin;
		this.marginUnits = units;
	}

	public void setTrackColor(Color color) {
		this.trackColor = color;
	}

	public void setLabelTracks(boolean label) {
		this.labelTracks = label;
	}

	public void setTrackPointStyle(MarkerStyle style) {
		this.trackPointStyle = style;
	}

	public void setTrackPointStyleRadius(int radius) {
		this.trackPointStyleRadius = radius;
	}

	public void setJoinTrackSegments(boolean join) {
		this.joinTrackSegments = join;
	}

	public void setWayPointColor(Color color) {
		this.wayPointColor = color;
	}

	public void setWayPointStyle(MarkerStyle style) {
		this.wayPointStyle = style;
	}

	public void setWayPointStyleRadius(int radius) {
		this.wayPointStyleRadius = radius;
	}

	public void setRouteColor(Color color) {
		this.routeColor = color;
	}

	public void setLabelRoutes(boolean label) {
		this.labelRoutes = label;
	}

	public void setRoutePointStyle(MarkerStyle style) {
		this.routePointStyle = style;
	}

	public void setRoutePointStyleRadius(int radius) {
		this.routePointStyleRadius = radius;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setFontSize(float size) {
		this.fontSize = size;
	}





	/**
	 * Each helper relies on state set by the ones before it: the source before its cache dir and
	 * properties, and the parsed data before the bounds. The finally block closes the progress
	 * meter factory whether or not a step throws.
	 */
	public void execute(MessageSink messageSink, ProgressMeterFactory progressMeterFactory) throws UnknownMapSourceException, UnknownMapSourcePropertyException, MissingRequiredMapSourcePropertyException, GpxParsingException, BoundingException, IOException {
		try {
			setMessageSink(messageSink);

			setMapSource();

			noteOutput();

			setCacheDir();

			setMapProperties();

			loadGpsData();

			setBoundingBox();

			describeColorsAndStyles();

			// Tiles are fetched for the box that setBoundingBox stored on mapSource, then joined
			// into the output image.
			mapSource.downloadTiles(progressMeterFactory.newProgressMeter("Downloading Tiles"));

			mapSource.stitchTiles(output, progressMeterFactory.newProgressMeter("Stitching Tiles"));

			// loadGpsData throws when it collects nothing, so at least one list is non-null here.
			if (wayPoints != null || tracks != null || routes != null) {
				TrackPlotter plotter = new TrackPlotter(output, mapSource);

				plotter.setFontName(fontName);
				plotter.setFontSize(fontSize);

				// Crops the plot to the final padded box, converted to pixel positions on the
				// stitched map.
				Rectangle cropTo = new Rectangle(mapSource.mapLocationToPixel(nwBounds), mapSource.mapLocationToPixel(seBounds));

				plotter.setCropping(cropTo);

				if (wayPoints != null) {
					if (wayPoints.size() > 0) {
						ProgressMeter meter = progressMeterFactory.newProgressMeter("Gathering Way-Points");
						meter.setCount(wayPoints.size());
						int count = 0;
						for (WayPoint wayPoint : wayPoints) {
							plotter.add(wayPoint, wayPointColor, wayPointStyle, wayPointStyleRadius, true);
							count++;
							meter.updateProgress(count);
						}
					}
				}

				if (tracks != null) {
					if (tracks.size() > 0) {
						ProgressMeter meter = progressMeterFactory.newProgressMeter("Gathering Tracks");
						meter.setCount(tracks.size());
						int count = 0;
						// Joined tracks are added whole and may carry a label; otherwise each
						// segment is added alone with no label flag, and progress still counts
						// whole tracks.
						if (joinTrackSegments) {
							for (Track track : tracks) {
								plotter.add(track, trackColor, trackPointStyle, trackPointStyleRadius, true, labelTracks);
								count++;
								meter.updateProgress(count);
							}
						} else {
							for (Track track : tracks) {
								Iterator<TrackSegment> trackSegIter = track.segmentIterator();
								while (trackSegIter.hasNext()) {
									TrackSegment trackSeg = trackSegIter.next();
									plotter.add(trackSeg, trackColor, trackPointStyle, trackPointStyleRadius, true);
								}
								count++;
								meter.updateProgress(count);
							}
						}
					}
				}

				if (routes != null) {
					if (routes.size() > 0) {
						ProgressMeter meter = progressMeterFactory.newProgressMeter("Gathering Routes");
						meter.setCount(routes.size());
						int count = 0;
						for (Route route : routes) {
							plotter.add(route, routeColor, routePointStyle, routePointStyleRadius, true, labelRoutes);
							count++;
							meter.updateProgress(count);
						}
					}
				}

				// Runs the plotter over everything added above.
				plotter.execute(progressMeterFactory.newProgressMeter("Plotting"));
			}

			messageSink.write("Done.");
			messageSink.newLine();
		} finally {
			progressMeterFactory.close();
		}
	}



	private void setMessageSink(MessageSink messageSink) {
		this.out = messageSink;
	}

	private void setMapSource() throws UnknownMapSourceException {
		// A null result means the name was not recognised; the factory's last thrown error becomes
		// the cause.
		mapSource = SourceFactory.createMapSource(mapSourceName);
		if (mapSource == null) {
			throw new UnknownMapSourceException(mapSourceName, SourceFactory.getLastThrown());
		}
		out.writeLine("Using map-source '" + mapSourceName + "'");
	}

	private void noteOutput() throws IOException {
		out.writeLine("Output to '" + output.getCanonicalPath() + "'");
	}

	private void setCacheDir() throws IOException {
		mapSource.setCacheDir(cacheDir);
		out.writeLine("Using cache-dir '" + cacheDir.getCanonicalPath() + "'");
	}

	/**
	 * The system property, when set, overrides the default directory name.
	 */
	public static String getDefaultCacheDirName() {
		String systemCacheDir = System.getProperty(DEFAULT_CACHE_DIR_SYS_PROP);
		if (systemCacheDir != null)
			return systemCacheDir;
		return DEFAULT_CACHE_DIR;
	}

	public static File getDefaultCacheDir() {
		return new File(getDefaultCacheDirName());
	}

	/**
	 * Checks the supplied properties against the source's descriptors and applies them: every
	 * required name must be present, then each supplied name must be known before it goes to
	 * setProperty.
	 */
	private void setMapProperties() throws UnknownMapSourcePropertyException, MissingRequiredMapSourcePropertyException {
		// no properties given on the command line
		if (mapSourceProperties == null)
			mapSourceProperties = new HashMap<String, String>();

		List<MapSourcePropertyDescriptor> properties = mapSource.getProperties();

		List<String> requiredPropertyNames = new ArrayList<String>();
		for (MapSourcePropertyDescriptor property : properties)
			if (property.isRequired())
				requiredPropertyNames.add(property.getPropertyName());

		// The message lists all required names, not only the missing ones.
		if (mapSourceProperties.keySet().containsAll(requiredPropertyNames) == false)
			throw new MissingRequiredMapSourcePropertyException("Missing one or more required properties: " + requiredPropertyNames.toString());

		List<String> mapSourcePropertyNames = new ArrayList<String>();
		for (MapSourcePropertyDescriptor property : properties)
			mapSourcePropertyNames.add(property.getPropertyName());

		// Entries are applied in map iteration order, so an unknown name found late leaves the
		// earlier entries already set on the source.
		Iterator<Map.Entry<String, String>> iter = mapSourceProperties.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String propertyName = entry.getKey();
			String value = entry.getValue();

			if ( ! mapSourcePropertyNames.contains(propertyName))
				throw new UnknownMapSourcePropertyException(propertyName);
			
			mapSource.setProperty(propertyName, value);
		}
	}

	/**
	 * Parses the files in the order they were added and appends their items to the shared lists,
	 * skipping any kind marked ignored but still reporting its count.
	 */
	private void loadGpsData() throws GpxParsingException {
		for (File gpxFile : gpxFiles) {
			out.writeLine("Parsing: " + gpxFile.toString());
			GpxParser parser = new GpxParser(gpxFile);

			// Only the first parser error is kept, as the cause.
			if ( ! parser.parse()) {
				Throwable cause = null;
				if (parser.getErrors().size() > 0)
					cause = parser.getErrors().get(0);
				throw new GpxParsingException("Error parsing '" + gpxFile.toString() + "'", cause);
			}

			List<Track> tracks = parser.getTracks();
			if ( ! ignoreTracks) {
				if (tracks.size() > 0) {
					if (this.tracks == null)
						this.tracks = new ArrayList<Track>();
					this.tracks.addAll(tracks);
				}
			} else {
				out.writeLine("Ignoring " + tracks.size() + " track(s).");
			}

			List<WayPoint> wayPoints = parser.getWayPoints();
			if ( ! ignoreWayPoints) {
				if (wayPoints.size() > 0) {
					if (this.wayPoints == null)
						this.wayPoints = new ArrayList<WayPoint>();
					this.wayPoints.addAll(wayPoints);
				}
			} else {
				out.writeLine("Ignoring " + wayPoints.size() + " way-points(s).");
			}

			List<Route> routes = parser.getRoutes();
			if ( ! ignoreRoutes) {
				if (routes.size() > 0) {
					if (this.routes == null)
						this.routes = new ArrayList<Route>();
					this.routes.addAll(routes);
				}
			} else {
				out.writeLine("Ignoring " + routes.size() + " routes(s).");
			}
		}

		// Counts only kept items, so ignoring every kind that is present ends the run here.
		int items = (this.tracks != null ? this.tracks.size() : 0) + (this.wayPoints != null ? this.wayPoints.size() : 0) + (this.routes != null ? this.routes.size() : 0);
		if (items == 0)
			throw new GpxParsingException("Nothing to plot (possibly due to ignored entities)");
	}

	/**
	 * Finds the map extent from the chosen items or the given rectangle, pads it by the margin,
	 * and stores it on the map source and in nwBounds and seBounds.
	 */
	private void setBoundingBox() throws BoundingException {
		// A missing list gets its own message only when one data kind is chosen alone; mixed
		// choices that find nothing fall through to the generic error below.
		if ((boundByTracks && boundByWayPoints == false && boundByRoutes == false)) {
			if (tracks == null)
				throw new BoundingException("No tracks to use in setting bounds.");
		} else if ((boundByWayPoints && boundByTracks == false && boundByRoutes == false)) {
			if (wayPoints == null)
				throw new BoundingException("No way-points to use in setting bounds.");
		} else if ((boundByRoutes && boundByTracks == false && boundByWayPoints == false)) {
			if (routes == null)
				throw new BoundingException("No routes to use in setting bounds.");
		}

		boolean foundBounds = false;
		// Sentinels start inverted so the first point sets every edge; e.g. points (12, 18) and
		// (10, 20) give nwLat 12, nwLon 18, seLat 10, seLon 20.
		double nwLat = - Double.MAX_VALUE;
		double nwLon = Double.MAX_VALUE;
		double seLat = Double.MAX_VALUE;
		double seLon = - Double.MAX_VALUE;

		if (boundByTracks && tracks != null) {
			for (Track track : tracks) {
				for (TrackPoint trkPt : track) {
					LatLon loc = trkPt.getLocation();
					nwLat = Math.max(nwLat, loc.getLatitude());
					nwLon = Math.min(nwLon, loc.getLongitude());
					seLat = Math.min(seLat, loc.getLatitude());
					seLon = Math.max(seLon, loc.getLongitude());
					foundBounds = true;
				}
			}
		}

		if (boundByWayPoints && wayPoints != null) {
			for (WayPoint wayPt : wayPoints) {
				LatLon loc = wayPt.getLocation();
				nwLat = Math.max(nwLat, loc.getLatitude());
				nwLon = Math.min(nwLon, loc.getLongitude());
				seLat = Math.min(seLat, loc.getLatitude());
				seLon = Math.max(seLon, loc.getLongitude());
				foundBounds = true;
			}
		}

		if (boundByRoutes && routes != null) {
			for (Route route : routes) {
				for (RoutePoint rtePt : route) {
					LatLon loc = rtePt.getLocation();
					nwLat = Math.max(nwLat, loc.getLatitude());
					nwLon = Math.min(nwLon, loc.getLongitude());
					seLat = Math.min(seLat, loc.getLatitude());
					seLon = Math.max(seLon, loc.getLongitude());
					foundBounds = true;
				}
			}
		}

		// A given rectangle overrides whatever the data produced.
		if (boundByCoords) {
			nwLat = nwBounds.getLatitude();
			nwLon = nwBounds.getLongitude();
			seLat = seBounds.getLatitude();
			seLon = seBounds.getLongitude();
			foundBounds = true;
		}

		if ( ! foundBounds) {
			throw new BoundingException("Map boundaries are invalid.");
		}

		// Each corner converts meters to degrees with the scale at its own latitude; e.g. 100 m at
		// 100,000 m per degree moves that edge 0.001 degrees.
		if (margin.doubleValue() > 0.0) {
			double nwLatMetersPerDegree = Conversions.degreeLatToLatMeters(nwLat);
			double nwLonMetersPerDegree = Conversions.degreeLatToLonMeters(nwLat);
			double seLatMetersPerDegree = Conversions.degreeLatToLatMeters(seLat);
			double seLonMetersPerDegree = Conversions.degreeLatToLonMeters(seLat);
			double marginMeters = 0.0;

			if (marginUnits == MarginUnits.METERS) {
				marginMeters = margin.doubleValue();
			} else if (marginUnits == MarginUnits.PIXELS) {
				// a map source's scale may depend on where its map lies
				mapSource.setBoundingBox(new LatLon(nwLat, nwLon), new LatLon(seLat, seLon));
				// Meters per pixel for the unpadded box; e.g. a 10-pixel margin at 2.5 m per pixel
				// pads by 25 m.
				double mpp = mapSource.getMapScale();
				marginMeters = margin.doubleValue() * mpp;
			} else {
				// marginMeters stays zero, so the box is left unchanged.
				assert (false) : "Unknown MarginUnits";
				margin = new Double(0.0); // clear margin to prevent output noise
			}

			// Every edge moves away from the box: north gains latitude, west loses longitude,
			// south loses latitude, east gains longitude.
			nwLat += marginMeters / nwLatMetersPerDegree;	// north
			nwLon -= marginMeters / nwLonMetersPerDegree; 	// west
			seLat -= marginMeters / seLatMetersPerDegree; 	// south
			seLon += marginMeters / seLonMetersPerDegree;	// east
		}

		nwBounds = new LatLon(nwLat, nwLon);
		seBounds = new LatLon(seLat, seLon);
		// The source keeps this final box for the tile download, stitching and pixel mapping in
		// execute.
		mapSource.setBoundingBox(nwBounds, seBounds);
		out.write("Set bounds");
		if (margin.doubleValue() > 0.0) {
			if (marginUnits == MarginUnits.METERS) {
				out.write(", including " + margin.doubleValue() + "m margin");
			} else if (marginUnits == MarginUnits.PIXELS){
				out.write(", including " + margin.intValue() + " pixel margin");
			}
		}
		out.write(", using ");

		// A rectangle is reported alone, since it overrides the data methods.
		ArrayList<String> methods = new ArrayList<String>();
		if (boundByCoords) {
			methods.add("given rectangle");
		} else {
			if (boundByTracks)
				methods.add("track(s)");
			if (boundByWayPoints)
				methods.add("way-point(s)");
			if (boundByRoutes)
				methods.add("route-point(s)");
		}
		// Joins with commas and " and " before the last; three methods give "track(s),
		// way-point(s) and route-point(s)".
		for (int i = 0; i < methods.size(); i ++) {
			if (i > 0) {
				if (i + 1 != methods.size())  // If this isn't the last one
					out.write(", ");
				else
					out.write(" and ");
			}
			out.write(methods.get(i));
		}
		out.writeLine(".");
	}

	/**
	 * Way-points are always described as labelled; tracks and routes follow their flags.
	 */
	private void describeColorsAndStyles() {
		if (tracks != null)
			describeColorAndStyle("Tracks", trackColor, trackPointStyle, trackPointStyleRadius, labelTracks, fontName, fontSize);
		if (wayPoints != null)
			describeColorAndStyle("Way-points", wayPointColor, wayPointStyle, wayPointStyleRadius, true, fontName, fontSize);
		if (routes != null)
			describeColorAndStyle("Routes", routeColor, routePointStyle, routePointStyleRadius, labelRoutes, fontName, fontSize);
	}

	private void describeColorAndStyle(String id, Color color, MarkerStyle style, int radius, boolean labelled, String fontName, float fontSize) {
		out.write(id + ": " + color.getColorName() + " " + style.getName());
		// The radius is shown only for styles whose size varies.
		if ( ! style.hasConstantDimensions())
			out.write(" of radius " + radius);
		if (labelled) {
			out.write(", labelled using " + fontSize + " point " + fontName);
		}
		out.newLine();
	}
}
