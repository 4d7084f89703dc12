/*
 * Keeps the server's root directory and a user's deployment directories in step, one direction per
 * call: deploy pulls differing files from each deployable's deployment directory into the root
 * directory, and upload pushes differing root files into the user's workspace directory. Both read
 * the index through the shared ServerSideIndexManager, pass each deployable through
 * validateDeployable, ask the index manager for the differing entries, zip those files into a temp
 * directory, extract them on the other side, then update and save the index and clear temp files.
 * start loads the deployables, deploys them, and registers a shutdown hook that uploads and then
 * stops. A failure for one deployable is recorded and the loop goes on; only a failure saving the
 * index is thrown to the caller.
 */
package com.aldavio.deployment.sync;

import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.DeploymentIndex;
import com.aldavio.deployment.data.DeploymentResult;
import com.aldavio.deployment.data.SyncResultObject;
import com.aldavio.deployment.exception.InstallationFailureException;
import com.aldavio.deployment.utils.DeploymentPreferences;
import com.aldavio.deployment.utils.DeploymentUtils;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.deployment.utils.FileUtils;
import com.aldavio.deployment.utils.Zipper;
import com.aldavio.library.event.ErrorObject;
import com.aldavio.library.util.ExceptionCollection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * The class <code>ServerSideDeploymentManager</code> is an implementation of
 * {@link IDeploymentManager} which manages the synchronization of the server's
 * root workspace and the deployment root workspace. The synchronization is
 * unilateral, that is files are either only uploaded ({@link #upload(List)})
 * or only downloaded ({@link #deploy(List)}). On-demand sync is not supported.
 */
public class ServerSideDeploymentManager extends AbstractDeploymentManager
{
	/**
	 * Tag passed as the first argument of every Log call in this class.
	 */
	private String CLASS_NAME = ServerSideDeploymentManager.class.getName();
	/**
	 * Single index manager used by every method; readIndex fills its state, later calls query and
	 * update it, and saveIndex writes it out.
	 */
	private ServerSideIndexManager serverSideIndexManager = ServerSideIndexManager.getInstance();

	

	/**
	 * Created lazily by getInstance; the constructor is private, so start can use this field and
	 * this interchangeably.
	 */
	private static ServerSideDeploymentManager instance;
	/**
	 * Guards start against running twice; stopSync resets it so start can run again.
	 */
	private boolean alreadyRun = false;
	/**
	 * Read once when the instance is built, defaulting to false; when true, performInstallation
	 * renames the old workspace files before extracting over them.
	 */
	Boolean supportbackUp = PropertyFile.getInstance().getBoolean("SUPPORT_BACKUP_OF_DEPLOYABLES", false);

	/**
	 * Synchronized so that concurrent first calls cannot build two instances.
	 */
	public static synchronized ServerSideDeploymentManager getInstance()
	{
		if (instance == null)
			instance = new ServerSideDeploymentManager();

		return instance;

	}

	private ServerSideDeploymentManager()
	{

	}

	/**
	 * The start method loads all the deployables currently present in the
	 * system and then performs the deployment so that they are in sync with
	 * the deployment root directory. A JVM shutdown hook is registered which
	 * uploads all the deployables and stops the sync when the application
	 * shuts down.
	 * 
	 * 
	 * @throws Exception
	 *             Indicates any exception while loading the deployables,
	 *             deploying and/or uploading.
	 */
	public synchronized void start() throws Exception
	{

		final String METHOD_NAME = "start";
		Log.info(CLASS_NAME, METHOD_NAME, "Attempting to Start ServerSideDeploymentManager..");
		// Returns before loading anything, and alreadyRun stays false, so a later call checks the
		// preference again.
		if (!DeploymentPreferences.isDeploymentManagerSupported())
		{
			Log
					.warning(
							CLASS_NAME,
							METHOD_NAME,
							"Deployment Management is not Supported. Sync'ing is not initialized between server's workspace and DeploymentRoot server's workspace ");
			return;
		}

		if (alreadyRun)
		{
			Log.info(CLASS_NAME, METHOD_NAME, "ServerSideDeploymentManager already started");
			return;
		}

		// Loading has to come first, because deploy() works on whatever getDeployables returns.
		instance.loadDeployables();

		this.deploy();

		// upload the deployables when the JVM shuts down

		(Runtime.getRuntime()).addShutdownHook(new Thread()
		{
			// Runs when the JVM shuts down: it uploads every loaded deployable and then clears
			// them with stopSync. Exceptions are only logged, because nothing can receive them at
			// that point.
			public void run()
			{

				try
				{

					Log.info(CLASS_NAME, "onShutdown", "Starting Deployment Upload ");
					upload(getDeployables());
					stopSync();

				} catch (Exception e)
				{
					Log.error(CLASS_NAME, "onShutdown", "Error in upload " + e.getMessage(), e);
				}
			}
		});

		// Set only after deploy has finished and the hook is registered; if deploy throws, the
		// flag stays false and no hook is added.
		alreadyRun = true;
	}

	/**
	 * Removes the deployables that are loaded and marks the manager as
	 * stopped.
	 * 
	 * 
	 * @throws Exception
	 *             indicates the reason for exception
	 */
	public synchronized void stopSync() throws Exception
	{
		Log.info(CLASS_NAME, "stop", "Stopping ServerSideDeploymentManager");

		// Clears the loaded deployables, so a later upload() or deploy() without arguments has
		// nothing to work on until they are loaded again.
		instance.removeDeployables();

		alreadyRun = false;

	}

	/**
	 * 
	 * This method deploys the files from deployment root directory for the
	 * loaded deployables. The deployment root's files are zipped and extracted
	 * into the server's root directory.
	 * 
	 * 
	 * @return {@link DeployResultObject} which indicates the deployables whose
	 *         sync is completed along with the new indexes being created locally
	 *         and any exceptions that happened while deployment
	 * 
	 * @throws Exception
	 *             when saving the index fails
	 */
	public IDeploymentManager.DeployResultObject deploy() throws Exception
	{

		// Deploys every deployable currently loaded.
		return deploy(this.getDeployables());

	}

	@Override
	public IDeploymentManager.DeployResultObject deploy(List<Deployable> deployables) throws Exception
	{
		String METHOD_NAME = "deploy";

		// Reused on each loop pass; it holds the result of the current deployable's download.
		DeploymentResult deploymentResult = null;
		List<DeploymentIndex> serverIndexList = null;
		Map<String, DeploymentResult> deployableNameToResultMap = new HashMap<String, DeploymentResult>();
		Map<String, Exception> deployableNameToExceptionMap = new HashMap<String, Exception>();

		Log.info(CLASS_NAME, METHOD_NAME, "Starting Deployment on Server.....");

		// read index
		serverSideIndexManager.readIndex();

		// handle a previous JVM crash
		performTaskForJVMCrash();

		Iterator iterator = deployables.iterator();
		while (iterator.hasNext())
		{
			Deployable deployable = (Deployable) iterator.next();

			try
			{
				validateDeployable(deployable, false);
			} catch (Exception e)
			{
				Log.warning(CLASS_NAME, METHOD_NAME, "Ignoring Deployable for download, Reason : " + e.getMessage());
				continue;
			}

			// Index entries recorded for this deployable; they are copied into a list because
			// download takes a List.
			Set<DeploymentIndex> serverIndexSet = serverSideIndexManager.getDeploymentIndex(deployable);

			Log.debug(CLASS_NAME, METHOD_NAME, "Deployment Index for deployable : " + deployable + " | Count : " + serverIndexSet.size());

			try
			{
				// A null result means the deployable's deployment directory does not exist.
				deploymentResult = download(deployable, Arrays.asList(serverIndexSet.toArray(new DeploymentIndex[serverIndexSet.size()])));

				if (deploymentResult == null)
				{
					Log.info(CLASS_NAME, METHOD_NAME, "Nothing to sync for Deployable " + deployable.getName());
					continue;
				}

				serverIndexList = deploymentResult.getDeploymentIndex();

				// An empty entry list means the diff found nothing to copy, so nothing is
				// extracted or installed.
				if (CollectionUtils.isEmpty(serverIndexList))
				{
					Log.info(CLASS_NAME, METHOD_NAME, "Deployable " + deployable.getName() + " is already in sync");
					continue;
				}

				// Backs up, extracts, updates the index, deletes the files flagged as missing,
				// then installs. Any exception is stored under the deployable's name and the loop
				// moves on.
				performInstallation(deployable, deploymentResult, serverIndexList);

				deployableNameToResultMap.put(deployable.getName(), deploymentResult);

				Log.info(CLASS_NAME, METHOD_NAME, "Successfully deployed deployable " + deployable.getName());

			} catch (Exception e)
			{

				Log.error(CLASS_NAME, METHOD_NAME, e.getMessage(), e);
				deployableNameToExceptionMap.put(deployable.getName(), e);
			}

		}

		try
		{
			// The index is saved once, after all deployables, even when some of them failed. A
			// save failure is rethrown only after the finally block has cleared this user's temp
			// files.
			serverSideIndexManager.saveIndex(DeploymentPreferences.getIndexFilePath());
		} catch (Exception e)
		{
			throw e;
		} finally
		{
			FileSystemUtil.cleanupTmp(userId);
		}
		// Each map is keyed by deployable name; a deployable skipped by validation or found in
		// sync appears in neither map.
		return new DeployResultObject(deployableNameToResultMap, deployableNameToExceptionMap);
	}

	/**
	 * Uploads every deployable currently loaded.
	 */
	public IDeploymentManager.UploadResultObject upload() throws Exception
	{
		return upload(this.getDeployables());

	}

	@Override
	public IDeploymentManager.UploadResultObject upload(List<Deployable> deployables) throws Exception
	{

		final String METHOD = "upload";

		Log.info(CLASS_NAME, METHOD, "Attempting to start deployment upload ....");

		Map<String, List<DeploymentIndex>> deployableNameToIndexMap = new HashMap<String, List<DeploymentIndex>>();
		Map<String, Exception> deployableNameToExceptionMap = new HashMap<String, Exception>();

		// read the index file
		serverSideIndexManager.readIndex();

		Iterator<Deployable> iterator = deployables.iterator();
		while (iterator.hasNext())
		{
			Deployable deployable = (Deployable) iterator.next();

			try
			{
				// true selects the upload check, so only deployables configured for upload go on.
				validateDeployable(deployable, true);
			} catch (Exception e)
			{
				Log.warning(CLASS_NAME, METHOD, "Ignoring Deployable for download, Reason : " + e.getMessage());
				continue;
			}

			Set<DeploymentIndex> serverIndexSet = serverSideIndexManager.getDeploymentIndex(deployable);

			Log.debug(CLASS_NAME, METHOD, "Deployment Index for deployable : " + deployable + " | Count : " + serverIndexSet.size());

			try
			{
				// The upload path passes true to the index manager here and in
				// getFilesToBeExtracted, updateIndexes and saveIndex, where the deploy path omits
				// the flag or passes false.
				List<DeploymentIndex> uploadIndexes = serverSideIndexManager.getIndexDiffResult(deployable, Arrays.asList(serverIndexSet
						.toArray(new DeploymentIndex[serverIndexSet.size()])), userId, true);
				if (uploadIndexes.isEmpty())
				{

					Log.info(CLASS_NAME, METHOD, "Deployable " + deployable.getName() + " is in Sync . No upload required");
					continue;
				}

				// Zips the root-directory files named by the diff into the temp directory that
				// cleanupTmp clears afterwards.
				String serverZipFilePath = createSelectiveZipFile(userId, uploadIndexes, deployable);

				List<DeploymentIndex> serverIndexList = null;

				// Extracts into the workspace and returns the index entries of the extracted
				// files; those entries are then merged into the index.
				serverIndexList = uploadZip(deployable, new DeploymentResult(serverZipFilePath, uploadIndexes));
				deployableNameToIndexMap.put(deployable.getName(), serverIndexList);
				serverSideIndexManager.updateIndexes(serverIndexList, true);

			} catch (Exception e)
			{
				Log.error(CLASS_NAME, METHOD, e.getMessage(), e);
				deployableNameToExceptionMap.put(deployable.getName(), e);
			}

		}
		// Saves once for all deployables, then clears the temp directory in the finally block,
		// whether or not the save succeeded.
		try
		{
			// save the updated index
			serverSideIndexManager.saveIndex(DeploymentPreferences.getIndexFilePath(), true);
		} catch (Exception e)
		{
			throw e;
		} finally
		{
			cleanupTmp();
		}
		return new UploadResultObject(deployableNameToIndexMap, deployableNameToExceptionMap);
	}

	@Override
	public SyncResultObject sync(List<Deployable> deployables) throws Exception
	{

		// Every call throws; this manager only does one-way deploy and upload.
		throw new UnsupportedOperationException("On DemandSync not supported by ServerSideDeploymentManager");

	}

	/**
	 *
	 * This method creates the zip file to be downloaded for the specified
	 * deployable, using the difference between the deployment objects and the
	 * given indexes. If serverIndexInfo is null or empty then the whole
	 * deployment objects of the given deployable are downloaded. Returns null
	 * if the deployable's deployment directory does not exist.
	 * 
	 */
	private DeploymentResult download(Deployable deployable, List<DeploymentIndex> serverIndexInfo) throws Exception
	{

		final String METHOD_NAME = "download";

		Log.info(CLASS_NAME, METHOD_NAME, "Started downloading the deployable " + deployable.getName() + " for User " + userId);

		// Source directory of the deployable for the current userId; if it is missing, null is
		// returned and the caller skips the deployable.
		String deployableFolderPath = deployable.getDeploymentDirectory(userId);
		File deployableFolder = new File(deployableFolderPath);

		// if the source deployable does not exist then return null
		if (!deployableFolder.exists())
		{
			Log.info(CLASS_NAME, METHOD_NAME, "The source deployable for download does not exist " + deployableFolderPath);
			return null;
		}

		List<DeploymentIndex> resultIndexInfo = new ArrayList<DeploymentIndex>();
		String zipFilePath = null;

		try
		{
			// Covers both null and empty: the diff is then taken against an empty list, as if
			// nothing had been deployed before.
			if (CollectionUtils.isEmpty(serverIndexInfo))
			{

				Log.info(CLASS_NAME, METHOD_NAME,
						"Server index information is not availabe, Attempting to get/download all deployment root's server deployable objects");
				resultIndexInfo = serverSideIndexManager.getIndexDiffResult(deployable, new ArrayList<DeploymentIndex>(), userId);
				zipFilePath = FileUtils.createSelectiveZipFile(userId, resultIndexInfo, deployable);

			} else
			{

				resultIndexInfo = serverSideIndexManager.getIndexDiffResult(deployable, serverIndexInfo, userId);

				// Passes a copy, so the zip helper cannot change the list that is returned.
				zipFilePath = FileUtils.createSelectiveZipFile(userId, new ArrayList<DeploymentIndex>(resultIndexInfo), deployable);
			}
		} catch (Exception e)
		{

			// Only the message of the cause is carried into the new exception.
			throw new Exception("Error in download of the deployable " + deployable.getName() + ", Reason : " + e.getMessage());

		}

		// The entry list is copied again; the deploy loop reads it to decide whether anything
		// needs installing.
		return new DeploymentResult(zipFilePath, new ArrayList<DeploymentIndex>(resultIndexInfo));
	}

	/**
	 * This method extracts the zip file, from the temp directory, to the work
	 * space directory for the specified deployable and returns the indexes of
	 * the extracted files.
	 * 
	 * @param deployable
	 * @param deploymentResult
	 * @return List<DeploymentIndex>
	 *         </br>
	 * @throws Exception
	 */
	private List<DeploymentIndex> uploadZip(Deployable deployable, DeploymentResult deploymentResult) throws Exception
	{

		final String METHOD_NAME = "uploadZip";
		Log.info(CLASS_NAME, METHOD_NAME, "Started uploading to deployment Root directory for user " + userId);

		// here the index contains files indexed for upload
		String serverZipFilePath = deploymentResult.getZipFilePath();
		List<DeploymentIndex> serverIndex = deploymentResult.getDeploymentIndex();

		// Names of the zip entries to extract, chosen by the index manager from the upload
		// entries.
		Set<String> fileNames = serverSideIndexManager.getFilesToBeExtracted(serverIndex, userId, true);

		// Upload extracts into the user's workspace directory, whereas extractZip writes into the
		// root directory.
		String extractedToPath = FileSystemUtil.getWorkSpaceDir(userId);

		Zipper zipper = new Zipper(new File(serverZipFilePath));

		try
		{
			// Extracts only the named files; an IOException is logged and wrapped in a plain
			// Exception that keeps its message.
			zipper.extractSelectiveZip(new File(extractedToPath), fileNames);
		} catch (IOException e)
		{
			Log.error(CLASS_NAME, METHOD_NAME, e.getMessage(), e);
			throw new Exception("Failed extracting the zip file for deployabe " + deployable.getName() + ", Reason  " + e.getMessage());
		}

		// get the indexes for the extracting files from zip..


		List<DeploymentIndex> extractedIndexList = serverSideIndexManager.getIndexesForExtractedFiles(serverIndex, fileNames);

		Iterator iter = extractedIndexList.iterator();

		while (iter.hasNext())
		{
			
			DeploymentIndex deploymentIndex = (DeploymentIndex) iter.next();

			// An entry marked as not existing is deleted from the workspace only when deleting on
			// upload is enabled. Every other entry, including a missing one when deleting is
			// disabled, gets its server time set to the file's last-modified time.
			if ((!deploymentIndex.isFileExists()) && DeploymentPreferences.shouldDeleteFilesOnUpload())
			{
				Log.info(CLASS_NAME, METHOD_NAME, "Attempting to Delete the File from Server, Reason : File not present on the client : " + deploymentIndex.getFilePath());

				// A failed delete is not logged and does not stop the loop.
				if (new File(deploymentIndex.getAbsolutePath(userId)).delete())
				{
					Log.info(CLASS_NAME, METHOD_NAME, "Deleted " + deploymentIndex.getFilePath() + " successfully");
				}
			}

			else
				deploymentIndex.setSeverTime(deploymentIndex.getLastModifiedTime(userId));
		}

		// Entries for deleted files are returned too, so the index also records those deletions.
		return extractedIndexList;

	}

	/**
	 * Unlike uploadZip, extracts the whole zip, not a selection, into the server's root directory.
	 */
	private void extractZip(Deployable deployable, DeploymentResult deploymentResult) throws IOException
	{
		final String METHOD_NAME = "extractZip";
		try
		{

			String srcFilePath = deploymentResult.getZipFilePath();

			Log.debug(CLASS_NAME, METHOD_NAME, "SourceFilePath is " + srcFilePath);

			String extractedToPath = PropertyFile.getInstance().getRootDir();

			Zipper zipper = new Zipper(new File(srcFilePath));
			zipper.extractZip(new File(extractedToPath));

			Log.debug(CLASS_NAME, METHOD_NAME, "Succesfully extracted deployable : " + deployable.getName() + " to the folder" + extractedToPath);

		} catch (IOException e)
		{
			String message = "error in extracting the zip file for deployable " + deployable.getName() + ", Reason : " + e.getMessage();
			Log.error(CLASS_NAME, METHOD_NAME, message, e);
			// Rethrown as an IOException carrying the deployable's name, which performInstallation
			// wraps once more.
			throw new IOException(message);
		}

	}

	private String createSelectiveZipFile(String userID, List<DeploymentIndex> indexInfo, Deployable deployable) throws IOException
	{
		// The same temp path that cleanupTmp builds and clears.
		String tmpDirPath = PropertyFile.getInstance().getDataDir() + File.separator + "tmp" + File.separator + DeploymentPreferences.getTempDirName();

		File tmpDir = new File(tmpDirPath);
		if (!tmpDir.exists())
		{
			tmpDir.mkdirs();
		}

		// The zip name comes from the deployable, so every deployable in one run gets a file in
		// the same temp directory.
		String zipFilePath = tmpDirPath + File.separator + DeploymentUtils.getTmpZipFileName(deployable);
		Zipper zipper;
		File zipFile = new File(zipFilePath);

		try
		{
			// Creates an empty file when it is missing; deleteOnExit then removes it at JVM exit
			// if cleanupTmp has not already done so.
			if (!zipFile.exists())
			{
				zipFile.createNewFile();
			}
			zipFile.deleteOnExit();

			// The deployable's file-name filter is handed to the Zipper along with the target
			// file.
			zipper = new Zipper(zipFile, deployable.getFileNameFilter());

			Set<File> files = new HashSet<File>();
			String rootDir = PropertyFile.getInstance().getRootDir();
			// Each path is the root directory followed directly by the index file path with no
			// separator added, so one of them has to supply it. The set drops entries that name
			// the same path twice.
			for (DeploymentIndex index : indexInfo)
			{
				files.add(new File(rootDir + index.getFilePath()));
			}

			// The root directory is the base the collected files are zipped against.
			zipper.makeZip(new File(rootDir), files, 9);

			return zipFilePath;

		} catch (IOException ex)
		{
			throw new IOException("Error in creating the Deployable Zip: " + ex.getMessage());
		}

	}

	/**
	 * Appends each error object's getObject value to the message, each on a new line that begins
	 * with a space.
	 */
	private String getExcepionsString(String message, ExceptionCollection exceptions)
	{
		StringBuilder builder = new StringBuilder(message);

		Iterator<ErrorObject> iterator = exceptions.getExceptions().iterator();
		while (iterator.hasNext())
		{
			ErrorObject errorObject = (ErrorObject) iterator.next();
			builder.append("\n " + errorObject.getObject());
		}

		return builder.toString();

	}

	/**
	 * When the last shutdown was not clean and the index holds entries, runs a full upload before
	 * this deploy extracts anything. That upload reads, saves and clears temp files on its own,
	 * and its failure is only logged.
	 */
	private void performTaskForJVMCrash()
	{

		if (!serverSideIndexManager.isShutDownClean() && CollectionUtils.isNotEmpty(serverSideIndexManager.getDeploymentIndex()))
		{
			Log.info(CLASS_NAME, "performTaskOnJVMCrash",
					"Previous Shut down is hard shutdwon.Deployables are not in sync.Hence, continue to upload the files");

			try
			{
				upload();
			} catch (Exception e)
			{
				Log.logException(5, e);
			}
		}
	}

	/**
	 * Validates the provided deployable for operations (deploy or upload).
	 * 
	 * @param deployable
	 *            is the deployable to be validated
	 * @param isUpload
	 *            true if the deployable should be allowed for the upload
	 *            operation, false for the download operation
	 * @throws Exception
	 *             when the deployable does not support the said download or
	 *             upload operations.
	 */
	private void validateDeployable(Deployable deployable, boolean isUpload) throws Exception
	{

		// Checks run in this order: server-side support, file-based, then the download or upload
		// flag for the operation that was requested.
		if (!isServerSideSyncSupported(deployable))
		{
			throw new Exception("Deployable " + deployable.getName() + " is not supported for server side sync");
		}

		if (!deployable.isFileBasedDeployable())
		{
			throw new Exception("Deployable " + deployable.getName() + " is not file based deployable");
		}

		if (isUpload)
		{
			if (!deployable.isUpload())
				throw new Exception("Deployable : " + deployable.getName() + " is not configured for upload");
		} else
		{
			if (!deployable.isDownload())
				throw new Exception("Deployable : " + deployable.getName() + " is not configured for download");

		}

		return;

	}

	/**
	 * check whether deployable supports server side sync
	 * 
	 * @param deployable
	 * @return
	 */
	private boolean isServerSideSyncSupported(Deployable deployable)
	{

		// A null deployable counts as unsupported.
		if (deployable == null)
			return false;

		return deployable.isSupportedOnServer();
	}

	/**
	 * Renames each file chosen by the index manager to its backup name; files that no longer exist
	 * are skipped.
	 */
	private void backupWorkspaceObjects(List<DeploymentIndex> serverIndex) throws Exception
	{

		Set<File> files = serverSideIndexManager.getFilesToBeBackedUp(serverIndex);

		Iterator fileItr = files.iterator();
		while (fileItr.hasNext())
		{
			File file = (File) fileItr.next();

			if (!file.exists())
			{
				Log.info(CLASS_NAME, "backupWorkspaceObjects", "Failed to rename the  : " + file.getName()
						+ " , Reason : either it has been removed or it's write protected");
				continue;
			}

			String backUpFileName = getBackUpFileName(file);
			// The rename result is only logged; a failed rename does not stop the backup or the
			// installation.
			boolean bool = file.renameTo(new File(backUpFileName));
			Log.info(CLASS_NAME, "backupWorkspaceObjects", "File : " + file.getName() + "is renamed to " + backUpFileName + " -> Status : " + bool);
		}

	}

	/**
	 * The order matters: old files are renamed before the zip overwrites them, and the index is
	 * updated before files are deleted and the deployable is installed. Only
	 * InstallationFailureException and IOException are wrapped, keeping just their messages; other
	 * exceptions pass through unchanged.
	 */
	private void performInstallation(Deployable deployable, DeploymentResult deploymentResult, List<DeploymentIndex> serverIndexList) throws Exception
	{
		final String METHOD_NAME = "performInstallation";

		try
		{
			if (supportbackUp)
			{
				Log
						.info(CLASS_NAME, "performInstallation",
								" Property SUPPORT_BACKUP_OF_DEPLOYABLES is set to true. Hence,trying to take the back up of files");
				backupWorkspaceObjects(serverIndexList);
			}

			extractZip(deployable, deploymentResult);

			serverSideIndexManager.updateIndexes(serverIndexList, false);

			for (DeploymentIndex index : serverIndexList)
			{
				// Deletes an entry's file from the root directory only if the entry is marked as
				// not existing and deleting on download is enabled.
				if ((!index.isFileExists()) && DeploymentPreferences.shouldDeleteFilesOnDownLoad())
				{
					Log
							.info(CLASS_NAME, METHOD_NAME,
									"Attempting to Delete the File from Aldavio data/workspace , Reason : File not present on the users/Server : "
											+ index.getFilePath());

					Log.info(CLASS_NAME, METHOD_NAME, "File path is  " + PropertyFile.getInstance().getRootDir() + index.getFilePath());
					try
					{
						// Builds the path the same way as createSelectiveZipFile, by joining the
						// root directory and the file path directly.
						boolean isFileDeleted = new File(PropertyFile.getInstance().getRootDir() + index.getFilePath()).delete();

						if (isFileDeleted)
							Log.debug(CLASS_NAME, METHOD_NAME, "Deleted " + index.getFilePath() + " successfully");

						else
							Log.debug(CLASS_NAME, METHOD_NAME, "Deletion Failed for the file," + index.getFilePath()
									+ "Reason : Possible File Permissioning issue");

					} catch (SecurityException e)
					{

						// A SecurityException is logged for this file only, so the remaining
						// entries are still processed.
						Log.error(CLASS_NAME, METHOD_NAME, "Failed to delete the file " + index.getFilePath() + e.getMessage());
					}

				}
			}

			install(deployable, deploymentResult);
		} catch (InstallationFailureException e)
		{
			throw new InstallationFailureException("Error in installing the deployable" + deployable.getName() + " , Reason : " + e.getMessage());
		} catch (IOException e)
		{
			throw new IOException("Error in extracting the deployable" + deployable.getName() + " , Reason : " + e.getMessage());
		}
	}

	/**
	 * Deletes each direct child of the deployment temp directory and then the directory itself; if
	 * the directory is missing, it is created and nothing is deleted.
	 */
	private void cleanupTmp()
	{
		// clear the deployment tmp folder
		String tmpFolderPath = PropertyFile.getInstance().getDataDir() + File.separator + "tmp" + File.separator
				+ DeploymentPreferences.getTempDirName();

		Log.info(CLASS_NAME, "cleanupTmp", "Attempting to delete directory : " + tmpFolderPath);

		try
		{
			File tmpDir = new File(tmpFolderPath);

			if (!tmpDir.exists())
			{
				tmpDir.mkdir();
				return;
			}

			File[] children = tmpDir.listFiles();
			for (File child : children)
			{

				child.delete();
			}

			tmpDir.delete();
		} catch (Exception ex)
		{
			// Any failure while clearing is logged and not thrown, so an upload still returns its
			// result.
			Log.logException(5, "Could not completely delete tmp folder", ex);

		}
	}

}
