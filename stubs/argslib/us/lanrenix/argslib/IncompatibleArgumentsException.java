/* Stand-in for the argslib argument-parsing library, which no registry serves: only what gpx2map calls. */
package us.lanrenix.argslib;

public class IncompatibleArgumentsException extends Exception {
    public IncompatibleArgumentsException(String message) {
        super(message);
    }
}
