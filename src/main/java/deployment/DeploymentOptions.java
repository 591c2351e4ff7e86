package deployment;

import com.fenreren.product.ProductOptions;

/**
 * Options of a deployment: the application, the keystore whose key signs it and the time to wait
 * for the answer of the target.
 * 
 * Deployment options may be set
 * <ul>
 * <li>by a set method</li>
 * <li>or from the command line, if the method <i>parseOption</i> is called</li>
 */
public abstract class DeploymentOptions extends ProductOptions {

	String applicationFile;
	String applicationName;
	String applicationVersion;
	String keystorePath;
	String timeout;

	@Override
	public boolean parseOption(final String arg, final String value) {
		if (arg.equals("-applicationFile"))
			this.setApplicationFile(value);
		else if (arg.equals("-applicationName"))
			this.setApplicationName(value);
		else if (arg.equals("-applicationVersion"))
			this.setApplicationVersion(value);
		else if (arg.equals("-keystorePath"))
			this.setKeystorePath(value);
		else if (arg.equals("-timeout"))
			this.setTimeout(value);
		else
			return super.parseOption(arg, value);

		return true;
	}

	public final void setApplicationFile(final String file) {
		this.applicationFile = file;
	}

	public final void setApplicationName(final String name) {
		this.applicationName = name;
	}

	public final void setApplicationVersion(final String version) {
		this.applicationVersion = version;
	}

	/**
	 * Sets the path of the PKCS12 keystore, of empty password, whose first key signs the application.
	 */
	public final void setKeystorePath(final String path) {
		this.keystorePath = path;
	}

	/**
	 * Sets the time to wait for the answer of the target, in milliseconds.
	 */
	public final void setTimeout(final String timeout) {
		this.timeout = timeout;
	}

	/**
	 * Opens the connection to the target.
	 */
	public abstract Communication openConnection();

	/**
	 * Gives these options back as command-line text.
	 */
	public final String createOptions() {
		return "-applicationFile " + this.applicationFile + " -applicationName " + this.applicationName
				+ " -applicationVersion " + this.applicationVersion + " -keystorePath " + this.keystorePath
				+ " -timeout " + this.timeout;
	}
}
