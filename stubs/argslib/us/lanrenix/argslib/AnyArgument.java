/* Stand-in for the argslib argument-parsing library, which no registry serves: only what gpx2map calls. */
package us.lanrenix.argslib;

/** Matches any argument name the set does not name, with or without a value. */
public class AnyArgument extends Argument {
    public AnyArgument() {
        super("--<any>", ArgumentType.STRING, false, "--<name>[=<value>]", "Any other argument.");
    }

    @Override
    Object convert(String value) {
        return value;
    }
}
