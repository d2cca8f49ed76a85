/* Stand-in for the argslib argument-parsing library, which no registry serves: only what gpx2map calls. */
package us.lanrenix.argslib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArgumentSet {
    final List<Argument> arguments = new ArrayList<Argument>();
    final List<Argument> selecting;
    final List<List<Argument>> notAllPresent = new ArrayList<List<Argument>>();

    public ArgumentSet(Argument... arguments) {
        this(Arrays.asList(arguments));
    }

    /** A set chosen when any of the selecting arguments is given; with none, the default set. */
    public ArgumentSet(List<Argument> arguments, Argument... selecting) {
        this.arguments.addAll(arguments);
        this.selecting = Arrays.asList(selecting);
    }

    public static ArgumentSet makeSingleSelecting(Argument argument) {
        return new ArgumentSet(Arrays.asList(argument), argument);
    }

    public void addAllArguments(Argument... arguments) {
        this.arguments.addAll(Arrays.asList(arguments));
    }

    public void setNotAllPresent(Argument... arguments) {
        notAllPresent.add(Arrays.asList(arguments));
    }

    /** The argument of that name, else an AnyArgument of the set, else null. */
    Argument find(String name) {
        Argument any = null;
        for (Argument argument : arguments) {
            if (argument.name.equals(name)) {
                return argument;
            }
            if (argument instanceof AnyArgument) {
                any = argument;
            }
        }
        return any;
    }
}
