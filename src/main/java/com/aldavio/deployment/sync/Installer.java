package com.aldavio.deployment.sync;

import com.aldavio.deployment.data.DeploymentResult;

/**
 * Implementations receive the whole deployment result. DefaultDeploymentInstaller compiles on
 * install and deletes precompiled classes on unInstall.
 */
public interface Installer {
	
	/**
	 * This method installs the classes in the given deployment result 
	 * 
	 * @param DeploymentResult
	 * @throws Exception
	 */
	public void install(DeploymentResult DeploymentResult) throws Exception ;

	/**
	 * This method unInstalls the classes in the given deployment result 
	 * 
	 * @param DeploymentResult
	 * @throws Exception
	 */
	public void unInstall(DeploymentResult DeploymentResult) throws Exception ;

}
