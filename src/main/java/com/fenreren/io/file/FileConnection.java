/*
 * Opens a pair of files named by a descriptor of the form file,inputName,outputName and hands out
 * streams on them according to the access mode. open records the mode and the two File objects and
 * returns this same instance, so one object is both factory and connection, and the stream getters
 * must only be called after open. close shuts whichever streams were last created.
 */
package com.fenreren.io.file;

import com.fenreren.io.Connection;
import com.fenreren.io.ConnectionFactoryInterface;
import com.fenreren.io.Connector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileConnection implements Connection, ConnectionFactoryInterface {
	
    File inputFile;
    File outputFile;
    
    FileInputStream inputStream;
    FileOutputStream outputStream;
    
    int mode;
    
    public Connection open(String descriptor, int mode, boolean timeouts) {
	try {
	    this.mode = mode;
	    
	    String[] splitted = descriptor.split(",");
	    // Exactly three comma-separated parts are required, e.g. "file,in.txt,out.txt"; a file
	    // name containing a comma changes the count and is rejected.
	    if(splitted.length != 3 || !splitted[0].equals("file"))
		throw new IOException("Invalid connection descriptor for FileConnection.");
	    
	    String inputFileName = splitted[1];
	    String outputFileName = splitted[2];
	    
	    File f = new File(inputFileName);
	    // A missing or non-regular file leaves the field null, so the failure shows up later in
	    // the matching stream getter as "File not found." rather than here.
	    if( f.exists() && f.isFile() )
		inputFile = f;
	    
	    f = new File(outputFileName);
	    if( f.exists() && f.isFile() )
		outputFile = f;
	    
	    return this;
	} catch(Throwable t) {
	    throw sneakyThrow(t);
	}
    }
    
    public void close() throws IOException {
	if(inputStream != null) inputStream.close();
	if(outputStream != null) outputStream.close();
    }
    
    public InputStream getInputStream() {
	try {
	    if(mode != Connector.READ && mode != Connector.READ_WRITE)
		throw new IOException("Mode does not allow InputStream opening.");
	    
	    if(inputFile != null) {
		// Each call opens a fresh stream and keeps only the latest one for close.
		return (inputStream = new FileInputStream(inputFile));
	    } else
		throw new IOException("File not found.");
	} catch(Throwable t) {
	    throw sneakyThrow(t);
	}
    }
    
    public OutputStream getOutputStream() {
	try {	
	    if(mode != Connector.WRITE && mode != Connector.READ_WRITE)
		throw new IOException("Mode does not allow OutputStream opening.");
	    
	    if(outputFile != null) {
		return (outputStream = new FileOutputStream(outputFile));
	    } else
		throw new IOException("File not found.");
	} catch(Throwable t) {
	    throw sneakyThrow(t);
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
