/*
 * An IOException carrying only a message, thrown when a descriptor opens no connection.
 */
package com.fenreren.io.exceptions;

import java.io.IOException;

public class ConnectionNotFoundException extends IOException {
    public ConnectionNotFoundException(String message) {
        super(message);
    }
}
