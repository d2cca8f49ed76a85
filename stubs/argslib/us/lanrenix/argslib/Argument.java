/* Stand-in for the argslib argument-parsing library, which no registry serves: only what gpx2map calls. */
package us.lanrenix.argslib;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Argument {
    final String name;
    final ArgumentType type;
    final List<ArgumentChoice> choices;
    final boolean required;
    final List<Argument> requires;
    final List<String> defaults;
    final String usage;
    final String description;

    public Argument(String name, ArgumentType type, boolean required, String usage, String description) {
        this(name, type, noChoices(), required, requiresNothing(), noDefaults(), usage, description);
    }

    public Argument(String name, ArgumentType type, boolean required, List<Argument> requires,
            List<String> defaults, String usage, String description) {
        this(name, type, noChoices(), required, requires, defaults, usage, description);
    }

    public Argument(String name, ArgumentType type, List<ArgumentChoice> choices, boolean required,
            List<Argument> requires, List<String> defaults, String usage, String description) {
        this.name = name;
        this.type = type;
        this.choices = choices;
        this.required = required;
        this.requires = requires;
        this.defaults = defaults;
        this.usage = usage;
        this.description = description;
    }

    public static List<ArgumentChoice> choices(ArgumentChoice... choices) {
        return Arrays.asList(choices);
    }

    public static List<ArgumentChoice> noChoices() {
        return Collections.emptyList();
    }

    public static List<String> defaults(String... values) {
        return Arrays.asList(values);
    }

    public static List<String> noDefaults() {
        return Collections.emptyList();
    }

    public static List<Argument> requires(Argument... arguments) {
        return Arrays.asList(arguments);
    }

    public static List<Argument> requiresNothing() {
        return Collections.emptyList();
    }

    /** Checks one value (null for none) and returns it as the type's Java value. */
    Object convert(String value) throws UnknownArgumentException {
        UnknownArgumentException bad = new UnknownArgumentException("Invalid value for " + name + ": "
                + (value == null ? "(none)" : "'" + value + "'"));
        if ((value == null) != (type == ArgumentType.FLAG)) {
            throw bad;
        }
        if (value == null) {
            return null;
        }
        boolean matched = choices.isEmpty();
        for (ArgumentChoice choice : choices) {
            matched |= choice.matchedBy(value);
        }
        if (!matched) {
            throw bad;
        }
        try {
            switch (type) {
            case INTEGER:
                return Integer.valueOf(value);
            case FLOAT:
                return Float.valueOf(value);
            case BOOLEAN:
                if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
                    throw bad;
                }
                return Boolean.valueOf(value);
            default:
                return value;
            }
        } catch (NumberFormatException e) {
            throw bad;
        }
    }

    static String join(Iterable<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            sb.append(sb.length() == 0 ? "" : separator).append(item);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return name;
    }
}
