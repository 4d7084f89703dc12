/*
 * Keeps client copies of file-based deployables in step with a server through a remote sync
 * service and a file-system service. start sets up the proxies and the deployables, runs one
 * deploy pass, and then registers a shutdown listener that uploads local changes when the client
 * exits. A deploy pass asks the server what differs from the client index, downloads and extracts
 * a zip, updates the index and installs. An upload pass zips files that differ locally, sends them
 * to a server temp location and records the index the server returns. sync runs upload and then
 * deploy, and every pass reads the shared client index manager first and saves it at the end.
 */
package com.aldavio.deployment.sync;

import com.indigo.neuron.client.ShutdownManager;
import com.indigo.utils.Log;
import com.indigo.utils.ShutdownListener;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.DeploymentIndex;
import com.aldavio.deployment.data.DeploymentResult;
import com.aldavio.deployment.data.SyncResultObject;
import com.aldavio.deployment.exception.InstallationFailureException;
import com.aldavio.deployment.utils.DeploymentPreferences;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.deployment.utils.FileUtils;
import com.aldavio.deployment.utils.Zipper;
import com.aldavio.library.filesystem.FileSystemServiceProxy;
import com.aldavio.library.filesystem.IFileSystemService;
import com.aldavio.library.filesystem.io.FileDownloader;
import com.aldavio.library.filesystem.io.FileUploader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * A singleton whose deploy, upload and sync methods are synchronized on the one instance, so
 * passes over the shared index never run at the same time. The static start and stop methods lock
 * the class instead.
 */
public class ClientSideDeploymentManager extends AbstractDeploymentManager {

	private static final String CLASS_NAME = ClientSideDeploymentManager.class.getName();

	/**
	 * Changed only by start, which sets it after a successful first pass, and by stop, which
	 * clears it.
	 */
	private static boolean started = false;

	/**
	 * Created lazily by getInstance and then reused by start and stop.
	 */
	private static ClientSideDeploymentManager instance = null;

	/**
	 * Null until initialize runs from start, and used by download and uploadZip for the remote
	 * calls.
	 */
	private IDeploymentSyncService deploymentSyncServiceProxy;

	/**
	 * Also set in initialize. download uses it to stream and delete the server zip, and upload
	 * uses it for the temp upload.
	 */
	private IFileSystemService fileSystemServiceProxy;

	/**
	 * Built once per instance, so addShutDownHook and removeShutDownHook pass the same listener
	 * reference.
	 */
	private final ShutdownListener shutDownListener = createShutDownListener();

	/**
	 * Assigned again in initialize. Every pass calls readIndex on it first, and only deploy and
	 * upload call saveIndex.
	 */
	private ClientSideIndexManager clientSideIndexManager = ClientSideIndexManager.getInstance();

	/**
	 * Read once, when the singleton is constructed, with a default of false. performInstallation
	 * checks it before taking backups.
	 */
	Boolean supportbackUp = PropertyFile.getInstance().getBoolean("SUPPORT_BACKUP_OF_DEPLOYABLES", false);

	/**
	 * Synchronized on the class, so two concurrent first calls still create only one instance.
	 */
	public static synchronized ClientSideDeploymentManager getInstance() {
		if (instance == null) {
			instance = new ClientSideDeploymentManager();
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private ClientSideDeploymentManager() {
	}

	/**
	 * Returns without doing anything when deployment management is unsupported, and it can be
	 * called more than once. It downloads the server's changes once (deploy) before the shutdown
	 * upload is registered. started is set only after these succeed, so after a failure a later
	 * call retries.
	 */
	public static synchronized void start() throws Exception {
		final String METHOD_NAME = "start";
		if (!DeploymentPreferences.isDeploymentManagerSupported()) {
			Log.warning(CLASS_NAME, METHOD_NAME,
					"Deployment Management is not Supported.Sync'ing is not initialized between client and server ");
			return;
		}
		if (started == true) {
			Log.info(CLASS_NAME, "start", "ClientSideDeploymentManager already started");
			return;
		}
		Log.info(CLASS_NAME, METHOD_NAME, "Starting ClientSideDeploymentManager");
		instance = getInstance();
		// initialize must run first, because deploy's download uses the proxies it assigns.
		instance.initialize();
		instance.deploy();
		instance.addShutDownHook();
		started = true;
		Log.info(CLASS_NAME, METHOD_NAME, "ClientSideDeploymentManager started successfully");
	}

	/**
	 * Precondition: instance must already exist, because it is dereferenced without a check.
	 * started is cleared even though stop does not test it first.
	 */
	public static synchronized void stop() throws Exception {
		Log.info(CLASS_NAME, "stop", "Stopping CLient side deploymnet");
		instance.removeShutDownHook();
		instance.removeDeployables();
		started = false;
	}

	/**
	 * Runs a deploy pass over the manager's full deployable list.
	 */
	public synchronized DeployResultObject deploy() throws Exception {
		return deploy(getDeployables());
	}

	@Override
	public synchronized DeployResultObject deploy(List<Deployable> deployables) throws Exception {
		final String METHOD_NAME = "deploy";
		DeploymentResult deploymentResult = null;

		List<DeploymentIndex> serverIndex = null;

		Map<String, DeploymentResult> deployableNameToResultMap = new HashMap<String, DeploymentResult>();
		Map<String, Exception> deployableNameToExceptionMap = new HashMap<String, Exception>();

		Log.info(CLASS_NAME, "deploy", "Starting Deployment .....");
		// The index must be read before performTaskForJVMCrash runs, because that method checks
		// the clean-shutdown status and the index contents. Its upload call re-enters this
		// instance's lock and saves the index itself.
		clientSideIndexManager.readIndex();
		// upload pending local changes if the previous shutdown was not clean

		performTaskForJVMCrash();

		for (Deployable deployable : deployables) {
			long startTime = System.currentTimeMillis();
			try {
				// Passing false checks the download flag rather than the upload flag.
				validateDeployable(deployable, false);
			} catch (Exception e) {
				Log.warning(CLASS_NAME, "deploy",
						"Ignoring Deployable for download, Reason : " + e.getMessage());
				continue;
			}
			Set<DeploymentIndex> clientIndexSet = clientSideIndexManager.getDeploymentIndex(deployable);

			Log.debug(CLASS_NAME, "deploy", "Deployment Index for deployable : " + deployable + " | Count : "
					+ clientIndexSet.size());

			try {
				// The client entries are copied into a list that the server compares against its
				// own state.
				deploymentResult = download(deployable, Arrays.asList(clientIndexSet
						.toArray(new DeploymentIndex[clientIndexSet.size()])));

				// A null result means the server reported nothing to download, so nothing is
				// installed and no map entry is made.
				if (deploymentResult == null) {
					continue;
				}
				serverIndex = deploymentResult.getDeploymentIndex();

				// An empty server index means the deployable already matches the server, so
				// extraction and install are skipped.
				if (serverIndex.isEmpty()) {
					Log.info(CLASS_NAME, "deploy", "Deployable " + deployable.getName()
							+ " is already in sync");
					continue;
				}

				// Installation happens only after download has fetched the zip and run unInstall.
				performInstallation(deployable, deploymentResult, serverIndex);

				// An entry is added only after installation succeeds. sync reads this map to count
				// downloaded and deleted files.
				deployableNameToResultMap.put(deployable.getName(), deploymentResult);
				Log.info(CLASS_NAME, "deploy", "Successfully deployed deployable "
						+ deployable.getName());
			} catch (Exception e) {
				String message = "Error in download for deployable " + deployable.getName()
						+ ", Reason : " + e.getMessage();
				Log.error(CLASS_NAME, "deploy", message, e);
				// The exception is kept under the deployable's name, and the timing log below
				// still runs.
				deployableNameToExceptionMap.put(deployable.getName(), e);
			}
			long endTime = System.currentTimeMillis();

			Log.notice(CLASS_NAME, "deploy",
					"Total time taken to deploy (download and install) deployable "
							+ deployable.getName() + " = " + (endTime - startTime) + "ms");
		}
		try {
			// The index is saved once, after all deployables. If saveIndex throws, the exception
			// propagates and no result object is returned.
			clientSideIndexManager.saveIndex(DeploymentPreferences.getIndexFilePath());
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs even when the save fails, so the temp directory where download put the zips is
			// always cleaned up.
			FileSystemUtil.cleanupTmp(userId);
		}

		return new DeployResultObject(deployableNameToResultMap, deployableNameToExceptionMap);
	}

	/**
	 * Uploads the manager's full deployable list, with onDemandSync set to false.
	 */
	public synchronized UploadResultObject upload() throws Exception {
		return upload(getDeployables());
	}

	@Override
	public synchronized UploadResultObject upload(List<Deployable> deployables) throws Exception {
		return upload(deployables, false);
	}

	/**
	 * Returns the server's index entries per deployable and the exceptions per deployable. A
	 * failure in one deployable does not stop the others.
	 */
	public synchronized UploadResultObject upload(List<Deployable> deployables, boolean onDemandSync)
			throws Exception {
		final String METHOD = "upload";
		Log.info(CLASS_NAME, METHOD, "Attempting to start deployment upload ....");
		Map<String, List<DeploymentIndex>> deployableNameToIndexMap = new HashMap<String, List<DeploymentIndex>>();
		Map<String, Exception> deployableNameToExceptionMap = new HashMap<String, Exception>();
		// Only sync passes true, so the shutdown-committed status is cleared only for on-demand
		// syncs.
		if (onDemandSync) {
			clientSideIndexManager.setShutDownCommittedStatus(false);
		}
		clientSideIndexManager.readIndex();

		for (Deployable deployable : deployables) {
			long startTime = System.currentTimeMillis();
			try {
				// Passing true checks the deployable's upload flag.
				validateDeployable(deployable, true);
			} catch (Exception e) {
				Log.warning(CLASS_NAME, METHOD, "Ignoring Deployable for download, Reason : "
						+ e.getMessage());
				continue;
			}
			Set<DeploymentIndex> clientIndexSet = clientSideIndexManager.getDeploymentIndex(deployable);

			Log.debug(CLASS_NAME, METHOD, "Deployment Index for deployable : " + deployable
					+ " | Count : " + clientIndexSet.size());

			try {
				// Returns only the entries that need to be sent. An empty list means nothing
				// changed locally.
				List<DeploymentIndex> uploadIndexes = clientSideIndexManager.getIndexDiffResult(
						deployable, Arrays.asList(clientIndexSet.toArray(new DeploymentIndex[clientIndexSet.size()])),
						userId);

				if (uploadIndexes.isEmpty()) {
					Log.info(CLASS_NAME, METHOD, "Deployable " + deployable.getName()
							+ " is in Sync . No upload required");
					continue;
				}

				// The zip holds only the changed entries, not the whole deployable.
				String clientZipFilePath = FileUtils.createSelectiveZipFile(userId, uploadIndexes,
						deployable);

				// now upload to the temp folder 
				FileUploader fileUploader = FileUploader.getInstance(fileSystemServiceProxy);
				// The returned server path is handed to the sync service together with the same
				// entries, so the server knows which files the zip covers.
				String serverZipFilePath = fileUploader.uploadToTemp(new File(clientZipFilePath));

				// get back the index after upload
				List<DeploymentIndex> serverIndexList = null;

				// The server replies with its updated entries. sync later splits them into
				// uploaded and deleted files by isFileExists.
				serverIndexList = uploadZip(deployable, new DeploymentResult(serverZipFilePath,
						uploadIndexes));

				deployableNameToIndexMap.put(deployable.getName(), serverIndexList);
				// update in client index manager
				clientSideIndexManager.updateIndexes(serverIndexList, true);

			} catch (Exception e) {
				Log.error(CLASS_NAME, METHOD, e.getMessage(), e);
				deployableNameToExceptionMap.put(deployable.getName(), e);
			}

			long endTime = System.currentTimeMillis();

			Log.notice(CLASS_NAME, "upload",
					"Total time taken to upload deployable " + deployable.getName() + " = "
							+ (endTime - startTime) + "ms");
		}
		try {
			// Saved with the extra true argument, unlike the save in deploy.
			clientSideIndexManager.saveIndex(DeploymentPreferences.getIndexFilePath(), true);
		} catch (Exception e) {
			throw e;
		}
		return new UploadResultObject(deployableNameToIndexMap, deployableNameToExceptionMap);
	}

	// Check and Set the target Exception
	private List<DeploymentIndex> uploadZip(Deployable deployable, DeploymentResult deploymentResult)
			throws Exception {
		List<DeploymentIndex> serverIndexList = null;
		try {
			serverIndexList = (List) deploymentSyncServiceProxy.upload(deployable, deploymentResult, userId);
		} catch (Throwable t) {

			// When the remote call wraps a server-side exception in an InvocationTargetException,
			// that target exception is unwrapped and rethrown inside a plain Exception. Any other
			// Throwable is wrapped as is.
			if (t.getCause() instanceof InvocationTargetException) {
				InvocationTargetException ite = (InvocationTargetException) t.getCause();
				Log.error(CLASS_NAME, "uploadZip,", ite.getTargetException().getMessage());
				throw new Exception(ite.getTargetException());
			} else {
				throw new Exception(t);
			}
		}
		return serverIndexList;
	}

	/**
	 * Upload runs before deploy, so local changes reach the server before the download pass
	 * compares indexes. For example, an upload returning three entries, one with isFileExists
	 * false, adds two to the uploaded list and one to the deleted list. The deploy pass sorts its
	 * entries the same way into downloaded and deleted.
	 */
	@Override
	public synchronized SyncResultObject sync(List<Deployable> deployables) throws Exception {

		Log.info(CLASS_NAME, "sync", "Started On Demand Syncing for the Deployables ....");
		List<DeploymentIndex> deletedFilesList = new ArrayList<DeploymentIndex>();
		List<DeploymentIndex> uploadFileList = new ArrayList<DeploymentIndex>();
		List<DeploymentIndex> downloadFileList = new ArrayList<DeploymentIndex>();
		try {
			Map<String, List<DeploymentIndex>> deployableNameToIndexMap = upload(deployables, true)
					.getDeployableUploadIndexMap();

			for (Deployable deployable : deployables) {
				// This guards against a null map. A deployable with no entry, because it failed or
				// needed no upload, contributes nothing.
				if (deployableNameToIndexMap != null) {
					List<DeploymentIndex> uploadIndex = deployableNameToIndexMap.get(deployable
							.getName());
					if (!CollectionUtils.isEmpty(uploadIndex)) {
						for (Iterator<DeploymentIndex> indexIterator = uploadIndex.iterator(); indexIterator
								.hasNext();) {
							DeploymentIndex index = indexIterator.next();
							if (!index.isFileExists()) {
								deletedFilesList.add(index);
								continue;
							}
							uploadFileList.add(index);
						}
					}
				}
			}
			Log.info(CLASS_NAME, "sync", CollectionUtils.isEmpty(uploadFileList) ? "No files got Uploaded"
					: "Number of files uploaded : " + uploadFileList.size());
			// Only deployables that were actually installed have a result here. The exception maps
			// of both passes are not read by sync.
			Map<String, DeploymentResult> deployableNameToResultMap = deploy(deployables)
					.getDeployableResultMap();
			for (Deployable deployable : deployables) {
				DeploymentResult deploymentResult = deployableNameToResultMap.get(deployable.getName());
				if (deploymentResult != null) {
					List<DeploymentIndex> downloadIndex = deploymentResult.getDeploymentIndex();
					if (!CollectionUtils.isEmpty(downloadIndex)) {
						for (Iterator<DeploymentIndex> indexIterator = downloadIndex.iterator(); indexIterator
								.hasNext();) {
							DeploymentIndex index = indexIterator.next();
							if (!index.isFileExists()) {
								deletedFilesList.add(index);
								continue;
							}
							downloadFileList.add(index);
						}
					}
				}
			}
			Log.info(CLASS_NAME, "sync", CollectionUtils.isEmpty(downloadFileList) ? "No files got downloaded"
					: "Number of files downloaded : " + downloadFileList.size());
			Log.info(CLASS_NAME, "sync", "On Demand Syncing done Sucessfully....");
		} catch (Exception e) {
			Log.error(CLASS_NAME, "sync",
					" Error in Syncing the deployables, Reason:" + e.getMessage(), e);
			// Only exceptions thrown by upload or deploy as a whole reach this point.
			// Per-deployable errors stay inside those passes.
			throw e;
		}
		return new SyncResultObject(uploadFileList, downloadFileList, deletedFilesList);
	}

	/**
	 * Sets the remote proxies, fetches the index manager again and loads the deployable list.
	 */
	private void initialize() throws Exception {
		Log.info(CLASS_NAME, "initialize", "Initializing ClientSideDeploymentManager");
		deploymentSyncServiceProxy = DeploymentSyncServiceProxy.getDeploymentSyncService();
		fileSystemServiceProxy = FileSystemServiceProxy.getFileSystemService();
		clientSideIndexManager = ClientSideIndexManager.getInstance();
		loadDeployables();
	}

	/**
	 * 
	 * This method will take a list of client side index, pass it to server . Server will give you a server index and a
	 * zip file corresponding to the indexes returned.
	 * 
	 * 
	 * @param deployable
	 * @param clientSideIndexes
	 * @return server result with the local zip file path, or null if there is nothing to download
	 * @throws Exception
	 */
	private DeploymentResult download(Deployable deployable, List<DeploymentIndex> clientSideIndexes)
			throws Exception {
		final String METHOD_NAME = "download";
		Log.info(CLASS_NAME, METHOD_NAME, "download started for the deployable "
				+ deployable.getName());
		DeploymentResult result = null;
		try {
			// The server compares the client entries and returns a zip path and an index, or null
			// when there is nothing to send.
			result = deploymentSyncServiceProxy.download(deployable, clientSideIndexes, userId);
			if (result == null) {
				Log.info(CLASS_NAME, METHOD_NAME, "nothing to download for the deployable "
						+ deployable.getName());
				return null;
			}
			String serverZipFilePath = result.getZipFilePath();
			FileDownloader fileDownloader = FileDownloader.getInstance(fileSystemServiceProxy);
			// The temp directory is created if it is missing, because streamFileRMIIO writes the
			// local zip into it.
			String tmpDirPath = FileSystemUtil.getTempDir(userId);

			File targetFolder = new File(tmpDirPath);
			if (!targetFolder.exists()) {
				targetFolder.mkdirs();
			}

			// The zip is streamed to local disk before the server copy is deleted just below.
			String localZipFilePath = fileDownloader.streamFileRMIIO(serverZipFilePath, tmpDirPath);

			//cleaning up the file in server
			fileSystemServiceProxy.delete(serverZipFilePath);

			// Replaces the server path with the local one, so performFileExtraction opens the
			// downloaded file.
			result.setZipFilePath(localZipFilePath);

			// unInstall runs before any local deletions and before extraction in
			// performInstallation.
			unInstall(deployable, result);
			for (Iterator<DeploymentIndex> serverIndexIter = result.getDeploymentIndex().iterator(); serverIndexIter
					.hasNext();) {
				DeploymentIndex deploymentIndex = serverIndexIter.next();
				// A file is deleted only when the server marks it absent and the preference allows
				// deletion. If either check is false, the local file stays.
				if (!deploymentIndex.isFileExists() && DeploymentPreferences.shouldDeleteFilesOnDownLoad()) {
					Log.info(CLASS_NAME, METHOD_NAME,
							"Attempting to Delete the File from Client, Reason : File not present on the Server : "
									+ deploymentIndex.getFilePath());
					try {
						// A failed delete is only logged, and the loop moves on to the next entry.
						boolean isFileDeleted = new File(deploymentIndex.getAbsolutePath(userId)).delete();
						if (isFileDeleted) {
							Log.debug(CLASS_NAME, METHOD_NAME,
									"Deleted " + deploymentIndex.getFilePath() + " successfully");
						} else {
							Log.debug(CLASS_NAME, METHOD_NAME,
									"Deletion Failed for the file," + deploymentIndex.getFilePath()
											+ "Reason : Possible File Permissioning issue");
						}
					} catch (SecurityException e) {
						Log.error(
								CLASS_NAME,
								METHOD_NAME,
								"Failed to delete the file " + deploymentIndex.getFilePath()
										+ e.getMessage());
					}
				}
			}
		} catch (Throwable t) {
			// Any Throwable, including a delete or stream failure, becomes an Exception. A remote
			// target exception is unwrapped, and anything else gets the deployable name in its
			// message.
			if (t.getCause() instanceof InvocationTargetException) {
				InvocationTargetException ite = (InvocationTargetException) t.getCause();
				Log.error(CLASS_NAME, "download", ite.getTargetException().getMessage(), t);
				throw new Exception(ite.getTargetException());
			} else {
				String message = "Failed Downloading " + deployable.getName() + ", Reason : "
						+ t.getMessage();
				Log.error(CLASS_NAME, "download", message, t);
				throw new Exception(message, t);
			}
		}
		return result;
	}

	/**
	 * Extracts the downloaded zip into the user's workspace directory. The IOException is rethrown
	 * with the deployable name in its message, and the original is logged here.
	 */
	private void performFileExtraction(Deployable deployable, DeploymentResult deploymentResult) throws IOException {
		final String METHOD_NAME = "performFileExtraction";
		try {
			String srcFilePath = deploymentResult.getZipFilePath();
			File extractFolder = new File(FileSystemUtil.getWorkSpaceDir(userId));
			Zipper zipper = new Zipper(new File(srcFilePath));
			zipper.extractZip(extractFolder);
			Log.debug(CLASS_NAME, METHOD_NAME, "Succesfully extracted deployable : "
					+ deployable.getName() + " to the folder" + extractFolder.getParentFile());
		} catch (IOException e) {
			String message = "error in extracting the zip file for deployable " + deployable.getName()
					+ ", Reason : " + e.getMessage();
			Log.error(CLASS_NAME, METHOD_NAME, message, e);
			throw new IOException(message);
		}
	}

	/**
	 * If the previous shutdown was not clean and client side indexes exist, the deployables may be out of sync, so
	 * the local changes are uploaded to the server. Should be called before the download.
	 */
	private void performTaskForJVMCrash() {
		// Acts only when the last shutdown was not clean and index entries exist. An upload
		// failure is logged and swallowed, so the deploy pass still goes on.
		if (!clientSideIndexManager.isShutDownClean()
				&& CollectionUtils.isNotEmpty(clientSideIndexManager.getDeploymentIndex())) {
			Log.info(
					CLASS_NAME,
					"performTaskOnJVMCrash",
					"Previous Shut down is hard shutdwon.Deployables are not in sync.Hence, continue to upload the files");
			try {
				upload();
			} catch (Exception e) {
				Log.logException(5, e);
			}
		}
	}

	/**
	 * Rejects deployables that are not file based, then checks the upload or download flag that
	 * matches the direction of the pass.
	 */
	private void validateDeployable(Deployable deployable, boolean isUpload) throws Exception {
		if (!deployable.isFileBasedDeployable()) {
			throw new Exception("Deployable " + deployable.getName()
					+ " is not file based deployable");
		}
		if (isUpload) {
			if (!deployable.isUpload()) {
				throw new Exception("Deployable : " + deployable.getName()
						+ " is not configured for upload");
			}
		} else {
			if (!deployable.isDownload()) {
				throw new Exception("Deployable : " + deployable.getName()
						+ " is not configured for download");
			}
		}
	}

	/**
	 * Take back up of workspace objects if SUPPORT_BACKUP_OF_DEPLOYABLES flag is set to true. This flag defaults to
	 * false.
	 * 
	 * @param serverIndex
	 */
	private void backupWorkspaceObjects(List<DeploymentIndex> serverIndex) throws Exception {
		/*
		 * Renaming the affected files to their backup names before the extraction.
		 */
		Set<File> files = clientSideIndexManager.getFilesToBeBackedUp(serverIndex);
		// Files missing from disk are skipped with a log message, so backup never fails on them.
		for (File file : files) {
			if (!file.exists()) {
				Log.info(CLASS_NAME, "backupWorkspaceObjects", "Failed to rename the  : "
						+ file.getName()
						+ " , Reason : either it has been removed or it's write protected");
				continue;
			}
			String backUpFileName = getBackUpFileName(file);
			File backupFile = new File(backUpFileName);
			// An old backup is deleted first so that renameTo has a free target. If that delete
			// fails, the rename below is skipped.
			if (backupFile.exists()) {
				backupFile.delete();
			}
			if (!backupFile.exists()) {
				// The rename result is only logged, and a false result does not stop the
				// extraction.
				boolean bool = file.renameTo(backupFile);
				Log.info(CLASS_NAME, "backupWorkspaceObjects", "File : " + file.getName()
						+ "is renamed to " + backUpFileName + " -> Status : " + bool);
			}
		}
	}

	/**
	 * 
	 * First takes back up of workspace objects if SUPPORT_BACKUP_OF_DEPLOYABLES flag is set to true.
	 * Extracts the Zip , Updates client side index manager's Index and calls Install.
	 */
	private void performInstallation(Deployable deployable, DeploymentResult deploymentResult,
			List<DeploymentIndex> serverIndexList) throws Exception {
		// Backup must come before extraction, because extraction writes into the same workspace
		// files. The index is updated before install, so an install failure still leaves the
		// updated entries in memory for deploy's later save.
		try {
			if (supportbackUp)  {
				Log.info(CLASS_NAME, "performInstallation",
						" Property SUPPORT_BACKUP_OF_DEPLOYABLES is set to true. Hence,trying to take the back up of files");
				backupWorkspaceObjects(serverIndexList);
			}
			performFileExtraction(deployable, deploymentResult);
			clientSideIndexManager.updateIndexes(serverIndexList, false);
			install(deployable, deploymentResult);
		} catch (InstallationFailureException e) {
			throw new InstallationFailureException("Error in installing the deployable"
					+ deployable.getName() + " , Reason : " + e.getMessage());
		} catch (IOException e) {
			throw new IOException("Error in extracting the deployable" + deployable.getName()
					+ " , Reason : " + e.getMessage());
		}
	}

	/**
	 * confirmShutdown always returns true, so this listener never blocks shutdown. onShutdown
	 * uploads every deployable and swallows any error so shutdown can continue.
	 */
	private ShutdownListener createShutDownListener() {
		return new ShutdownListener() {

			public boolean confirmShutdown() {
				return true;
			}

			public void onShutdown() {
				Log.info(CLASS_NAME, "onShutdown", "Starting Deployment Upload ");
				try {
					ClientSideDeploymentManager.this.upload(getDeployables());
				} catch (Exception e) {
					Log.error(CLASS_NAME, "onShutdown", "Error in upload " + e.getMessage(), e);
					// swallow the exception
				}
			}
		};
	}

	private void addShutDownHook() {
		Log.info(CLASS_NAME, "addShutDownHook", " Registered ShutDownListener to deploymentSyncService");
		// Called from start only after the first deploy pass has finished.
		ShutdownManager.getInstance().registerShutdownListener(shutDownListener);
	}

	private void removeShutDownHook() {
		Log.info(CLASS_NAME, "removeShutDownHook", "Unregistered ShutdownListener from DeploymentSyncService");
		// Unregisters the same listener object that addShutDownHook registered.
		ShutdownManager.getInstance().unregisterShutdownListener(shutDownListener);
	}

}
