/*
 * Wraps an opened Connection as a stream communication over that connection's input and output
 * streams; close() shuts the streams through the superclass first, then the connection itself.
 */
package com.fenreren.tools.admin.localdeploy.comm;

import com.fenreren.io.Connection;

import java.io.IOException;

import deployment.StreamCommunication;

public final class ConnectionCommunication extends StreamCommunication {

	private boolean closed;
	private final Connection connection;

	public ConnectionCommunication(final Connection connection) {
		super(connection.getInputStream(), connection.getOutputStream());
		this.connection = connection;
	}

	@Override
	public final void close() {
		// The closed flag makes repeat calls do nothing, and an IOException is printed rather than
		// thrown.
		if (!this.closed) {
			this.closed = true;
			super.close();

			try {
				this.connection.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}
}
