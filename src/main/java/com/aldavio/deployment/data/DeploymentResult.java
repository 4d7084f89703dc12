package com.aldavio.deployment.data;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Object Sent as ResultSet Object after deployment Sync Call Consist of Zip Path to be downloaded and Array of DeploymentIndex to be deployed
 * in respective path.
 */

public class DeploymentResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private String zipFilePath;
	private final List<DeploymentIndex> deploymentIndex;

	/**
	 * The list is stored without copying. It must be non-null because toString calls size() on it.
	 */
	public DeploymentResult(String zipFilePath, List<DeploymentIndex> deploymentIndex) {
		this.zipFilePath = zipFilePath;
		this.deploymentIndex = deploymentIndex;
	}

	public String getZipFilePath() {
		return zipFilePath;
	}

	public void setZipFilePath(String zipFilePath) {
		this.zipFilePath = zipFilePath;
	}

	public List<DeploymentIndex> getDeploymentIndex() {
		// Read-only view backed by the original list, so later changes to that list still show
		// through.
		return Collections.unmodifiableList(this.deploymentIndex);
	}

	@Override
	public String toString() {
		StringBuilder retValue = new StringBuilder();
		retValue.append("DeploymentResult [").append("zipFilePath = ").append(zipFilePath).append("|").append("Index Size = ").append(deploymentIndex.size())
		.append(" ]");
		return retValue.toString();
	}

}
