/*
 * Tests opening connections from descriptors made of a class name, a colon, then the scheme and
 * its parameters. A file connection reads one file and writes another. A socket server and client
 * exchange bytes. Bad descriptors are refused, and so is writing in read mode.
 */
package com.fenreren.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenreren.io.exceptions.ConnectionNotFoundException;
import com.fenreren.io.socket.SocketConnection;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectorTest {

	/**
	 * The input path follows file, and the output path follows the next comma.
	 */
	private static final String FILE = "com.fenreren.io.file.FileConnection:file,";
	private static final String SOCKET = "com.fenreren.io.socket.SocketConnection:socket:";

	@TempDir
	Path dir;

	@Test
	void fileConnectionReadsInputAndWritesOutput() throws Exception {
		final Path in = Files.write(this.dir.resolve("in.bin"), new byte[] { 1, 2, 3 });
		final Path out = Files.createFile(this.dir.resolve("out.bin"));
		// The input file holds 1, 2, 3, and the output bytes are checked only after close.
		final Connection connection = Connector.open(FILE + in + "," + out);
		assertArrayEquals(new byte[] { 1, 2, 3 }, connection.getInputStream().readAllBytes());
		connection.getOutputStream().write(new byte[] { 4, 5 });
		connection.close();
		assertArrayEquals(new byte[] { 4, 5 }, Files.readAllBytes(out));
	}

	@Test
	void socketServerAndClientExchangeBytes() throws Exception {
		final int port;
		// Binding to port 0 and closing at once finds a port that the server then takes.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// A port alone opens the listening side, and the host and port given next open the client
		// that accept then takes.
		final SocketConnection server = (SocketConnection) Connector.open(SOCKET + port);
		final Connection client = Connector.open(SOCKET + "localhost:" + port);
		server.accept(5000);
		client.getOutputStream().write(7);
		assertEquals(7, server.getInputStream().read());
		server.getOutputStream().write(8);
		assertEquals(8, client.getInputStream().read());
		client.close();
		server.close();
	}

	@Test
	void badDescriptorsAndModesAreRefused() throws Exception {
		assertThrows(ConnectionNotFoundException.class, () -> Connector.open("socket"));
		assertThrows(ConnectionNotFoundException.class, () -> Connector.open("com.fenreren.io.Missing:socket"));
		// A port that is no number is refused like a missing class.
		assertThrows(ConnectionNotFoundException.class, () -> Connector.open(SOCKET + "localhost:port"));

		final Path in = Files.createFile(this.dir.resolve("in.bin"));
		final Connection read = Connector.open(FILE + in + "," + in, Connector.READ);
		// In READ mode, asking for the output stream throws.
		assertThrows(IOException.class, read::getOutputStream);
	}
}
