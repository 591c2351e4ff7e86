/*
 * A checked exception that carries only a message.
 */
package com.fenreren.io.exceptions;

public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
