/*
 * Holds one track segment's points in the order they are added and iterates over them in that
 * order; GpxParser adds them in document order.
 */
package us.lanrenix.gpx2map.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A continuous part of a track.
 */
public class TrackSegment implements Iterable<TrackPoint> {
    private final List<TrackPoint> trackPoints = new ArrayList<TrackPoint>();

    public void addTrackPoint(TrackPoint trackPoint) {
        trackPoints.add(trackPoint);
    }

    public Iterator<TrackPoint> iterator() {
        return trackPoints.iterator();
    }
}
