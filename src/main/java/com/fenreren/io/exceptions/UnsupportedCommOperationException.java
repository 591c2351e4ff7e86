/*
 * A checked exception that carries only a message, with no cause.
 */
package com.fenreren.io.exceptions;

public class UnsupportedCommOperationException extends Exception {
    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
