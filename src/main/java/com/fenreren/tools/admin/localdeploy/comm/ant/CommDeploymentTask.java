/*
 * Ant task whose attribute setters each pass their value to the CommDeploymentOptions of a
 * CommDeploymentProduct.
 */
package com.fenreren.tools.admin.localdeploy.comm.ant;

import com.fenreren.product.Product;
import com.fenreren.product.ProductTask;
import com.fenreren.tools.admin.localdeploy.comm.CommDeploymentOptions;
import com.fenreren.tools.admin.localdeploy.comm.CommDeploymentProduct;

/**
 * Ant task that deploys an application through a communication connection.
 * 
 * getOptions() is overridden to return the typed options.
 */
@SuppressWarnings("javadoc")
public class CommDeploymentTask extends ProductTask {

	@Override
	protected Product newProduct() {
		return new CommDeploymentProduct();
	}

	public void setApplicationFile(String file) {
		getOptions().setApplicationFile(file);
	}

	public void setApplicationName(String name) {
		getOptions().setApplicationName(name);
	}

	/**
	 * The timeout is passed on as a String, unparsed here.
	 */
	public void setTimeout(String timeout) {
		getOptions().setTimeout(timeout);
	}

	public void setApplicationVersion(String version) {
		getOptions().setApplicationVersion(version);
	}

	public void setKeystorePath(String path) {
		getOptions().setKeystorePath(path);
	}
	
	/**
	 * The value is trimmed inside setUrl, so surrounding whitespace in the attribute is dropped.
	 */
	public void setURL(String url) {
		getOptions().setUrl(url);
	}

	/**
	 * The cast holds only when the base task's options are a CommDeploymentOptions; any other
	 * options type throws ClassCastException here, and so in every setter above.
	 */
	@Override
	public CommDeploymentOptions getOptions() {
		return (CommDeploymentOptions) super.getOptions();
	}
}
