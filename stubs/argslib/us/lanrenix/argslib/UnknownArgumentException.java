/* Stand-in for the argslib argument-parsing library, which no registry serves: only what gpx2map calls. */
package us.lanrenix.argslib;

public class UnknownArgumentException extends Exception {
    public UnknownArgumentException(String message) {
        super(message);
    }
}
