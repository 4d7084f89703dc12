package com.aldavio.deployment.sync;

import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.DeploymentIndex;
import com.aldavio.deployment.data.DeploymentResult;
import com.aldavio.library.util.OneToManyMap;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * This is the interface between the client and server side deployment services
 */
public interface IDeploymentSyncService {
	/**
	 * This method is used to request an update to an index file to the server 
	 * 
	 * @param deployable
	 * @param indexFileList
	 * @param userId
	 * @throws RemoteException
	 */
	public DeploymentResult download(Deployable deployable, List<DeploymentIndex> indexFileList, String userId) throws RemoteException;
	
	/**
	 * The method that is used to synchronize with all the indices on the server
	 * for the given deployables.
	 * 
	 * @param deployables
	 * @param index
	 * @param userId
	 * @throws RemoteException
	 */
	Map<Deployable, DeploymentResult> download(List<Deployable> deployables, OneToManyMap<String, DeploymentIndex> index, String userId) throws RemoteException;
	
	/**
	 * This method is used to backup the files or updating the server index
	 * 
	 * @param deployable
	 * @param DeploymentResult
	 * @param userId
	 * @throws RemoteException
	 */
	public Object upload(Deployable deployable, DeploymentResult DeploymentResult, String userId) throws RemoteException;
	
}
