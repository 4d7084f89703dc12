/*
 * Installs a deployment result by delegating entirely to DefaultDeploymentInstaller, adding no
 * behaviour of its own.
 */
package com.aldavio.deployment.sync;

import com.aldavio.deployment.data.DeploymentResult;

public class AlgorithmInstaller extends DefaultDeploymentInstaller {

	@Override
	public void install(DeploymentResult deploymentResult) throws Exception {

		// Do generic stuff
		super.install(deploymentResult);
	}

}
