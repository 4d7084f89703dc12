package com.aldavio.deployment.sync;

import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.DeploymentIndex;
import com.aldavio.deployment.data.DeploymentResult;
import com.aldavio.deployment.data.SyncResultObject;
import com.aldavio.deployment.exception.InstallationFailureException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the interface for all the deployment
 * tasks.
 */
public interface IDeploymentManager {

	/**
	 * This method resolves the list of deployables into
	 * deployment results.
	 * 
	 * @param deployables
	 * @throws Exception
	 */
	public DeployResultObject deploy(List<Deployable> deployables) throws Exception;
	
	/**
	 * This method backs up the files from the client to the server
	 * 
	 * @param deployables
	 * @throws Exception
	 */
	public UploadResultObject upload(List<Deployable> deployables) throws Exception;
	
	/**
	 * This method installs the classes in the given deployment result 
	 * 
	 * @param deployable
	 * @param deploymentResult
	 * @throws InstallationFailureException
	 */
	public void install(Deployable deployable, DeploymentResult deploymentResult) throws InstallationFailureException;
	
	/**
	 * This method unInstalls the classes in the given deployment result 
	 * 
	 * @param deployable
	 * @param deploymentResult
	 * @throws InstallationFailureException
	 */
	public void unInstall(Deployable deployable, DeploymentResult deploymentResult) throws InstallationFailureException;
	
	/**
	 * This method synchronizes the given deployables
	 * 
	 * @param deployables
	 * @throws Exception
	 */
	public SyncResultObject sync(List<Deployable> deployables) throws Exception;
	
	/**
	 * Results are keyed by deployable name. The constructor replaces the field initializers, so a
	 * null argument leaves the map null and its getter throws. Getters return read-only views, so
	 * later changes to the caller's maps still show through.
	 */
	public class DeployResultObject {
		Map<String, DeploymentResult> deployableResultMap = new LinkedHashMap<String, DeploymentResult>();
		Map<String, Exception> deployableException = new LinkedHashMap<String, Exception>();

		public DeployResultObject(Map<String, DeploymentResult> deployableResultMap, Map<String, Exception> deployableException) {
			this.deployableResultMap = deployableResultMap;
			this.deployableException = deployableException;
		}
		
		public Map<String, DeploymentResult> getDeployableResultMap() {
			return Collections.unmodifiableMap(deployableResultMap);
		}
		
		public Map<String, Exception> getDeployableException() {
			return Collections.unmodifiableMap(deployableException);
		}
	}

	/**
	 * Same rules as DeployResultObject: constructor maps replace the defaults, and getters give
	 * read-only views of the caller's maps.
	 */
	public class UploadResultObject {
		Map<String, List<DeploymentIndex>> deployableUploadIndexMap = new LinkedHashMap<String, List<DeploymentIndex>>();
		Map<String, Exception> deployableException = new LinkedHashMap<String, Exception>();

		public UploadResultObject(Map<String, List<DeploymentIndex>> deployableUploadIndexMap, Map<String, Exception> deployableException) {
			this.deployableUploadIndexMap = deployableUploadIndexMap;
			this.deployableException = deployableException;
		}
		
		public Map<String, List<DeploymentIndex>> getDeployableUploadIndexMap() {
			return Collections.unmodifiableMap(deployableUploadIndexMap);
		}
		
		public Map<String, Exception> getDeployableException() {
			return Collections.unmodifiableMap(deployableException);
		}
	}
	
}
