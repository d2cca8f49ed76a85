/* Stand-in for the argslib argument-parsing library, which no registry serves: only what gpx2map calls. */
package us.lanrenix.argslib;

public enum ArgumentType {
    FLAG, STRING, STRING_CHOICE, STRING_LIST, INTEGER, FLOAT, BOOLEAN
}
