/*
 * Carries a deployment over a given pair of streams. Send copies a whole command to the output and
 * flushes it. Receive reads one answer byte, with an optional timeout. Close closes both streams.
 */
package deployment;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A communication over an input and an output stream.
 */
public class StreamCommunication implements Communication {

	private final InputStream inputStream;
	private final OutputStream outputStream;

	public StreamCommunication(final InputStream is, final OutputStream os) {
		this.inputStream = is;
		this.outputStream = os;
	}

	@Override
	public void send(final InputStream command) throws IOException {
		command.transferTo(this.outputStream);
		// Flushing hands any buffered bytes to the target before the caller waits for its answer,
		// which could otherwise never come.
		this.outputStream.flush();
	}

	@Override
	public int receive(final int timeout) throws IOException {
		if (timeout <= 0)
			return this.inputStream.read();
		// The answer is read aside, so that waiting for it can stop at the timeout.
		final FutureTask<Integer> answer = new FutureTask<Integer>(this.inputStream::read);
		final Thread reader = new Thread(answer);
		// A daemon thread stuck on a read that never returns does not keep the JVM from exiting.
		reader.setDaemon(true);
		reader.start();
		try {
			return answer.get(timeout, TimeUnit.MILLISECONDS);
		} catch (final TimeoutException e) {
			throw new IOException("No answer within " + timeout + " ms");
		} catch (final ExecutionException e) {
			// An IOException thrown by the read reaches the caller as the cause of a new
			// IOException.
			throw new IOException(e.getCause());
		} catch (final InterruptedException e) {
			throw new InterruptedIOException();
		}
	}

	@Override
	public void close() {
		// Each stream is closed in its own try, so a failing input close still lets the output be
		// closed.
		for (final Closeable stream : new Closeable[] { this.inputStream, this.outputStream }) {
			try {
				stream.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}
}
