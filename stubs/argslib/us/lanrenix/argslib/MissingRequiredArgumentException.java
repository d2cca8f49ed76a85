/* Stand-in for the argslib argument-parsing library, which no registry serves: only what gpx2map calls. */
package us.lanrenix.argslib;

public class MissingRequiredArgumentException extends Exception {
    public MissingRequiredArgumentException(String message) {
        super(message);
    }
}
