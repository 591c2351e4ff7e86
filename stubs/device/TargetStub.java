/*
 * Stand-in for the deployment target, a device that is not rebuilt here. It listens on a loopback
 * port, reads one signed command at a time, checks its signature with the first certificate that
 * it carries, prints the application's name, version and size, and answers 0 when the signature
 * holds and 1 when not.
 *
 * java --add-exports java.base/sun.security.util=ALL-UNNAMED \
 *      --add-exports java.base/sun.security.x509=ALL-UNNAMED stubs/device/TargetStub.java [port]
 */
package device;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.CertificateFactory;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;
import sun.security.x509.AlgorithmId;

public final class TargetStub {

	public static void main(final String[] args) throws IOException {
		try (ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 2020, 50,
				InetAddress.getLoopbackAddress())) {
			System.out.println("Target listening on " + server.getLocalSocketAddress());
			while (true) {
				try (Socket socket = server.accept()) {
					serve(socket.getInputStream(), socket.getOutputStream());
				} catch (final IOException e) {
					System.out.println("Bad command: " + e);
				}
			}
		}
	}

	/**
	 * Reads one signed command and answers it: 0 when its signature holds, 1 when not.
	 */
	public static boolean serve(final InputStream in, final OutputStream out) throws IOException {
		final boolean verified = read(in) != null;
		out.write(verified ? 0 : 1);
		out.flush();
		return verified;
	}

	/**
	 * Reads one signed command and prints its application.
	 * 
	 * @return the application's name, version and content, or null when the signature does not hold.
	 */
	public static Object[] read(final InputStream in) throws IOException {
		final DerInputStream root = new DerValue(in).data.getDerValue().data;
		root.getInteger();
		final String algorithm = AlgorithmId.parse(root.getDerValue()).getName();
		final DerValue[] certificates = root.getSequence(1);
		final DerValue command = root.getDerValue();
		final byte[] signature = root.getBitString();

		final DerInputStream body = command.data.getDerValue().data;
		body.getInteger();
		final DerInputStream infos = body.getDerValue().data;
		final Object[] application = { infos.getUTF8String(), infos.getUTF8String(), body.getOctetString() };
		System.out.println("Application " + application[0] + " " + application[1] + ", "
				+ ((byte[]) application[2]).length + " bytes");
		try {
			final Signature verifier = Signature.getInstance(algorithm);
			verifier.initVerify(CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(certificates[0].toByteArray())));
			verifier.update(command.toByteArray());
			if (verifier.verify(signature)) {
				System.out.println("Signature holds: answer 0");
				return application;
			}
		} catch (final GeneralSecurityException e) {
			System.out.println("Signature check failed: " + e);
		}
		System.out.println("Signature does not hold: answer 1");
		return null;
	}
}
