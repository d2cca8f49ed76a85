/*
 * Unchecked exception for startup failures, carrying only a message and no cause.
 */
package us.lanrenix.gpx2map.gui;

class StartupException extends RuntimeException {
    StartupException(String message) {
        super(message);
    }
}
