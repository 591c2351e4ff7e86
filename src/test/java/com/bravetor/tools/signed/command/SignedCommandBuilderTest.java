/*
 * Tests building a signed command. RSA and EC keys give a command whose signature the reader
 * verifies and whose name, version and content come back unchanged. A DSA key gives no command. An
 * empty certificate list and an expired certificate are refused.
 */
package com.bravetor.tools.signed.command;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import device.TargetStub;
import sun.security.tools.keytool.CertAndKeyGen;
import sun.security.x509.X500Name;

class SignedCommandBuilderTest {

	private static final byte[] CONTENT = { 1, 2, 3, 0, -1 };

	private static CertAndKeyGen keys(final String type, final String algorithm, final int size) throws Exception {
		final CertAndKeyGen keys = new CertAndKeyGen(type, algorithm);
		keys.generate(size);
		return keys;
	}

	private static SignedCommandBuilder builder(final CertAndKeyGen keys, final List certs) {
		// Every builder signs the same content with the name app and version 1.0, which the first
		// test reads back.
		return new SignedCommandBuilder(new ByteArrayInputStream(CONTENT), keys.getPrivateKey(), certs, "app", "1.0");
	}

	@Test
	void rsaAndEcKeysSignTheCommand() throws Exception {
		for (final CertAndKeyGen keys : new CertAndKeyGen[] { keys("RSA", "SHA256withRSA", 2048),
				keys("EC", "SHA256withECDSA", 256) }) {
			final Object[] application = TargetStub.read(
					builder(keys, List.of(keys.getSelfCertificate(new X500Name("CN=test"), 3600))).buildSignedStream());
			// The key algorithm is the failure message, telling which of the two keys produced no
			// readable command.
			assertNotNull(application, keys.getPrivateKey().getAlgorithm());
			assertEquals("app", application[0]);
			assertEquals("1.0", application[1]);
			assertArrayEquals(CONTENT, (byte[]) application[2]);
		}
	}

	@Test
	void otherKeysAndBadCertificatesAreRefused() throws Exception {
		final CertAndKeyGen dsa = keys("DSA", "SHA256withDSA", 2048);
		assertNull(builder(dsa, List.of(dsa.getSelfCertificate(new X500Name("CN=test"), 3600))).buildSignedStream());

		final CertAndKeyGen rsa = keys("RSA", "SHA256withRSA", 2048);
		// Only the constructor runs in these lambdas, so the refusal must come while the builder
		// is created, not from buildSignedStream.
		assertThrows(IllegalArgumentException.class, () -> builder(rsa, List.of()));
		// The start is two hours back, so a 3600-second certificate already ended an hour before
		// now.
		final Date past = new Date(System.currentTimeMillis() - 7200 * 1000);
		assertThrows(IllegalArgumentException.class,
				() -> builder(rsa, List.of(rsa.getSelfCertificate(new X500Name("CN=test"), past, 3600))));
	}
}
