package com.bravetor.tools.signed.command;

import com.sun.corba.se.impl.ior.ByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.List;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;

public final class SignedCommandBuilder {


	// //////////////////////
	// ATTRIBUTES FIELDS //
	// //////////////////////
	private final InputStream inputStream;

	private final PrivateKey privateKey;

	private final List certificates;

	private final String applicationName;

	private final String applicationVersion;

	// /////////////////
	// CONSTRUCTOR //
	// /////////////////
	public SignedCommandBuilder(final InputStream is, final PrivateKey key,
			final List certs, final String name,
			final String version) {
		// The certificates are checked up front, before any field is stored.
		Signatures.checkCertificates(certs);

		this.certificates = certs;
		this.privateKey = key;
		this.inputStream = is;
		this.applicationName = name;
		this.applicationVersion = version;
	}

	// //////////////////////////
	// BUILD THE SIGNED STREAM //
	// //////////////////////////

	/**
	 * Builds the signed command.
	 * <ol>
	 * <li>A root sequence is filled with: the version (integer value 1), the signature algorithm identifier (derived
	 * from the {@link PrivateKey} algorithm; the supported algorithms are RSA and EC), the sequence of certificates,
	 * the command tagged <code>0xA0</code> and the signature of the command.</li>
	 * <li>The command is a sequence of: the command code <code>1</code>, a sequence of the application name and
	 * version UTF-8 Strings, and the content of the input stream as an octet string.</li>
	 * <li>The root sequence is tagged <code>0xA1</code>.</li>
	 * </ol>
	 * 
	 * @return the InputStream to send to the target, or <code>null</code> on error.
	 */
	public final InputStream buildSignedStream() {

		// The input stream and all the buffers are closed on every return path, including the early null returns.
		try (this.inputStream;
				DerOutputStream rootStream = new DerOutputStream();
				DerOutputStream scratchStream = new DerOutputStream();
				DerOutputStream applicationInfos = new DerOutputStream();
				DerOutputStream commandStream = new DerOutputStream();
				DerOutputStream rootSequenceStream = new DerOutputStream();
				DerOutputStream resultStream = new DerOutputStream();) {

			/*
			 * ROOT SEQUENCE : version, algorithm, certificates, command and signature
			 */
			try {
				rootStream.putInteger(1);
			} catch (final IOException e) {
				System.err.println("Could not set the version as Integer: " + e.getMessage());
				return null;
			}

			/*
			 * Set algorithm ID: create intermediate object AlgorithmId from the private key algorithm in order
			 * to fill next DER sequence.
			 */
			final String privateKeyAlgorithm = this.privateKey.getAlgorithm();
			String sigAlgorithmName;
			
			// RSA keys use SHA-256 with PKCS#1, and EC keys use SHA-256 with ECDSA. Any other key
			// algorithm makes the method return null.
			try {
				final ObjectIdentifier algorithmId;
				/*
				 * For RSA key, the digesting algorithm SHA-256 and the PKCS#1 signature scheme is used
				 */
				if (privateKeyAlgorithm.equals("RSA")) {
					algorithmId = ObjectIdentifier.of("1.2.840.113549.1.1.11");
					sigAlgorithmName = "SHA256withRSA";
				} /*
				 * For ECC key, the SHA-256 digesting algorithm and the EC signature scheme is used
				 */
				else if (privateKeyAlgorithm.equals("EC")) {
					algorithmId = ObjectIdentifier.of("1.2.840.10045.4.3.2");
					sigAlgorithmName = "SHA256withECDSA";
				} else {
					System.err.println(
							"Could not set the algId: (Not supported key algoritmh " + privateKeyAlgorithm + ")");
					return null;
				}
				/*
				 * Fill the 2nd field as a DER sequence.
				 */
				final AlgorithmId algId = new AlgorithmId(algorithmId);
				scratchStream.putDerValue(new DerValue(algId.encode()));
				rootStream.putDerValue(new DerValue(scratchStream.toByteArray()));
			} catch (final IOException e) {
				System.err.println("Could not set the algId: " + e.getMessage());
				return null;
			}

			// scratchStream is reused for each part. Without this reset, the algorithm
			// bytes would be carried into the certificate sequence.
			scratchStream.reset();

			/*
			 * Build the certificates list
			 */
			for (int i = 0; i < this.certificates.size(); i++) {
				try {
					scratchStream.putDerValue(new DerValue(((Certificate) this.certificates.get(i)).getEncoded()));
				} catch (final CertificateEncodingException e) {
					System.err.println("Could not encode certificate " + ((X509Certificate) this.certificates.get(i)).getSubjectDN() + ". Cause: " + e.getMessage());
					return null;
				}
			}

			rootStream.putDerValue(new DerValue(DerValue.tag_Sequence, scratchStream.toByteArray()));

			/*
			 * Build the command: code, application name and version, and the application content.
			 */
			applicationInfos.putUTF8String(this.applicationName);
			applicationInfos.putUTF8String(this.applicationVersion);

			commandStream.putInteger(1);
			commandStream.putDerValue(new DerValue(DerValue.tag_Sequence, applicationInfos.toByteArray()));

			ByteBuffer byteBuffer = new ByteBuffer();
			int b;
			// The whole content is held in memory. The stream is read to its end and closed by the
			// try, so the builder can build only once.
			while ((b = this.inputStream.read()) != -1) {
				byteBuffer.append((byte) b);
			}
			byteBuffer.trimToSize();

			commandStream.putOctetString(byteBuffer.toArray());
			// The buffer is cleared again so that it holds only the command sequence.
			scratchStream.reset();

			scratchStream.putDerValue(new DerValue(DerValue.tag_Sequence, commandStream.toByteArray()));
			// (byte) -96 is 0xA0, the context-specific constructed tag 0.
			final DerValue derValueCommand = new DerValue((byte) -96,
					scratchStream.toByteArray());
			rootStream.putDerValue(derValueCommand);

			/*
			 * Signature of the command.
			 */
			final byte[] signature;
			try {
				// The signature covers the full tagged command encoding, including its tag and
				// length. That is exactly the bytes placed in the root sequence. Changing the
				// command after this point would break verification.
				signature = Signatures.sign(derValueCommand.toByteArray(), sigAlgorithmName,
						this.privateKey);
			} catch (final GeneralSecurityException e) {
				System.err.println("Cound not sign DER-encoded command: " + e.getMessage());
				return null;
			}
			// The signature is stored as a BIT STRING, the last field of the root sequence.
			rootStream.putBitString(signature);

			/*
			 * Wrap the root stream in a sequence.
			 */
			rootSequenceStream.putDerValue(new DerValue(DerValue.tag_Sequence, rootStream.toByteArray()));

			/*
			 * Tag the sequence with 0xA1.
			 */
			resultStream.putDerValue(new DerValue((byte) -95, rootSequenceStream.toByteArray()));

			final ByteArrayInputStream command = new ByteArrayInputStream(resultStream.toByteArray());
			resultStream.close();
			return command;

		} catch (final IOException e) {
			// An IOException from reading the input stream or from DER writing also ends here, and
			// the method returns null.
			System.err.println("Could not open a DerOutputStream: " + e.getMessage());
			return null;
		}
	}
}
