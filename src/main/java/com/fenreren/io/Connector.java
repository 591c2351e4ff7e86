package com.fenreren.io;

import com.fenreren.io.exceptions.ConnectionException;
import com.fenreren.io.exceptions.ConnectionNotFoundException;
import com.fenreren.io.exceptions.UnsupportedCommOperationException;

/**
* The <code>Connector</code> class ease the open of connection;
* it does not open transport directly, it call each connection factory.
*/
public class Connector {
    /**
     * Connections compare modes by equality, so READ_WRITE (READ | WRITE) is a value of its own,
     * not a combination to bit-test.
     */
    public static final int READ        = 1;
    public static final int WRITE       = 2;
    public static final int READ_WRITE  = 3;
    public static final String FACTORY_PACKAGE = "com.fenreren.io";

    /**
    * Conveniance method to open in read/write
    */
    public static Connection open(String URL) {
        return open(URL, READ_WRITE, false);
    }

    /**
    * Conveniance method to open with default timeouts
    */
    public static Connection open(String URL, int mode) {
        return open(URL, mode, false);
    }

    /**
    * Opens and returns a Connection created by the factory class whose
    * name is given before the first colon of the descriptor.
    */     
    public static Connection open(String URL, int mode, boolean enableTimeouts) {
        String 	protocol;
        Class	connectionFactoryClass;
        ConnectionFactoryInterface connection_factory;

        try {
            int colon;
            try {
            colon = URL.indexOf(':',0);
            // Without a colon indexOf returns -1 and substring throws; a null URL throws too. Both
            // end as ConnectionNotFoundException.
            protocol = URL.substring(0,colon);
            } catch (Exception e) {
                throw new ConnectionNotFoundException("invalid descriptor: " + URL);
            }

            try {
                // The text before the colon is the fully qualified factory class name,
                // FACTORY_PACKAGE is not prepended, e.g.
                // com.fenreren.io.file.FileConnection:file,in.txt,out.txt.
                connectionFactoryClass = Class.forName(protocol);
            } catch (ClassNotFoundException cnfe) {
                throw new ConnectionNotFoundException(" class not found :" + cnfe.getMessage());
            }

            try {
                connection_factory = (ConnectionFactoryInterface) connectionFactoryClass.newInstance();
                // The factory gets only the text after the first colon, so any further colons
                // reach it unchanged.
                return connection_factory.open(URL.substring(colon + 1, URL.length()), mode, enableTimeouts);
            } catch (InstantiationException ie) {
                throw new UnsupportedCommOperationException(ie.getMessage() + "InstantiationException" + " (" + URL + 
                ")" );
            }
            catch (IllegalAccessException iae) {
                throw new SecurityException();
            }
            catch (IndexOutOfBoundsException iobe) {
                throw new ConnectionNotFoundException("invalid descriptor (" + URL + ")");
            }
            catch (RuntimeException  uce) {
                throw new ConnectionException("failed to open serial port");
            }
        } catch (Throwable t) {
            // Every failure, checked or not, leaves unchanged through sneakyThrow, since the
            // signature declares nothing.
            throw sneakyThrow(t);
        }
    }

    /**
    * Rethrows any throwable, checked or not, without declaring it.
    */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the compiler accepts throwing a checked type;
        // returning RuntimeException lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
    
}
