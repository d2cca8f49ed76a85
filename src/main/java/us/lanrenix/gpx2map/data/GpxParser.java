/*
 * Reads a GPX document from a file or URL into a DOM tree, then walks the root's child elements,
 * turning each wpt, rte and trk into way-point, route and track objects kept in lists. Call
 * parse() before the getters; they return nothing useful until it has run. Any exception on the
 * way is caught into the errors list and reported as false: from I/O, from XML, from a root that
 * is not gpx, or from a coordinate that cannot be parsed. Points take their location from the lat
 * and lon attributes and their other data from readProperties. Running parse twice appends to the
 * same lists.
 */
package us.lanrenix.gpx2map.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import us.lanrenix.gpx2map.coord.LatLon;

/**
 * Reads the way-points, routes and tracks of a GPX 1.0 or 1.1 file.
 */
public class GpxParser {
    /**
     * Exactly one of gpxFile and gpxUrl is set, by whichever constructor is used; parse reads from
     * the file when it is non-null.
     */
    private final File gpxFile;
    private final URL gpxUrl;

    /**
     * Exceptions caught by parse; each failed parse adds one.
     */
    private final List<Exception> errors = new ArrayList<Exception>();
    private final List<WayPoint> wayPoints = new ArrayList<WayPoint>();
    private final List<Track> tracks = new ArrayList<Track>();
    private final List<Route> routes = new ArrayList<Route>();

    public GpxParser(File gpxFile) {
        this.gpxFile = gpxFile;
        this.gpxUrl = null;
    }

    public GpxParser(URL gpxUrl) {
        this.gpxFile = null;
        this.gpxUrl = gpxUrl;
    }

    /**
     * Parses the GPX data.
     *
     * @return false if the input cannot be read or is not well-formed GPX;
     * the cause is then in {@link #getErrors()}.
     */
    public boolean parse() {
        try {
            InputStream input = (gpxFile != null ? new FileInputStream(gpxFile) : gpxUrl.openStream());
            Element gpx;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Namespace awareness is needed for getLocalName to return unprefixed names;
                // without it, getLocalName returns null for every element and nothing would match.
                factory.setNamespaceAware(true);
                // GPX has no document type; none is read, nor any entity of one
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                gpx = factory.newDocumentBuilder().parse(input).getDocumentElement();
            } finally {
                // The stream is closed even when parsing throws; the exception still reaches the
                // outer catch.
                input.close();
            }

            // Only the local name is checked, so a gpx root in the GPX 1.0 namespace, the 1.1
            // namespace or none is accepted.
            if (!"gpx".equals(gpx.getLocalName())) {
                throw new IllegalArgumentException("not a GPX document: <" + gpx.getNodeName() + ">");
            }

            // Only direct children of the root are read; other elements, such as metadata, are
            // skipped.
            for (Element element : getChildElements(gpx)) {
                String name = element.getLocalName();
                if ("wpt".equals(name)) {
                    // For example, <wpt lat="1.5" lon="2"><name>A</name></wpt> gives a WayPoint at
                    // 1.5, 2 with the property name=A.
                    wayPoints.add(readProperties(element, new WayPoint(readLocation(element))));
                } else if ("rte".equals(name)) {
                    routes.add(readRoute(element));
                } else if ("trk".equals(name)) {
                    tracks.add(readTrack(element));
                }
            }
            return true;
        } catch (Exception e) {
            // Items read before the failure stay in the lists.
            errors.add(e);
            return false;
        }
    }

    private Route readRoute(Element rte) {
        // readProperties skips rtept children, so route points never become route properties; the
        // loop below reads them.
        Route route = readProperties(rte, new Route());
        for (Element rtept : getChildElements(rte)) {
            if ("rtept".equals(rtept.getLocalName())) {
                route.addRoutePoint(readProperties(rtept, new RoutePoint(readLocation(rtept))));
            }
        }
        return route;
    }

    private Track readTrack(Element trk) {
        Track track = readProperties(trk, new Track());
        for (Element trkseg : getChildElements(trk)) {
            if ("trkseg".equals(trkseg.getLocalName())) {
                TrackSegment trackSegment = new TrackSegment();
                for (Element trkpt : getChildElements(trkseg)) {
                    if ("trkpt".equals(trkpt.getLocalName())) {
                        trackSegment.addTrackPoint(readProperties(trkpt, new TrackPoint(readLocation(trkpt))));
                    }
                }
                // A trkseg with no trkpt still adds an empty segment.
                track.addTrackSegment(trackSegment);
            }
        }
        return track;
    }

    private LatLon readLocation(Element point) {
        // A missing lat or lon attribute gives an empty string, so parseDouble throws
        // NumberFormatException and the whole parse fails.
        return new LatLon(Double.parseDouble(point.getAttribute("lat")),
                          Double.parseDouble(point.getAttribute("lon")));
    }

    /**
     * Keeps each simple child element (one without child elements, other
     * than a route point or track segment) as a string property; one with
     * no text is left out, as if it were absent.
     */
    private <T extends GpxElement> T readProperties(Element element, T target) {
        for (Element child : getChildElements(element)) {
            String name = child.getLocalName();
            // getTextContent joins the text of all descendants, but only childless elements are
            // kept, so the text is the element's own.
            String text = child.getTextContent().trim();
            // For example, <ele> 12.5 </ele> stores ele=12.5, while <link><text>x</text></link>
            // and an empty <name/> are skipped.
            if (getChildElements(child).isEmpty() && !"rtept".equals(name) && !"trkseg".equals(name)
                    && text.length() > 0) {
                target.setStringProperty(name, text);
            }
        }
        return target;
    }

    private List<Element> getChildElements(Element element) {
        List<Element> children = new ArrayList<Element>();
        // Text, comment and other non-element nodes are dropped; the elements keep their document
        // order.
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) child);
            }
        }
        return children;
    }

    /**
     * These getters return the live lists, not copies.
     */
    public List<Exception> getErrors() {
        return errors;
    }

    public List<WayPoint> getWayPoints() {
        return wayPoints;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public List<Route> getRoutes() {
        return routes;
    }
}
