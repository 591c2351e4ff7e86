package com.fenreren.tools.admin.localdeploy.comm;

import com.fenreren.io.Connector;

import deployment.Communication;
import deployment.DeploymentOptions;

/**
 * Options of a deployment through a connection opened from a URL.
 * 
 * Deployment options may be set
 * <ul>
 * <li>by a set method</li>
 * <li>or from the command line, if the method <i>parseOption</i> is called</li>
 */
public final class CommDeploymentOptions extends DeploymentOptions {

	private String url;

	@Override
	public final boolean parseOption(final String arg, final String value) {
		if (super.parseOption(arg, value))
			return true;
		// "-url" is only looked at after the parent options rejected the argument. Any other
		// argument is handed back to the parent.
		if (arg.equals("-url"))
			this.setUrl(value);
		else
			return super.parseOption(arg, value);

		return true;
	}

	/**
	 * Sets the URL.
	 * 
	 * @param url
	 *            URL of the communication port.
	 */
	public final void setUrl(final String url) {
		// Surrounding whitespace is dropped. A null URL fails here with a NullPointerException.
		this.url = url.trim();
	}

	@Override
	public final Communication openConnection() {
		// Each call opens a new connection from the stored URL.
		return new ConnectionCommunication(Connector.open(this.url));
	}

	@Override
	public final String toString() {
		return this.createOptions() + " " + this.url; //$NON-NLS-1$
	}
}
