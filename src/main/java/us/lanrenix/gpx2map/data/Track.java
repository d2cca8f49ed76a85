package us.lanrenix.gpx2map.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A GPS track: segments of track points.  Iterating a track gives the
 * points of all of its segments, in order.
 */
public class Track extends GpxElement implements Iterable<TrackPoint> {
    private final List<TrackSegment> trackSegments = new ArrayList<TrackSegment>();

    public void addTrackSegment(TrackSegment trackSegment) {
        trackSegments.add(trackSegment);
    }

    public Iterator<TrackSegment> segmentIterator() {
        return trackSegments.iterator();
    }

    public Iterator<TrackPoint> iterator() {
        // Copies the points into a new list. The iterator does not see later changes, and its
        // remove() leaves the track unchanged.
        List<TrackPoint> trackPoints = new ArrayList<TrackPoint>();
        for (TrackSegment trackSegment : trackSegments) {
            for (TrackPoint trackPoint : trackSegment) {
                trackPoints.add(trackPoint);
            }
        }
        return trackPoints.iterator();
    }

    /**
     * Gets the properties, then each segment's points, one per line.
     */
    public String toExtendedString(String lineSeparator) {
        StringBuilder result = new StringBuilder("Track " + toPropertiesString());
        // Segments are numbered from 1. An empty segment still prints its header line.
        int segment = 0;
        for (TrackSegment trackSegment : trackSegments) {
            result.append(lineSeparator).append("  Segment ").append(++segment);
            for (TrackPoint trackPoint : trackSegment) {
                result.append(lineSeparator).append("    ").append(trackPoint.toExtendedString());
            }
        }
        return result.toString();
    }
}
