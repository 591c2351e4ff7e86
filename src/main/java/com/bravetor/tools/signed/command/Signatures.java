package com.bravetor.tools.signed.command;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Checks the certificates of a signed command and signs its data.
 */
final class Signatures {

	private Signatures() {
	}

	/**
	 * Refuses, with an unchecked exception, a list without certificate or with an entry that is no
	 * X509Certificate within its validity period.
	 */
	static void checkCertificates(final List certs) {
		if (certs == null || certs.isEmpty()) {
			throw new IllegalArgumentException("No certificate");
		}
		for (final Object cert : certs) {
			if (!(cert instanceof X509Certificate)) {
				throw new IllegalArgumentException("Not an X.509 certificate: " + cert);
			}
			try {
				((X509Certificate) cert).checkValidity();
			} catch (final CertificateException e) {
				throw new IllegalArgumentException("Invalid certificate: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Returns the signature of the data, made with the algorithm and the key.
	 */
	static byte[] sign(final byte[] data, final String algorithm, final PrivateKey key)
			throws GeneralSecurityException {
		final Signature signature = Signature.getInstance(algorithm);
		signature.initSign(key);
		signature.update(data);
		return signature.sign();
	}
}
