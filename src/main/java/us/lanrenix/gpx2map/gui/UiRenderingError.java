/*
 * Error raised when a Swing layout cannot be rendered, carrying both a message and the underlying
 * cause.
 */
package us.lanrenix.gpx2map.gui;

public class UiRenderingError extends Error {
    UiRenderingError(String message, Throwable cause) {
        super(message, cause);
    }
}
