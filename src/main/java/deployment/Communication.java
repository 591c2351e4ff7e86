package deployment;

import java.io.IOException;
import java.io.InputStream;

/**
 * A communication with a deployment target.
 */
public interface Communication {

	/**
	 * Sends the command and flushes it.
	 */
	void send(InputStream command) throws IOException;

	/**
	 * Reads the answer of the target.
	 * 
	 * @param timeout
	 *            milliseconds to wait at most; 0 waits until the target answers or closes.
	 * @return the byte answered, or -1 when the target closed without answer.
	 */
	int receive(int timeout) throws IOException;

	/**
	 * Closes the communication.
	 */
	void close();
}
