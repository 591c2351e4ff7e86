/*
 * Declares the factory contract that Connector instantiates by class name, passing the descriptor
 * text after the first colon, an access mode and a timeout flag.
 */
package com.fenreren.io;

import com.fenreren.io.exceptions.ConnectionNotFoundException;

import java.net.SocketException;
import java.net.UnknownHostException;

public interface ConnectionFactoryInterface {
      public Connection open(String connectionInfo, int mode, boolean timeouts) throws ConnectionNotFoundException, 
               SocketException, UnknownHostException;
}
