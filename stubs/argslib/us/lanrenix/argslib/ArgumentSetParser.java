/* Stand-in for the argslib argument-parsing library, which no registry serves: only what gpx2map calls. */
package us.lanrenix.argslib;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ArgumentSetParser {
    private final List<ArgumentSet> sets = new ArrayList<ArgumentSet>();
    private Object target;
    private List<String[]> given; // {name, value or null} of the last parse

    public void addArgumentSet(ArgumentSet set) {
        sets.add(set);
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public void reset() {
        given = null;
    }

    public void parse(String... args)
            throws MissingRequiredArgumentException, UnknownArgumentException, IncompatibleArgumentsException {
        given = new ArrayList<String[]>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            given.add(eq < 0 ? new String[] {arg, null} : new String[] {arg.substring(0, eq), arg.substring(eq + 1)});
        }

        ArgumentSet chosen = null;
        String selector = null;
        for (ArgumentSet set : sets) {
            for (Argument argument : set.selecting) {
                if (isGiven(argument) && set != chosen) {
                    if (chosen != null) {
                        throw new IncompatibleArgumentsException(selector + " cannot be used with " + argument);
                    }
                    chosen = set;
                    selector = argument.name;
                }
            }
        }
        for (ArgumentSet set : sets) {
            if (chosen == null && set.selecting.isEmpty()) {
                chosen = set;
            }
        }
        if (chosen == null) {
            List<Argument> selecting = new ArrayList<Argument>();
            for (ArgumentSet set : sets) {
                selecting.addAll(set.selecting);
            }
            throw new MissingRequiredArgumentException("One of " + Argument.join(selecting, ", ") + " is required");
        }

        for (String[] arg : given) {
            if (chosen.find(arg[0]) != null) {
                continue;
            }
            for (ArgumentSet set : sets) {
                if (set.find(arg[0]) != null) {
                    throw new IncompatibleArgumentsException(arg[0] + " cannot be used " + (selector != null
                            ? "with " + selector : "without " + Argument.join(set.selecting, " or ")));
                }
            }
            throw new UnknownArgumentException("Unknown argument: " + arg[0]);
        }
        for (Argument argument : chosen.arguments) {
            if (argument.required && !isGiven(argument)) {
                throw new MissingRequiredArgumentException("Missing required argument: " + argument);
            }
            for (Argument required : argument.requires) {
                if (isGiven(argument) && !isGiven(required)) {
                    throw new MissingRequiredArgumentException(argument + " requires " + required);
                }
            }
        }
        for (List<Argument> group : chosen.notAllPresent) {
            boolean all = true;
            for (Argument argument : group) {
                all &= isGiven(argument);
            }
            if (all) {
                throw new IncompatibleArgumentsException(Argument.join(group, ", ") + " cannot all be given");
            }
        }

        apply(chosen);
    }

    private boolean isGiven(Argument argument) {
        for (String[] arg : given) {
            if (arg[0].equals(argument.name)) {
                return true;
            }
        }
        return false;
    }

    private void apply(ArgumentSet chosen) throws UnknownArgumentException {
        for (String[] arg : given) {
            Argument argument = chosen.find(arg[0]);
            boolean list = argument.type == ArgumentType.STRING_LIST && arg[1] != null;
            for (String value : list ? Arrays.asList(arg[1].split(",")) : Collections.singletonList(arg[1])) {
                apply(argument, arg[0], value);
            }
        }
        for (Argument argument : chosen.arguments) {
            for (String value : isGiven(argument) ? Collections.<String>emptyList() : argument.defaults) {
                apply(argument, argument.name, value);
            }
        }
    }

    private void apply(Argument argument, String name, String raw) throws UnknownArgumentException {
        Object value = argument.convert(raw);
        if (target == null) {
            return;
        }
        StringBuilder method = new StringBuilder(argument.type == ArgumentType.STRING_LIST ? "add" : "set");
        for (String part : name.replaceFirst("^-+", "").split("-")) {
            if (!part.isEmpty()) {
                method.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        Class<?> type = value instanceof Integer ? int.class : value instanceof Float ? float.class
                : value instanceof Boolean ? boolean.class : String.class;
        Method m = findMethod(method.toString(), value == null ? new Class<?>[0] : new Class<?>[] {type});
        Object[] values = value == null ? new Object[0] : new Object[] {value};
        if (m == null) {
            m = findMethod("set", String.class, String.class);
            values = new Object[] {name, raw};
        }
        if (m == null) {
            return;
        }
        try {
            m.invoke(target, values);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    private Method findMethod(String name, Class<?>... types) {
        try {
            return target.getClass().getMethod(name, types);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public void printUsage(PrintStream out, String title, String command) {
        out.println(title);
        out.println();
        out.println("Usage:");
        Set<Argument> all = new LinkedHashSet<Argument>();
        for (ArgumentSet set : sets) {
            StringBuilder line = new StringBuilder("  " + command);
            for (Argument argument : set.arguments) {
                line.append(' ').append(argument.required ? argument.usage : "[" + argument.usage + "]");
                all.add(argument);
            }
            out.println(line);
        }
        out.println();
        out.println("Arguments:");
        for (Argument argument : all) {
            out.println("  " + argument.usage);
            out.println("      " + argument.description);
            if (!argument.choices.isEmpty()) {
                out.println("      Choices: " + Argument.join(argument.choices, ", "));
            }
            if (!argument.defaults.isEmpty()) {
                out.println("      Default: " + Argument.join(argument.defaults, ","));
            }
        }
    }
}
