package com.fenreren.product;

import common.OptionException;

/**
 * Command line options: <code>-name value</code> pairs, and the flags
 * <code>-sanityCheck</code>, <code>-istSpecialMode</code> and <code>-verbose[e....e]</code>.
 */
public class Options {
    public boolean sanityCheck ;
    /** The count of e's of the -verbose flag. */
    public int verboseLevel ;

    /**
     * Parses the arguments.
     *
     * @return false when there is no argument or one is unknown.
     * @throws OptionException when an option has no value.
     */
    public boolean parseArguments(String[] args) throws OptionException {
        if (args.length == 0) return false;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("-sanityCheck") || arg.equals("-istSpecialMode")) {
                sanityCheck = true;
            }
            else if (arg.matches("-verbose+")) {
                verboseLevel = arg.length() - "-verbos".length();
            }
            else if (i + 1 == args.length) {
                throw new OptionException("Missing value of option " + arg);
            }
            else if (!parseOption(arg, args[++i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets an option from its name and value.
     *
     * @return false when the option is unknown.
     */
    public boolean parseOption(String arg, String value) {
        return false;
    }
}
