package us.lanrenix.gpx2map.util;

/**
 * A factory that initializes new progress meters with common configuration.
 *
 */
public interface ProgressMeterFactory {

    /**
     * Initializes a new progress meter with the common configuration.
     *
     * @param name the name of the new progress meter.
     * @return the new meter.
     */
    ProgressMeter newProgressMeter(String name);

    /**
     * Releases whatever the factory holds. The print-stream factory holds nothing.
     */
    void close();
}
