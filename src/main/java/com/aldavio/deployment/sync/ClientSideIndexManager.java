package com.aldavio.deployment.sync;

import com.indigo.utils.Log;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.DeploymentIndex;
import com.aldavio.deployment.utils.DeploymentPreferences;
import com.aldavio.deployment.utils.DeploymentUtils;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.deployment.utils.MapUtils;
import com.aldavio.library.util.OneToManyMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ClientSideIndexManager extends AbstractIndexManager {

	private static ClientSideIndexManager clientSideIndexManager = null;

	private static final String CLASS_NAME = ClientSideIndexManager.class
			.getName();//$NON-NLS-1$

	/**
	 * This is singleton
	 */
	public static synchronized ClientSideIndexManager getInstance() {
		if (clientSideIndexManager == null) {
			clientSideIndexManager = new ClientSideIndexManager();
		}
		return clientSideIndexManager;
	}

	/**
	 * private constructor to prevent this class being instantiated from outside
	 */
	private ClientSideIndexManager() {
		// Replaces the name-to-indexes map with linked collections, so deployables and their
		// indexes come back in insertion order and an index added twice is stored once.
		deployableNameToIndexMap = new OneToManyMap<String, DeploymentIndex>() {

			protected Set<DeploymentIndex> createSet() {
				// Use a Linked HashSet because we want a collection
				// that both prevents duplicates
				// and guarantees a iteration order
				// duplicate prevention is for extra caution
				return new LinkedHashSet<DeploymentIndex>();
			}

			protected Map<String, Set<DeploymentIndex>> createMap() {
				// Use a Linked HashMap because we want the deployables
				// to be listed in a certain order
				return new LinkedHashMap<String, Set<DeploymentIndex>>();
			}
		};
	}

	/**
	 * Keys are name plus file path. If two indexes share both, the later one's local time wins. An
	 * empty list gives an empty map.
	 */
	public Map<DeploymentIndexInfoObject, Date> fromIndex(List<DeploymentIndex> indexes) throws Exception {
		Map<DeploymentIndexInfoObject, Date> indexMap = new HashMap<DeploymentIndexInfoObject, Date>();
		for (DeploymentIndex deploymentIndex : indexes) {
			indexMap.put(new DeploymentIndexInfoObject(deploymentIndex.getName(), deploymentIndex.getFilePath()), deploymentIndex.getLocalTime());
		}
		return indexMap;
	}

	
	/**
	 * Returns the last modified time of the files marked in the Deployable
	 * 
	 * @param deployable
	 * @param userId
	 */
	public Map<DeploymentIndexInfoObject, Date> getLastModifiedTime(Deployable deployable, String userId) {
		assert(deployable != null);
		assert(userId !=null);
		// Paths are made relative for the user so these keys can line up with the relative file
		// paths held in the indexes.
		List<File> files = deployable.listFiles(userId);
		Map<DeploymentIndexInfoObject, Date> map = new HashMap<DeploymentIndexInfoObject, Date>();
		for (File file : files) {
			map.put(new DeploymentIndexInfoObject(deployable.getName(), FileSystemUtil
					.getRelativePath(userId, file.getAbsolutePath())), new Date(file
					.lastModified()));
		}
		return map;
	}

	/**
	 * Returns the indexes that differ between the files on the client and the
	 * given indexFileList for the given deployable and userId
	 * 
	 * @param deployable
	 * @param indexFileList
	 * @param userId
	 * @throws Exception
	 */
	public List<DeploymentIndex> getIndexDiffResult(Deployable deployable, List<DeploymentIndex> indexFileList, String userId) throws Exception  {
		Map<DeploymentIndexInfoObject, Date> indexesMap = fromIndex(indexFileList);
		Map<DeploymentIndexInfoObject, Date> filesMapOnClient = getLastModifiedTime(deployable, userId);
		
		
		// Client file times go first and index times second. The dates kept in diffMap become the
		// local time of each returned index.
		Map<DeploymentIndexInfoObject, Date> diffMap = (Map<DeploymentIndexInfoObject, Date>) getDifferences(
				filesMapOnClient, indexesMap);
		
		return getIndexListPassedToServer(diffMap, userId, indexFileList);
		
	}

	@SuppressWarnings( { "unchecked", "unused" })
	public List<DeploymentIndex> getIndexListPassedToServer(Map<DeploymentIndexInfoObject, Date> map, String userId,List<DeploymentIndex> indexFileList) {
		
		List<DeploymentIndex> deploymentIndexList = new ArrayList<DeploymentIndex>();

		Iterator<Entry<DeploymentIndexInfoObject, Date>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			DeploymentIndexInfoObject indexInfo = (DeploymentIndexInfoObject) entry.getKey();
			DeploymentIndex returnIndex = new DeploymentIndex();
			returnIndex.setName(indexInfo.getName());
			returnIndex.setFilePath(indexInfo.getRelativePath());
			
			// Setting the LocalTime to the time taken from the differences map.
			returnIndex.setLocalTime((Date) entry.getValue());
			
			// Matching is by file path only, with no break, so when several indexes share a path
			// the last one's server time is used.
			for (DeploymentIndex deploymentIndex : indexFileList) {
				if(returnIndex.getFilePath().equals(deploymentIndex.getFilePath())) {
					returnIndex.setSeverTime(deploymentIndex.getSeverTime());
				}
			}
			
			// A missing file is still returned; only its fileExists flag is set to false, which
			// tells the other side it was deleted.
			boolean fileExists = new File(returnIndex.getAbsolutePath(userId)).exists();
			if (!fileExists) {
				Log.debug(getClass().getName(), "getIndexListPassedToServer",
						"File Doesn't exist on the system, marking the file for deletion : " + returnIndex.getFilePath());//$NON-NLS-1$
				returnIndex.setFileExists(fileExists);
			} 
			
			deploymentIndexList.add(returnIndex);
		}
		return deploymentIndexList;
	}


	/**
	 * Updates the cached indexes after an upload to or a download from the Server
	 * @param serverIndexes
	 * @param isUpload
	 * @throws Exception
	 */
	public void updateIndexes(List<DeploymentIndex> serverIndexes, boolean isUpload) throws Exception {
		if(isUpload) {
			for (DeploymentIndex serverIndex : serverIndexes) {
				DeploymentIndex clientIndex = getDeploymnetIndex(serverIndex.getName(), serverIndex.getFilePath());
				Date lastModifiedTime = serverIndex.getLastModifiedTime(DeploymentUtils.getCurrentUser());
				// An index not yet cached is added even when flagged as missing. The delete
				// preferences only apply to indexes already in the cache.
				if (clientIndex == null) {
					// First time upload, No Conflict. So setting LocalTime
					// as last modified time of the file.
					serverIndex.setLocalTime(lastModifiedTime);
					addIndexToCache(serverIndex);
				} else {
					// File does not exist on the server and the flag to delete files on upload is true
					if (!serverIndex.isFileExists() && DeploymentPreferences.shouldDeleteFilesOnUpload()) {
						removeIndexFromCache(clientIndex);
					} else {
						// Subsequent upload. Updating LocalTime to local time stamp.
						removeIndexFromCache(clientIndex);
						clientIndex.setLocalTime(lastModifiedTime);
						clientIndex.setSeverTime(serverIndex.getSeverTime());
						addIndexToCache(clientIndex);
					}
				}
			}
		} else {
			for (DeploymentIndex serverIndex : serverIndexes) {
				DeploymentIndex clientIndex = getDeploymnetIndex(serverIndex.getName(), serverIndex.getFilePath());
				if (clientIndex == null) {
					// First time download of the file on the client, so localTime
					// is set to the last modified time of the file.
					serverIndex.setLocalTime(serverIndex.getLastModifiedTime(DeploymentUtils.getCurrentUser()));
					addIndexToCache(serverIndex);
				} else {
					// File does not exist on the server and the flag to delete files on download is true
					if (!serverIndex.isFileExists() && DeploymentPreferences.shouldDeleteFilesOnDownLoad()) {
						removeIndexFromCache(clientIndex);
					} else {
						removeIndexFromCache(clientIndex);
						clientIndex.setLocalTime(clientIndex.getLastModifiedTime(DeploymentUtils.getCurrentUser()));
						clientIndex.setSeverTime(serverIndex.getSeverTime());
						addIndexToCache(clientIndex);
					}
				}
			}
		}
	}

	/**
	 * Compares each file's actual lastModified with the cached local time, both in milliseconds. A
	 * file absent from disk or from the cache appears in only one of the two maps. A null
	 * difference result gives an empty set.
	 */
	public Set<File> getFilesToBeBackedUp(List<DeploymentIndex> serverIndex)  throws Exception {
		Map<File, Long> fileNameToIndexLocalTimeMap = new HashMap<File, Long>();
		Map<File, Long> fileNameToActualModifiedTimeMap = new HashMap<File, Long>();

		for (DeploymentIndex deploymentIndex : serverIndex) {
			File file = new File(deploymentIndex.getAbsolutePath(DeploymentUtils.getCurrentUser()));
			if (file.exists()) {
				fileNameToActualModifiedTimeMap.put(file, file.lastModified());
			}
			
			DeploymentIndex index = getDeploymnetIndex(deploymentIndex.getName(), deploymentIndex.getFilePath());
			if (index != null) {
				// Cached indexes must carry a local time here, or this throws.
				fileNameToIndexLocalTimeMap.put(file, index.getLocalTime().getTime());
			}
		}
		Map<File, Long> fileNamesMap = MapUtils.difference(fileNameToActualModifiedTimeMap,
				fileNameToIndexLocalTimeMap).getDifferences();
		
		if (fileNamesMap != null) {
			return fileNamesMap.keySet();
		} else {
			return Collections.emptySet();
		}
	}
}
