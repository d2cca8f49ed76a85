/*
 * Parses the gpx2map command line in two passes and then runs the program in one of four modes:
 * print colors, print styles, start the GUI, or render a map in batch. configureArgumentParser
 * first parses with a minimal set (help, map source, catch-all) into a HelperTarget. This is only
 * to learn the chosen map source, because that source's properties decide which extra
 * --map-<property> arguments exist. It then builds the full parser, whose target is this object.
 * During that parse its public setters, named after the arguments, check the values and forward
 * them to the shared Gpx2Map instance. An invalid value ends the parse early by throwing Exit, and
 * parseArgs turns that into a result code.
 */
package us.lanrenix.gpx2map;

import static us.lanrenix.argslib.Argument.choices;
import static us.lanrenix.argslib.Argument.defaults;
import static us.lanrenix.argslib.Argument.noChoices;
import static us.lanrenix.argslib.Argument.noDefaults;
import static us.lanrenix.argslib.Argument.requires;
import static us.lanrenix.argslib.Argument.requiresNothing;
import static us.lanrenix.argslib.ArgumentSet.makeSingleSelecting;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import us.lanrenix.argslib.AnyArgument;
import us.lanrenix.argslib.Argument;
import us.lanrenix.argslib.ArgumentChoice;
import us.lanrenix.argslib.ArgumentSet;
import us.lanrenix.argslib.ArgumentSetParser;
import us.lanrenix.argslib.ArgumentType;
import us.lanrenix.argslib.IncompatibleArgumentsException;
import us.lanrenix.argslib.MissingRequiredArgumentException;
import us.lanrenix.argslib.UnknownArgumentException;
import us.lanrenix.gpx2map.coord.LatLon;
import us.lanrenix.gpx2map.gui.Main;
import us.lanrenix.gpx2map.plotter.Color;
import us.lanrenix.gpx2map.plotter.ImageMarkerStyle;
import us.lanrenix.gpx2map.plotter.MarginUnits;
import us.lanrenix.gpx2map.plotter.MarkerStyle;
import us.lanrenix.gpx2map.plotter.Style;
import us.lanrenix.gpx2map.plotter.TrackPlotter;
import us.lanrenix.gpx2map.source.MapSource;
import us.lanrenix.gpx2map.source.MapSourceDescriptor;
import us.lanrenix.gpx2map.source.MapSourcePropertyChoice;
import us.lanrenix.gpx2map.source.MapSourcePropertyDescriptor;
import us.lanrenix.gpx2map.source.SourceFactory;
import us.lanrenix.gpx2map.util.PrintStreamMessageSink;
import us.lanrenix.gpx2map.util.PrintStreamProgressMeterFactory;

/**
 * Holds the argument definitions, the mode flags set while parsing (help, colors, styles, locale),
 * and the Gpx2Map that receives every parsed setting.
 */
public class MainArgumentParser {
    public static final String DEFAULT_MAP_SOURCE = "terraserver_usa";
    /**
     * Also used as the default text for all three color arguments, through getColorName().
     */
    public static final Color DEFAULT_COLOR = Color.getColor("red");
    public static final MarkerStyle DEFAULT_STYLE = Style.BOX;
    public static final String DEFAULT_OUTPUT = "map.ppm";
    public static final boolean DEFAULT_TRACK_LABELING = false;
    public static final boolean DEFAULT_ROUTE_LABELING = false;
    public static final int DEFAULT_STYLE_RADIUS = 5;
    public static final boolean DEFAULT_JOIN_TRACK_SEGMENTS = true;

    /**
     * Prefix that selects an image-file marker instead of a built-in Style; getStyle compares it
     * case-insensitively, so "FILE:pin.png" also selects a file.
     */
    private static final String STYLE_VALUE_FILE = "file:";

    /**
     * Unchecked exception that quit() throws from inside a setter to abandon the parse with a
     * specific result code; parseArgs catches it around parser.parse and returns the code it
     * carries.
     */
    private static class Exit extends RuntimeException {
        private final int resultCode;

        Exit(int resultCode) {
            this.resultCode = resultCode;
        }

        int getResultCode() {
            return resultCode;
        }
    }

    private Argument helpArg;
    private Argument printStylesArg;
    private Argument printColorsArg;
    private Argument localeArg;
    private Argument outputArg;
    private Argument ignoreWayPointsArg;
    private Argument ignoreTracksArg;
    private Argument ignoreRoutesArg;
    private Argument cacheDirArg;
    private Argument boundingArg;
    private Argument marginArg;
    private Argument trackColorArg;
    private Argument trackLabelArg;
    private Argument trackPointStyleArg;
    private Argument trackPointRadiusArg;
    private Argument wayPointColorArg;
    private Argument wayPointStyleArg;
    private Argument wayPointRadiusArg;
    private Argument routeColorArg;
    private Argument routeLabelArg;
    private Argument routePointStyleArg;
    private Argument routePointRadiusArg;
    private Argument fontNameArg;
    private Argument fontSizeArg;
    private Argument joinTrackSegmentsArg;

    private final Gpx2Map main;
    /**
     * Set by HelperTarget.setHelp during the first pass, which is why parseArgs can test it before
     * the full parse runs.
     */
    private boolean printHelp;
    private boolean printColors;
    private boolean printStyles;
    /**
     * Null unless --locale was given; a non-null value forces the GUI to start even when the batch
     * settings are complete.
     */
    private String locale;

    private static final String HELP_ARG = "--help";
    private static final String PRINT_STYLES_ARG = "--print-styles";
    private static final String PRINT_COLORS_ARG = "--print-colors";
    private static final String LOCALE_ARG = "--locale";
    private static final String MAP_SOURCE_ARG = "--map-source";
    private static final String CACHE_DIR_ARG = "--cache-dir";
    /**
     * Package-visible so other code can build or recognise property argument names; set() strips
     * it to recover the property name, e.g. "--map-layer" becomes "layer".
     */
    static final String MAP_PROPERTY_ARG_PREFIX = "--map-";
    private static final String OUTPUT_ARG = "--output";
    private static final String GPSDATA_ARG = "--gpsdata";
    private static final String IGNORE_TRACKS_ARG = "--ignore-tracks";
    private static final String IGNORE_WAYPOINTS_ARG = "--ignore-waypoints";
    private static final String IGNORE_ROUTES_ARG = "--ignore-routes";
    private static final String TRACK_COLOR_ARG = "--track-color";
    private static final String WAYPOINT_COLOR_ARG = "--waypoint-color";
    private static final String ROUTE_COLOR_ARG = "--route-color";
    private static final String TRACKPOINT_STYLE_ARG = "--trackpoint-style";
    private static final String TRACKPOINT_RADIUS_ARG = "--trackpoint-radius";
    private static final String WAYPOINT_STYLE_ARG = "--waypoint-style";
    private static final String WAYPOINT_RADIUS_ARG = "--waypoint-radius";
    private static final String ROUTEPOINT_STYLE_ARG = "--routepoint-style";
    private static final String ROUTEPOINT_RADIUS_ARG = "--routepoint-radius";
    private static final String TRACK_LABEL_ARG = "--track-label";
    private static final String ROUTE_LABEL_ARG = "--route-label";
    private static final String FONT_SIZE_ARG = "--font-size";
    private static final String FONT_NAME_ARG = "--font-name";
    private static final String BOUNDING_ARG = "--bounding";
    private static final String MARGIN_ARG = "--margin";
    private static final String JOIN_TRACK_SEGMENTS_ARG = "--join-track-segments";

    private static final String MAP_SOURCE_USAGE = MAP_SOURCE_ARG + "=<source-name>";
    private static final String MAP_SOURCE_DESC = "Configure the map source plug-in.";

    /**
     * Lazily built lists, shared by all instances and filled on their first use; the constructor
     * triggers the color and style lists, and configureArgumentParser triggers the source list.
     */
    private static List<ArgumentChoice> colorChoices;
    private static List<ArgumentChoice> styleChoices;
    private static List<ArgumentChoice> sourceChoices;

    /**
     * Builds every argument that does not depend on the map source; the --map-source and --gpsdata
     * arguments are rebuilt per call in configureArgumentParser because their requirements change
     * with the selected source. The static choice fields declared near the end of the class are
     * set during class initialisation, so they are already non-null when this constructor passes
     * them to choices(...).
     */
    public MainArgumentParser(Gpx2Map main) {
        this.main = main;

        helpArg = new Argument(HELP_ARG, ArgumentType.FLAG, false, HELP_ARG,
                "Prints this message, with map-source specific options, if a "
                + "map source is specified via " + MAP_SOURCE_ARG + ".");

        printStylesArg = new Argument(PRINT_STYLES_ARG, ArgumentType.FLAG, true,
                PRINT_STYLES_ARG, "Prints a list of styles.");

        printColorsArg = new Argument(PRINT_COLORS_ARG, ArgumentType.FLAG, true,
                PRINT_COLORS_ARG, "Prints a list of colors.");
        localeArg = new Argument(LOCALE_ARG, ArgumentType.STRING, false,
                LOCALE_ARG + "=<ln[_CO]>", "Select a locale for the Gpx2Map "
                + "GUI.  'ln' is the ISO 639 language code (in lowercase) "
                + "and 'CO' is the ISO 3166 country code (in uppercase). "
                + "For example, use 'en' for generic English, 'fr_CA' for "
                + "Canadian French and so forth.  If the given locale has "
                + "not been localized, Gpx2Map falls back to more generic "
                + "localizations (e.g., 'fr_CA' falls back to 'fr').  If the "
                + "most generic localization does not exist, Gpx2Map defaults "
                + "to U.S. English.  If unspecified, the locale defaults to "
                + "the system's default locale (" + Locale.getDefault().toString() + ").");

        outputArg = new Argument(OUTPUT_ARG, ArgumentType.STRING, false,
                requiresNothing(), defaults(DEFAULT_OUTPUT),
                OUTPUT_ARG + "=< " + "file>", "Output PPM file name.");

        ignoreWayPointsArg = new Argument(IGNORE_WAYPOINTS_ARG, ArgumentType.FLAG, false,
                IGNORE_WAYPOINTS_ARG, "Ignore way-point data.");

        ignoreTracksArg = new Argument(IGNORE_TRACKS_ARG, ArgumentType.FLAG, false,
                IGNORE_TRACKS_ARG, "Ignore track data.");

        ignoreRoutesArg = new Argument(IGNORE_ROUTES_ARG, ArgumentType.FLAG, false,
                IGNORE_ROUTES_ARG, "Ignore route data.");

        cacheDirArg = new Argument(CACHE_DIR_ARG, ArgumentType.STRING, false,
                requiresNothing(),
                defaults(Gpx2Map.getDefaultCacheDirName()),
                CACHE_DIR_ARG + "=<dir>",
                "Map tile cache directory.");
        // The default "all" matches boundingByAll, so when --bounding is absent the map is bounded
        // by tracks, way-points and routes together.
        boundingArg = new Argument(BOUNDING_ARG, ArgumentType.STRING_CHOICE,
                choices(boundingByTracks, boundingByWayPoints, boundingByRoutes,
                        boundingByAll, boundingByCoords),
                false, requiresNothing(),
                defaults("all"),
                BOUNDING_ARG + "=<track|route|waypoints|all|rect:NWLT,NWLN,SELT,SELN>",
                "Bounding mechainism: GPS tracks, GPS "
                + "routes, GPS way-points, or fixed border coordinates.");

        // Default "0m" matches marginMetersChoice and means a zero margin in meters.
        marginArg = new Argument(MARGIN_ARG, ArgumentType.STRING_CHOICE,
                choices(marginMetersChoice, marginPixelsChoice),
                false, requiresNothing(),
                defaults("0m"),
                MARGIN_ARG + "=<N>[m|p]",
                "Sets the distance from bounds to edge of map to N meters (m) or"
                + "pixels (p).");

        trackColorArg = new Argument(TRACK_COLOR_ARG, ArgumentType.STRING_CHOICE,
                getColorChoices(),
                false, requiresNothing(),
                defaults(DEFAULT_COLOR.getColorName()),
                TRACK_COLOR_ARG + "=<color>",
                "Select color for track-points and lines.  Choices "
                + "include crayon, HTML, X11 and Netpbm colors.  You may also "
                + "specify RGB hex triplets in HTML format.");

        trackLabelArg = new Argument(TRACK_LABEL_ARG, ArgumentType.BOOLEAN, false,
                requiresNothing(),
                defaults(String.valueOf(DEFAULT_TRACK_LABELING)),
                TRACK_LABEL_ARG + "=<" + "true|false>", "Label tracks with track name.");

        trackPointStyleArg = new Argument(TRACKPOINT_STYLE_ARG, ArgumentType.STRING_CHOICE,
                getStyleChoices(), false, requiresNothing(),
                defaults(DEFAULT_STYLE.getName()),
                TRACKPOINT_STYLE_ARG + "=<style-name>",
                "Select style of track-point markers.  See "
                + PRINT_STYLES_ARG + ".");

        // Each radius argument requires its matching style argument, so a radius can only be given
        // together with an explicit style.
        trackPointRadiusArg = new Argument(TRACKPOINT_RADIUS_ARG, ArgumentType.INTEGER, false,
                requires(trackPointStyleArg),
                defaults(String.valueOf(DEFAULT_STYLE_RADIUS)),
                TRACKPOINT_RADIUS_ARG + "=<N>",
                "Select radius of track-point markers, in pixels.  The 'file' "
                + "style ignores this parameter.");

        wayPointColorArg = new Argument(WAYPOINT_COLOR_ARG, ArgumentType.STRING_CHOICE,
                getColorChoices(),
                false, requiresNothing(),
                defaults(DEFAULT_COLOR.getColorName()),
                WAYPOINT_COLOR_ARG + "=<color>",
                "Select color for way-points.  Choices "
                + "include crayon, HTML, X11 and Netpbm colors.  You may also "
                + "specify RGB hex triplets in HTML format.");

        wayPointStyleArg = new Argument(WAYPOINT_STYLE_ARG, ArgumentType.STRING_CHOICE,
                getStyleChoices(), false, requiresNothing(),
                defaults(DEFAULT_STYLE.getName()), WAYPOINT_STYLE_ARG + "=<style-name>",
                "Select style of way-point markers.  See "
                + PRINT_STYLES_ARG + ".");

        wayPointRadiusArg = new Argument(WAYPOINT_RADIUS_ARG, ArgumentType.INTEGER, false,
                requires(wayPointStyleArg),
                defaults(String.valueOf(DEFAULT_STYLE_RADIUS)),
                WAYPOINT_RADIUS_ARG + "=<N>",
                "Select radius of way-point markers, in pixels.  The 'file' "
                + "style ignores this parameter.");

        routeColorArg = new Argument(ROUTE_COLOR_ARG, ArgumentType.STRING_CHOICE,
                getColorChoices(),
                false, requiresNothing(),
                defaults(DEFAULT_COLOR.getColorName()),
                ROUTE_COLOR_ARG + "=<color>",
                "Select color for route-points and lines.  Choices "
                + "include crayon, HTML, X11 and Netpbm colors.  You may also "
                + "specify RGB hex triplets in HTML format.");

        routeLabelArg = new Argument(ROUTE_LABEL_ARG, ArgumentType.BOOLEAN, false,
                requiresNothing(),
                defaults(String.valueOf(DEFAULT_ROUTE_LABELING)),
                ROUTE_LABEL_ARG + "=<" + "true|false>", "Label routes with track name.");

        routePointStyleArg = new Argument(ROUTEPOINT_STYLE_ARG, ArgumentType.STRING_CHOICE,
                getStyleChoices(), false, requiresNothing(),
                defaults(DEFAULT_STYLE.getName()),
                ROUTEPOINT_STYLE_ARG + "=<style-name>",
                "Select style of route-point markers.  See "
                + PRINT_STYLES_ARG + ".");

        routePointRadiusArg = new Argument(ROUTEPOINT_RADIUS_ARG, ArgumentType.INTEGER, false,
                requires(routePointStyleArg),
                defaults(String.valueOf(DEFAULT_STYLE_RADIUS)),
                ROUTEPOINT_RADIUS_ARG + "=<N>",
                "Select radius of route-point markers, in pixels.  The 'file' "
                + "style ignores this parameter.");

        fontNameArg = new Argument(FONT_NAME_ARG, ArgumentType.STRING, false,
                requiresNothing(),
                defaults(TrackPlotter.DEFAULT_FONT_NAME),
                FONT_NAME_ARG + "=<font-name>",
                "Set font for rendering way-, track-, and route-point labels.");

        fontSizeArg = new Argument(FONT_SIZE_ARG, ArgumentType.FLOAT, false,
                requiresNothing(),
                defaults(String.valueOf(TrackPlotter.DEFAULT_FONT_SIZE)),
                FONT_SIZE_ARG + "=<font-size>",
                "Set font size of way-, track-, and route-point labels.");

        joinTrackSegmentsArg = new Argument(JOIN_TRACK_SEGMENTS_ARG, ArgumentType.BOOLEAN, false,
                requiresNothing(),
                defaults(String.valueOf(DEFAULT_JOIN_TRACK_SEGMENTS)),
                JOIN_TRACK_SEGMENTS_ARG + "=<" + "true|false>",
                "Join track segments into a single line.");
    }

    /**
     * Returns a ResultCodes value rather than exiting. An unknown map source yields
     * RESULT_ERROR_UNKNOWN_ARGUMENT before the full parse, and --help wins over every other
     * option. Exit from a setter returns its code. After a successful parse the mode is chosen in
     * order: print styles, then print colors, then GUI or batch. The GUI is chosen when a locale
     * was given or Gpx2Map reports itself unconfigured, for example when no --gpsdata was passed.
     */
    public int parseArgs(String... args) {
        ArgumentSetParser parser = configureArgumentParser(args);
        if (parser == null) {
            return ResultCodes.RESULT_ERROR_UNKNOWN_ARGUMENT;
        }

        //
        // If we've found --help, then just print the usage.
        //

        if (printHelp) {
            // printHelp runs configureArgumentParser again, so the help lists the property
            // arguments of whatever --map-source was named.
            printHelp(args);
            return ResultCodes.RESULT_OK;
        }

        // From here on the setters of this object receive the parsed values, in contrast to the
        // HelperTarget used for the first pass.
        parser.setTarget(this);
        try {
            parser.parse(args);
        } catch (MissingRequiredArgumentException e) {
            System.err.println(e.getMessage());
            return ResultCodes.RESULT_ERROR_MISSING_REQUIRED_ARGUMENTS;
        } catch (UnknownArgumentException e) {
            System.err.println(e.getMessage());
            return ResultCodes.RESULT_ERROR_UNKNOWN_ARGUMENT;
        } catch (IncompatibleArgumentsException e) {
            System.err.println(e.getMessage());
            return ResultCodes.RESULT_ERROR_INCOMPATIBLE_ARGUMENTS;
        } catch (Exit exit) {
            return exit.getResultCode();
        }

        if (printStyles) {
            printStyles();
        } else if (printColors) {
            printColors();
        } else {
            // Starting the GUI still returns RESULT_OK right after Main.start, as do the two print
            // modes.
            if (locale != null || !main.isConfigured()) {
                Main.start(locale);
            } else {
                try {
                    // Batch run: messages and progress go to print streams; processing and I/O
                    // failures get separate result codes, and each is printed along with its stack
                    // trace.
                    main.execute(new PrintStreamMessageSink(), new PrintStreamProgressMeterFactory());
                } catch (Gpx2MapException e) {
                    System.err.println(e.getMessage());
                    e.printStackTrace();

                    return ResultCodes.RESULT_ERROR_PROCESSING_REQUEST;
                } catch (IOException e) {
                    System.err.println(e.getMessage());
                    e.printStackTrace();

                    return ResultCodes.RESULT_ERROR_IO;
                }
            }
        }

        return ResultCodes.RESULT_OK;
    }

    /**
     * Public entry that rebuilds the parser from args, so a map source named in args adds its
     * --map-<property> arguments to the usage text; if that source cannot be found the parser is
     * null and this call throws a NullPointerException.
     */
    public void printHelp(String... args) {
        ArgumentSetParser parser = configureArgumentParser(args);

        parser.printUsage(System.out, "Gpx2Map Help", "gpx2map");
    }

    /**
     * Returns the full parser, or null when --map-source names a source SourceFactory cannot
     * create. The first parse uses a throwaway parser whose set holds a plain STRING --map-source,
     * --help and an AnyArgument. The parser's exceptions are turned into RuntimeException
     * "internal error", so on this path they are never reported as argument errors. After that, a
     * fresh parser gets four sets: the main set, print-colors, print-styles, and a default set
     * holding locale and help.
     */
    private ArgumentSetParser configureArgumentParser(String[] args) {
        ArgumentSetParser parser = new ArgumentSetParser();

        //
        // Present a reduced set of arguments first.  We always match
        // with AnyArgument so we can see the --help FLAG and
        // --map-source.
        //

        ArgumentSet testingSet = new ArgumentSet();
        // Unlike the later --map-source argument, this one has no choices, so any name passes the
        // first pass; whether the name exists is checked only through SourceFactory below.
        Argument mapSourceArg = new Argument(MAP_SOURCE_ARG, ArgumentType.STRING, noChoices(),
                false, requiresNothing(), noDefaults(),
                MAP_SOURCE_USAGE, MAP_SOURCE_DESC);
        testingSet.addAllArguments(mapSourceArg, helpArg, new AnyArgument());
        parser.addArgumentSet(testingSet);

        // Parse just to see if we have a --map-source to run with
        HelperTarget target = new HelperTarget();
        parser.setTarget(target);
        try {
            parser.parse(args);
        } catch (MissingRequiredArgumentException e) {
            throw new RuntimeException("internal error");
        } catch (UnknownArgumentException e) {
            throw new RuntimeException("internal error");
        } catch (IncompatibleArgumentsException e) {
            throw new RuntimeException("internal error");
        } finally {
            // Reset in finally so the parser's state is cleared even when the parse throws.
            parser.reset();
        }

        String mapSourceName = target.mapSource;
        MapSource mapSource = null;

        if (mapSourceName != null) {
            mapSource = SourceFactory.createMapSource(mapSourceName);
            if (mapSource == null) {
                System.err.println("Could not find map-source: " + mapSourceName);
                if (SourceFactory.getLastThrown() != null) {
                    SourceFactory.getLastThrown().printStackTrace();
                }

                // Null tells parseArgs to stop with RESULT_ERROR_UNKNOWN_ARGUMENT; printHelp does
                // not check for it.
                return null;
            }
        }

        // Required properties are kept apart from the others because they become prerequisites of
        // --map-source below.
        ArrayList<Argument> requiredMapSourcePropertyArgs = new ArrayList<Argument>();
        ArrayList<Argument> otherMapSourcePropertyArgs = new ArrayList<Argument>();

        if (mapSource != null) {
            Iterator<MapSourcePropertyDescriptor> properties = mapSource.getProperties().iterator();

            while (properties.hasNext()) {
                MapSourcePropertyDescriptor property = properties.next();

                // Each source property becomes its own argument, e.g. property "layer" becomes
                // "--map-layer"; the set() method reverses this mapping.
                String argName = MAP_PROPERTY_ARG_PREFIX + property.getPropertyName();

                Argument argument;

                List<MapSourcePropertyChoice> choices = property.getPropertyChoices();
                // A property with a fixed list of values becomes a STRING_CHOICE whose choices are
                // those values; a property without one takes any string.
                if (choices != null) {
                    List<ArgumentChoice> argChoices = new ArrayList<ArgumentChoice>();

                    for (MapSourcePropertyChoice choice : choices) {
                        argChoices.add(new ArgumentChoice(choice.getValue(), true));
                    }

                    argument = new Argument(argName, ArgumentType.STRING_CHOICE, argChoices,
                            false, requiresNothing(), noDefaults(),
                            argName + "=<value>", property.getPropertyDescription());
                } else {
                    argument = new Argument(argName, ArgumentType.STRING, false,
                            requiresNothing(), noDefaults(),
                            argName + "=<value>", property.getPropertyDescription());
                }

                if (property.isRequired()) {
                    requiredMapSourcePropertyArgs.add(argument);
                } else {
                    otherMapSourcePropertyArgs.add(argument);
                }
            }
        }

        // Rebuilt with the real list of available sources as choices, and made to require every
        // required property argument of the chosen source; with no source selected that list is
        // empty.
        mapSourceArg = new Argument(MAP_SOURCE_ARG, ArgumentType.STRING_CHOICE, getSourceChoices(),
                false, requires(requiredMapSourcePropertyArgs.toArray(new Argument[requiredMapSourcePropertyArgs.size()])),
                noDefaults(),
                MAP_SOURCE_USAGE, MAP_SOURCE_DESC);

        // --gpsdata requires --map-source, so plotting GPX files without naming a map source fails
        // the full parse.
        Argument gpsDataArg = new Argument(GPSDATA_ARG, ArgumentType.STRING_LIST, true,
                requires(mapSourceArg), noDefaults(),
                GPSDATA_ARG + "=< " + "file" + ">" + "[,< " + "file" + ">...]",
                "Load GPX data from one or more files and plot it on a map.");

        parser = new ArgumentSetParser();

        ArgumentSet printColorsSet = makeSingleSelecting(printColorsArg);
        ArgumentSet printStylesSet = makeSingleSelecting(printStylesArg);
        ArgumentSet defaultSet = new ArgumentSet(localeArg, helpArg);

        // The order here matches the order of the usage output only if the library keeps insertion
        // order; property arguments come right after the map source, required ones first.
        ArrayList<Argument> mainArguments = new ArrayList<Argument>();
        mainArguments.add(gpsDataArg);
        mainArguments.add(mapSourceArg);
        mainArguments.addAll(requiredMapSourcePropertyArgs);
        mainArguments.addAll(otherMapSourcePropertyArgs);
        mainArguments.addAll(Arrays.asList(outputArg, cacheDirArg, ignoreWayPointsArg, ignoreTracksArg,
                ignoreRoutesArg, boundingArg, marginArg,
                trackColorArg, trackLabelArg, trackPointStyleArg, trackPointRadiusArg, joinTrackSegmentsArg,
                wayPointColorArg, wayPointStyleArg, wayPointRadiusArg,
                routeColorArg, routeLabelArg, routePointStyleArg, routePointRadiusArg,
                fontNameArg, fontSizeArg));

        // gpsDataArg is passed a second time, separately from the full list; what that role means
        // is decided inside ArgumentSet.
        ArgumentSet mainSet = new ArgumentSet(mainArguments,
                gpsDataArg);
        mainSet.setNotAllPresent(ignoreTracksArg, ignoreWayPointsArg, ignoreRoutesArg);

        parser.addArgumentSet(mainSet);
        parser.addArgumentSet(printColorsSet);
        parser.addArgumentSet(printStylesSet);
        parser.addArgumentSet(defaultSet);

        return parser;
    }

    /**
     * Prints one line per known color as "name: rrggbb", each channel padded to two hex digits,
     * e.g. red 255, green 0, blue 0 prints "ff0000".
     */
    private void printColors() {
        for (Color color : Color.getColors()) {
            System.out.print(color.getColorName());
            System.out.print(": ");

            System.out.print(toHexString(color.getRed(), 2));
            System.out.print(toHexString(color.getGreen(), 2));
            System.out.println(toHexString(color.getBlue(), 2));
        }
    }

    /**
     * Lists the built-in style names followed by the "file:<filename>" form that getStyle also
     * accepts.
     */
    private void printStyles() {
        for (Style style : Style.values()) {
            System.out.println(style.getName());
        }
        System.out.println(STYLE_VALUE_FILE + "<filename>");
    }

    /**
     * Pads Integer.toHexString with leading zeros up to minDigits but never truncates; e.g. value
     * 10 with minDigits 2 gives "0a".
     */
    private String toHexString(int value, int minDigits) {
        String hex = Integer.toHexString(value);
        while (hex.length() < minDigits) {
            hex = "0" + hex;
        }

        return hex;
    }

    /**
     * Target for the first parse only; it is an inner class so that setHelp can set the enclosing
     * printHelp flag, while mapSource stays local for configureArgumentParser to read.
     */
    public class HelperTarget {
        public String mapSource = null;

        public void setHelp() {
            printHelp = true;
        }

        public void setMapSource(String mapSource) {
            this.mapSource = mapSource;
        }
    }

    /**
     * Each style name becomes an anchored, case-insensitive pattern, so "BOX" and "box" both match
     * the name "box" exactly. A final pattern accepts anything that begins with "file:", so file
     * paths are checked only later, in getStyle.
     */
    private static List<ArgumentChoice> getStyleChoices() {
        if (styleChoices == null) {
            styleChoices = new ArrayList<ArgumentChoice>();

            for (Style style : Style.values()) {
                styleChoices.add(new ArgumentChoice("^(?i)" + style.getName() + "$", style.getName()));
            }

            styleChoices.add(new ArgumentChoice("^(?i)" + STYLE_VALUE_FILE + ".*", "file:<filename>"));
        }

        return styleChoices;
    }

    /**
     * Colors are sorted by their ArgumentChoice text, and the "#rrggbb" pattern is appended after
     * sorting so it always stays last; that pattern accepts exactly six hex digits after '#'.
     */
    private static List<ArgumentChoice> getColorChoices() {
        if (colorChoices == null) {
            colorChoices = new ArrayList<ArgumentChoice>();

            for (Color color : Color.getColors()) {
                colorChoices.add(new ArgumentChoice("^(?i)" + color.getColorName() + "$", color.getColorName()));
            }

            Collections.sort(colorChoices, new Comparator<ArgumentChoice>() {
                @Override
                public int compare(ArgumentChoice ac1, ArgumentChoice ac2) {
                    return ac1.toString().compareTo(ac2.toString());
                }
            });

            colorChoices.add(new ArgumentChoice("^#[0-9a-fA-F]{6}$", "#rrggbb"));
        }

        return colorChoices;
    }

    /**
     * Built from SourceFactory's available sources the first time it is called and then reused, so
     * sources that become available later are not offered.
     */
    private static List<ArgumentChoice> getSourceChoices() {
        if (sourceChoices == null) {
            sourceChoices = new ArrayList<ArgumentChoice>();

            List<MapSourceDescriptor> sources = SourceFactory.getAvailableSources();
            for (MapSourceDescriptor source : sources) {
                ArgumentChoice choice = new ArgumentChoice(source.getMapSourceName(), true);

                sourceChoices.add(choice);
            }
        }

        return sourceChoices;
    }

    /**
     * The optional trailing "s" in the pattern lets "track" and "tracks" select the same bounding
     * mode.
     */
    static ArgumentChoice boundingByTracks = new ArgumentChoice("tracks?", "track[s]");
    static ArgumentChoice boundingByWayPoints = new ArgumentChoice("waypoints?", "waypoints[s]");
    static ArgumentChoice boundingByRoutes = new ArgumentChoice("routes?", "route[s]");
    /**
     * Needs four signed decimal numbers, each with a fractional part, separated by commas, e.g.
     * "rect:47.6,-122.4,47.5,-122.3"; an integer such as "47" does not match.
     */
    static ArgumentChoice boundingByCoords = new ArgumentChoice("rect:(-?[0-9]+\\.[0-9]+,){3}-?[0-9]+\\.[0-9]+",
            "rect:NWLat,NWLon,SELat,SELon");
    static ArgumentChoice boundingByAll = new ArgumentChoice("all", true);

    /**
     * Meters accept an integer or a decimal, such as "0m", "12m" or ".5m", while pixels need a
     * positive integer with no leading zero, so "0p" is rejected.
     */
    static ArgumentChoice marginMetersChoice = new ArgumentChoice("([0-9]+|[0-9]*\\.[0-9]+)m", "Nm");
    static ArgumentChoice marginPixelsChoice = new ArgumentChoice("[1-9][0-9]*p", "Np");

    /**
     * Never returns normally; callers still write a return after it when the compiler needs one,
     * as setBounding does for definite assignment.
     */
    private void quit(int resultCode) {
        assert (resultCode != ResultCodes.RESULT_OK);

        throw new Exit(resultCode);
    }

    /**
     * Maps a name to a Color, printing the name and aborting with the caller's color-specific
     * result code when Color.getColor returns null.
     */
    private Color getColor(String colorName, int error) {
        Color color = Color.getColor(colorName);
        if (color == null) {
            System.err.println("Unknown color '" + colorName + "'");

            quit(error);
        }

        return color;
    }

    /**
     * A "file:" prefix (any case) loads an ImageMarkerStyle from the rest of the string, e.g.
     * "file:/tmp/pin.png" loads "/tmp/pin.png". A missing file or an IOException while loading
     * aborts with errorStyle. Any other value must be a built-in Style, because the argument's
     * choice patterns admit only those names. A null lookup is therefore treated as an internal
     * error.
     */
    private MarkerStyle getStyle(String styleName, int errorStyle) {
        if (styleName.regionMatches(true, 0, STYLE_VALUE_FILE, 0, STYLE_VALUE_FILE.length())) {
            String value = styleName.substring(STYLE_VALUE_FILE.length());

            File file = new File(value);
            if (!file.exists()) {
                System.err.println("Invalid style file: " + value);
                quit(errorStyle);
            }

            try {
                return new ImageMarkerStyle(file);
            } catch (IOException e) {
                System.err.println("Invalid style file: " + value);

                quit(errorStyle);
            }
        } else {
            Style style = Style.getStyle(styleName);
            if (style == null) {
                throw new RuntimeException("internal error");
            }

            return style;
        }

        // Reached only if quit returned, which it does not; it exists because the compiler cannot
        // see that quit always throws.
        return null;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setHelp() {
        printHelp = true;
    }

    public void setPrintColors() {
        printColors = true;
    }

    public void setPrintStyles() {
        printStyles = true;
    }

    /**
     * Called during the full parse; the first-pass value goes to HelperTarget instead and is used
     * only to build the parser.
     */
    public void setMapSource(String mapSourceName) {
        main.setMapSource(mapSourceName);
    }

    /**
     * Receives the full argument name, so it must start with "--map-"; anything else raises
     * IllegalArgumentException, and the rest is passed on as the property name.
     */
    public void set(String mapSourceProperty, String value) {
        if (!mapSourceProperty.startsWith(MAP_PROPERTY_ARG_PREFIX)) {
            throw new IllegalArgumentException(mapSourceProperty);
        }

        mapSourceProperty = mapSourceProperty.substring(MAP_PROPERTY_ARG_PREFIX.length());

        main.setMapSourceProperty(mapSourceProperty, value);
    }

    public void addGpsdata(String gpsDataArg) {
        main.addGpxFile(new File(gpsDataArg));
    }

    public void setOutput(String output) {
        main.setOutput(new File(output));
    }

    public void setCacheDir(String cacheDir) {
        main.setCacheDir(new File(cacheDir));
    }

    public void setIgnoreTracks() {
        main.setIgnoreTracks();
    }

    public void setIgnoreWaypoints() {
        main.setIgnoreWaypoints();
    }

    public void setIgnoreRoutes() {
        main.setIgnoreRoutes();
    }

    /**
     * Tests the choices in a fixed order. The three named modes and "all" set the matching
     * track/way-point/route flags with null corners. A rect value turns all three flags off and
     * passes the parsed north-west and south-east corners instead. A value that matches none of
     * the choices means the parser accepted something outside them, so it is treated as an
     * internal error.
     */
    public void setBounding(String choice) {
        if (boundingByTracks.matchedBy(choice)) {
            main.setBounding(true, false, false, null, null);
        } else if (boundingByRoutes.matchedBy(choice)) {
            main.setBounding(false, false, true, null, null);
        } else if (boundingByWayPoints.matchedBy(choice)) {
            main.setBounding(false, true, false, null, null);
        } else if (boundingByAll.matchedBy(choice)) {
            main.setBounding(true, true, true, null, null);
        } else if (boundingByCoords.matchedBy(choice)) {
            LatLon nwBounds;
            LatLon seBounds;

            int colonPos = choice.indexOf(':');
            if (colonPos < 0) {
                quit(ResultCodes.RESULT_ERROR_BAD_BOUNDING_RECT_VALUES);
            }

            // For "rect:47.6,-122.4,47.5,-122.3" this yields four strings; the first pair becomes
            // the north-west corner and the second the south-east corner, each as (latitude,
            // longitude).
            String coordValues[] = choice.substring(colonPos + 1).split(",");
            if (coordValues.length != 4) {
                quit(ResultCodes.RESULT_ERROR_BAD_BOUNDING_RECT_VALUES);
            }

            try {
                nwBounds = new LatLon(new Double(coordValues[0]), new Double(coordValues[1]));
                seBounds = new LatLon(new Double(coordValues[2]), new Double(coordValues[3]));
            } catch (NumberFormatException e) {
                quit(ResultCodes.RESULT_ERROR_BAD_BOUNDING_RECT_VALUES);
                // Required so that nwBounds and seBounds are definitely assigned when setBounding
                // is called below.
                return;
            }

            main.setBounding(false, false, false, nwBounds, seBounds);
        } else {
            throw new RuntimeException("internal error");
        }
    }

    /**
     * Drops the final unit letter and parses what is left: "12.5m" becomes Double 12.5 in METERS,
     * and "40p" becomes Integer 40 in PIXELS. Any suffix other than "m" is taken as pixels, which
     * relies on the choice patterns allowing only "m" or "p".
     */
    public void setMargin(String margin) {
        Number marginValue;
        MarginUnits marginType;

        String strippedMargin = margin.substring(0, margin.length() - 1);

        if (margin.endsWith("m")) {
            marginValue = new Double(strippedMargin);
            marginType = MarginUnits.METERS;
        } else {
            marginValue = new Integer(strippedMargin);
            marginType = MarginUnits.PIXELS;
        }

        main.setMargin(marginValue, marginType);
    }

    /**
     * The track, way-point and route color and style setters differ only in the Gpx2Map setter
     * they call and the result code passed on for an invalid value.
     */
    public void setTrackColor(String color) {
        main.setTrackColor(getColor(color, ResultCodes.RESULT_ERROR_UNKNOWN_TRK_COLOR));
    }

    public void setTrackLabel(boolean label) {
        main.setLabelTracks(label);
    }

    public void setTrackpointStyle(String style) {
        main.setTrackPointStyle(getStyle(style, ResultCodes.RESULT_ERROR_UNKNOWN_TRKPT_STYLE));
    }

    public void setTrackpointRadius(int radius) {
        main.setTrackPointStyleRadius(radius);
    }

    public void setJoinTrackSegments(boolean join) {
        main.setJoinTrackSegments(join);
    }

    public void setWaypointColor(String color) {
        main.setWayPointColor(getColor(color, ResultCodes.RESULT_ERROR_UNKNOWN_WPT_COLOR));
    }

    public void setWaypointStyle(String style) {
        main.setWayPointStyle(getStyle(style, ResultCodes.RESULT_ERROR_UNKNOWN_WPT_STYLE));
    }

    public void setWaypointRadius(int radius) {
        main.setWayPointStyleRadius(radius);
    }

    public void setRouteColor(String color) {
        main.setRouteColor(getColor(color, ResultCodes.RESULT_ERROR_UNKNOWN_RTE_COLOR));
    }

    public void setRouteLabel(boolean label) {
        main.setLabelRoutes(label);
    }

    public void setRoutepointStyle(String style) {
        main.setRoutePointStyle(getStyle(style, ResultCodes.RESULT_ERROR_UNKNOWN_RTEPT_STYLE));
    }

    public void setRoutepointRadius(int radius) {
        main.setRoutePointStyleRadius(radius);
    }

    public void setFontName(String fontName) {
        main.setFontName(fontName);
    }

    public void setFontSize(float size) {
        main.setFontSize(size);
    }
}
