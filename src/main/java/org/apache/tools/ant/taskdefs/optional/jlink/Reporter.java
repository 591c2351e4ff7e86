package org.apache.tools.ant.taskdefs.optional.jlink;

import java.util.ArrayList;
import java.util.List;

import common.Message;

/**
 * The reporter of a product: records its errors until they are printed.
 */
public class Reporter {
    private final List<String> errors = new ArrayList<String>();

    /** Records a message. */
    public void report(Message message) {
        errors.add(message.getText());
    }

    /** Records an exception. */
    public void report(Throwable error) {
        errors.add(error.toString());
    }

    /** Tells whether errors are recorded. */
    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    /**
     * Prints the recorded messages and clears them.
     *
     * @return true if any was an error.
     */
    public boolean printErrors() {
        boolean hadErrors = hasErrors();
        for (String error : errors) {
            System.err.println("Error: " + error);
        }
        errors.clear();
        return hadErrors;
    }
}
