package com.fenreren.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The stream getters declare no checked exception, yet the IOException they are documented to
 * throw still escapes, unchecked.
 */
public interface Connection {
        /**
        * Return the InputStream object if transport is not
        * write only ; else throws IOException.
        */
        public InputStream getInputStream();
        
        /**
        * Returns the OutputStream object if transport is
        * not read only ; else throws IOException.
        */
        public OutputStream getOutputStream();

        /**
        * Close connection to transport
        */               
        public void close() throws IOException;
}
