package deployment;

import com.bravetor.tools.signed.command.SignedCommandBuilder;
import com.fenreren.product.Options;
import com.fenreren.product.Product;
import com.fenreren.product.ProductOptions;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * A product that deploys an application to a target: the application is signed with the first key
 * of the keystore into a command, which is sent over the connection that the options open.
 */
public abstract class DeploymentProduct extends Product {

	@Override
	protected final Options createOptions() {
		return this.createProductOptions();
	}

	/**
	 * Creates the options of the product.
	 */
	protected abstract ProductOptions createProductOptions();

	/**
	 * Deploys the application; the target answers 0 when it is deployed. Every failure is reported
	 * to the reporter, not thrown.
	 */
	@Override
	public void execute() {
		final DeploymentOptions options = (DeploymentOptions) this.getOptions();
		Communication communication = null;
		try {
			final int timeout = options.timeout == null ? 0 : Integer.parseInt(options.timeout.trim());

			// No option gives a password: the keystore has an empty one.
			final KeyStore keystore = KeyStore.getInstance("PKCS12");
			try (InputStream is = new FileInputStream(options.keystorePath)) {
				keystore.load(is, new char[0]);
			}
			String alias = null;
			final Enumeration<String> aliases = keystore.aliases();
			while (alias == null && aliases.hasMoreElements()) {
				final String name = aliases.nextElement();
				if (keystore.isKeyEntry(name))
					alias = name;
			}
			if (alias == null)
				throw new KeyStoreException("No key in " + options.keystorePath);

			final InputStream command = new SignedCommandBuilder(new FileInputStream(options.applicationFile),
					(PrivateKey) keystore.getKey(alias, new char[0]), Arrays.asList(keystore.getCertificateChain(alias)),
					options.applicationName, options.applicationVersion).buildSignedStream();
			if (command == null)
				throw new IOException("The command could not be built");

			if (options.verboseLevel > 0)
				System.out.println("Deploying " + options);
			communication = options.openConnection();
			communication.send(command);
			final int answer = communication.receive(timeout);
			if (options.verboseLevel > 0)
				System.out.println("Answer: " + answer);
			if (answer != 0)
				throw new IOException(answer == -1 ? "The target closed without answer"
						: "The target refused the application, answer " + answer);
		} catch (final Exception e) {
			this.reporter.report(e);
		} finally {
			if (communication != null)
				communication.close();
		}
	}
}
