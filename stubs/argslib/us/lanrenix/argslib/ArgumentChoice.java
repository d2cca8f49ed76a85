/* Stand-in for the argslib argument-parsing library, which no registry serves: only what gpx2map calls. */
package us.lanrenix.argslib;

public class ArgumentChoice {
    private final String pattern;
    private final String description;
    private final boolean literal;

    public ArgumentChoice(String regex, String description) {
        this(regex, description, false);
    }

    public ArgumentChoice(String value, boolean literal) {
        this(value, value, literal);
    }

    private ArgumentChoice(String pattern, String description, boolean literal) {
        this.pattern = pattern;
        this.description = description;
        this.literal = literal;
    }

    public boolean matchedBy(String value) {
        return literal ? pattern.equals(value) : value.matches(pattern);
    }

    @Override
    public String toString() {
        return description;
    }
}
