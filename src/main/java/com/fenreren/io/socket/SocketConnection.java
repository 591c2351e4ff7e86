/*
 * Opens a TCP connection from a descriptor split on colons: socket:host:port makes a client socket
 * that connects at once, while socket or socket:port binds a listening server socket on all local
 * addresses. In the server form, accept must run before the stream getters, because they read the
 * socket field that only accept fills in. open returns this instance, so factory and connection
 * are one object; close shuts both sockets.
 */
package com.fenreren.io.socket;

import com.fenreren.io.Connection;
import com.fenreren.io.ConnectionFactoryInterface;
import com.fenreren.io.Connector;
import com.fenreren.io.exceptions.ConnectionNotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class SocketConnection implements Connection, ConnectionFactoryInterface {
    private ServerSocket 	serverSocket;
    private Socket 		socket;
    private int			mode;
    
    
    public SocketConnection() {
    }

    public Connection open(String URL, int ioMode, boolean timeouts) throws ConnectionNotFoundException, 
                                                                     SocketException, 
                                                                     UnknownHostException {
        String hostname;  
        // Default port used when the descriptor is just "socket", e.g. open("socket", ...) binds
        // port 2020.
        int port  = 2020;
        boolean isServer;

        try {
            mode = ioMode;
            hostname = "";
            String[] splited = URL.split(":");
            
            if (splited.length > 3) {
                throw new ConnectionNotFoundException("invalid url parameters");
            }	
            
            if(!splited[0].equalsIgnoreCase("socket")) {
                throw new ConnectionNotFoundException("SocketConnection manage only socket " +
                                                      "type");
            }

            // One- or two-part descriptors become servers; only three parts supply a host to
            // connect to.
            isServer = (splited.length != 3);

            if(splited.length == 3) {
                hostname = splited[1];
                try {
                    port =  Integer.parseInt(splited[2]);
                }
                catch(NumberFormatException e) {
                    throw new ConnectionNotFoundException("invalid port number");
                }
            }
            else if(splited.length>1) {
                try {
                    port =  Integer.parseInt(splited[1]);
                }  catch(NumberFormatException e) {
                    throw new ConnectionNotFoundException("invalid port number");
                }
            }
            
            if(isServer) {
                serverSocket = new ServerSocket();
                // SO_REUSEADDR is set before bind, the only point where it takes effect, so a
                // recently closed port can be bound again.
                serverSocket.setReuseAddress(true);
                serverSocket.bind(new InetSocketAddress(port));
            }
            else {
                socket = new Socket(hostname,port);
            }
            return this;
    } catch (Throwable t) {
                throw sneakyThrow(t);
    }
    }

    /**
     * Waits up to timeout milliseconds for one client and stores it as the connection's socket;
     * zero waits indefinitely and expiry throws SocketTimeoutException. Must follow a server-form
     * open.
     */
    public Socket accept(int timeout) throws IOException {
        //set to specified timeoout
	serverSocket.setSoTimeout(timeout);
        socket = serverSocket.accept();
        return socket;
    }
    
    public InputStream getInputStream() {
	try {
            // READ (1) or READ_WRITE (3) permit reading; WRITE (2) alone is refused.
            if(mode != Connector.READ && mode != Connector.READ_WRITE) {
                throw new IOException("Illegal access on READ");
            }
            return socket.getInputStream();
	} catch(Throwable t) {
	    throw sneakyThrow(t);
	}
    }

    public OutputStream getOutputStream() {
	try {
            if(mode != Connector.WRITE && 
               mode != Connector.READ_WRITE) {
                throw new IOException("Illegal access on WRITE");
            }
            return socket.getOutputStream();
	} catch(Throwable t) {
	    throw sneakyThrow(t);
	}
    }

    /**
     * Each close has its own try, so a failure on the accepted socket still lets the server socket
     * close; all errors are discarded.
     */
    public void close() {
        try {
            if(socket!=null)
                socket.close();
        }
        catch(Throwable t) {
        }
        try {
            if(serverSocket!=null)
                serverSocket.close();
        }
        catch(Throwable t) {
        }
    }

    /**
     * Rethrows any throwable, checked or not, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
