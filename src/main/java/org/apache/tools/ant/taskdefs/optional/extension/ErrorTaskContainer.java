package org.apache.tools.ant.taskdefs.optional.extension;

import org.apache.tools.ant.taskdefs.optional.jlink.Reporter;

/**
 * The error container of a task: takes its reporter over and prints its messages, so that the
 * build goes on.
 */
public class ErrorTaskContainer {
    public void printErrors(Reporter reporter) {
        reporter.printErrors();
    }
}
