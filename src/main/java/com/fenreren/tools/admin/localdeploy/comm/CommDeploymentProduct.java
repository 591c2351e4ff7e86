package com.fenreren.tools.admin.localdeploy.comm;

import com.fenreren.product.ProductOptions;

import deployment.DeploymentProduct;

public final class CommDeploymentProduct extends DeploymentProduct {
	@Override
	protected final ProductOptions createProduct() {
		// These options accept "-url" and open connections from it.
		return new CommDeploymentOptions();
	}
}
