/*
 * Command-line product for deploying over a URL connection: main runs it, and its product options
 * are CommDeploymentOptions, which add the -url setting.
 */
package com.fenreren.tools.admin.localdeploy.comm;

import com.fenreren.product.ProductOptions;

import deployment.DeploymentProduct;

public final class CommDeploymentProduct extends DeploymentProduct {
	/**
	 * Deploys from the command line.
	 */
	public static void main(final String[] args) {
		new CommDeploymentProduct().run(args);
	}

	@Override
	protected final ProductOptions createProductOptions() {
		return new CommDeploymentOptions();
	}
}
