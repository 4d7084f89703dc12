package com.aldavio.deployment.sync;

import com.indigo.utils.Log;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.DeploymentIndex;
import com.aldavio.deployment.utils.DeploymentPreferences;
import com.aldavio.deployment.utils.MapUtils;
import com.aldavio.library.object.AbstractKeyedObject;
import com.aldavio.library.util.Array;
import com.aldavio.library.util.OneToManyMap;
import com.aldavio.library.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lets you read/write updated indexes to the respective index file on local file system. Also compares a {@link Deployable}s
 * indexes between local file system and server.
 */

public abstract class AbstractIndexManager {

	/**
	 * String stores the classname
	 */
	private String CLASS_NAME = AbstractIndexManager.class.getName();

	/**
	 * boolean to store the status of the JVM shutdown
	 */
	protected boolean shutDownCommittedStatus;

	/**
	 * Variable that stores the deploymentIndexes are in Map
	 */
	protected OneToManyMap<String, DeploymentIndex> deployableNameToIndexMap;

	/**
	 * Reads the index file, creating the index directory if needed
	 * @throws Exception
	 */
	public List<DeploymentIndex> readIndex() throws Exception {
		// mkdirs creates any missing parent directories as well; its result is ignored.
		final File indexDir = new File(DeploymentPreferences.getIndexFileDir());
		if (!indexDir.exists())
			indexDir.mkdirs();

		return this.readIndex(DeploymentPreferences.getIndexFilePath());
	}

	/**
	 * Adds the IndexInfo object to corresponding(Base on deployable name) Collection managed by {@link AbstractIndexManager}
	 * 
	 * @param index
	 */
	public void addIndexToCache(final DeploymentIndex index) {
		// The map must be assigned before any cache call. Synchronizing on a null field throws
		// NullPointerException.
		synchronized (this.deployableNameToIndexMap) {
			this.deployableNameToIndexMap.put(index.getName(), index);
		}
	}

	/**
	 * Clears all the indexes from the deployableNameToIndexMap
	 */
	public void clearIndexCache() {
		synchronized (this.deployableNameToIndexMap) {
			this.deployableNameToIndexMap.clear();
		}
	}

	/**
	 * Removes the index from the deployableNameToIndexMap
	 * @param index
	 */
	public void removeIndexFromCache(final DeploymentIndex index) {
		synchronized (this.deployableNameToIndexMap) {
			// Removes only this index from its name's group. Other indexes with the same name
			// stay.
			this.deployableNameToIndexMap.remove(index.getName(), index);
		}
	}

	/**
	 * @param filePath
	 * @throws Exception
	 */
	public void saveIndex(final String filePath) throws Exception {
		Log.info(this.CLASS_NAME, "saveIndex", "Saving all the indexes to " + filePath);
		this.saveIndex(filePath, false);
	}

	/**
	 * @param filePath
	 * @param addJVMStats
	 * @throws Exception
	 */
	public void saveIndex(final String filePath, final boolean addJVMStats) throws Exception {
		this.saveIndex(filePath, addJVMStats, this.getDeploymentIndex());
	}

	/**
	 * @param filePath
	 * @param deplIndexes
	 * @throws Exception
	 */
	public void saveIndex(final String filePath, final List<DeploymentIndex> deplIndexes) throws Exception {
		this.saveIndex(filePath, false, deplIndexes);
	}

	/**
	 * Saves the IndexInfo bulk objects to File, one line per index, optionally followed by the clean shutdown marker.
	 * 
	 * @param filePath
	 * @param addJVMStats
	 * @param deplIndexes
	 * @throws Exception
	 */
	public void saveIndex(final String filePath, final boolean addJVMStats, final List<DeploymentIndex> deplIndexes)
			throws Exception {

		// FileOutputStream truncates an existing file, so a failure partway through leaves only
		// the lines written so far.
		final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
		try {
			// The logged count is the whole cache, even when a separate list is being saved.
			Log.info(this.CLASS_NAME, "saveIndex", "Saving the index file " + this.deployableNameToIndexMap.values().size());

			// A null list falls back to saving every cached index.
			for (final DeploymentIndex index : deplIndexes != null ? deplIndexes : this.getDeploymentIndex()) {
				// write one deployment Index at a time
				this.write((index.toString() + System.getProperty("line.separator")).getBytes(), bos);
			}

			// The marker has no line separator after it, so it is always the final line.
			// setJVMStatsInfo looks for it on the next read.
			if (addJVMStats) this.write("SHUTDOWN_IS_CLEAN".getBytes(), bos);

		} catch (final Exception e) {
			final String message = "Failed saving index to the file, " + filePath + ", Rerason : " + e.getMessage();
			Log.error(this.CLASS_NAME, "write", message);
			throw new Exception(message);
		} finally {
			if (bos != null) try {
				bos.close();
			} catch (final Exception e) {
				Log.logException(5, e);
			}
		}
	}

	/**
	 * Write the data to the Buffered Stream
	 * @param data
	 * @param bos
	 * @throws Exception
	 */
	private void write(final byte[] data, final BufferedOutputStream bos) throws Exception {
		bos.write(data, 0, data.length);
		// Flushing after each write puts every index line in the file before the next one is
		// written.
		bos.flush();
	}

	/**
	 * Sets the flag when any line contains the marker and never clears it. A true value from an
	 * earlier call therefore stays. A missing file is only logged.
	 */
	public void setJVMStatsInfo(final File file) throws Exception {
		try {
			final Scanner scanner = new Scanner(file);
			try {
				final Pattern pattern = Pattern.compile("SHUTDOWN_IS_CLEAN");
				while (scanner.hasNextLine()) {
					final Matcher matcher = pattern.matcher(scanner.nextLine());
					// find matches the marker anywhere in a line, not only as the whole line.
					if (matcher.find()) {
						this.shutDownCommittedStatus = true;
						Log.info(this.CLASS_NAME, "setJVMStatsInfo", "Sets the JVMStatsInfo as " + this.shutDownCommittedStatus);
					}
				}
			} finally {
				scanner.close();
			}
		} catch (final FileNotFoundException e) {
			Log.error(this.CLASS_NAME, "setJVMStatsInfo", "Deployment Index File is not  found");

		}

	}

	/**
	 * @return
	 */
	public boolean isShutDownClean() {
		return this.shutDownCommittedStatus;
	}

	/**
	 * @param shutDownCommittedStatus
	 */
	public void setShutDownCommittedStatus(final boolean shutDownCommittedStatus) {
		this.shutDownCommittedStatus = shutDownCommittedStatus;
	}

	/**
	 * @param deployableName
	 * @return
	 */
	public Set<DeploymentIndex> getDeploymentIndex(final String deployableName) {

		synchronized (this.deployableNameToIndexMap) {
			if (this.deployableNameToIndexMap != null) {
				final Set<DeploymentIndex> set = this.deployableNameToIndexMap.get(deployableName);
				if (set == null) {
					return Collections.EMPTY_SET;
				}
				// A copy, so callers can iterate it outside the lock.
				return new HashSet<DeploymentIndex>(set);
			} else {
				return Collections.EMPTY_SET;
			}
		}

	}

	/**
	 * @param deployableName
	 * @param filePath
	 * @return
	 */
	public DeploymentIndex getDeploymnetIndex(final String deployableName, final String filePath) {
		synchronized (this.deployableNameToIndexMap) {
			final Set<DeploymentIndex> deployableIndexList = this.getDeploymentIndex(deployableName);
			for (final DeploymentIndex deployableIndex : deployableIndexList) {
				// Paths are compared ignoring case. The first match wins, and null means no match.
				if (deployableIndex.getFilePath().equalsIgnoreCase(filePath)) return deployableIndex;
			}
		}

		return null;
	}

	/**
	 * @param deployable
	 * @return
	 * @throws Exception
	 */
	public Set<DeploymentIndex> getDeploymentIndex(final Deployable deployable) throws Exception {

		return this.getDeploymentIndex(deployable.getName());
	}

	/**
	 * @return
	 */
	public List<DeploymentIndex> getDeploymentIndex() {

		synchronized (this.deployableNameToIndexMap) {
			// Copied under the lock, so later cache changes do not affect the returned list.
			if (this.deployableNameToIndexMap != null) return new ArrayList<DeploymentIndex>(this.deployableNameToIndexMap
					.values());
			else
				return Collections.emptyList();
		}
	}

	/**
	 * Gets the List of {@link DeploymentIndex} for the supplied {@link Deployable}, if the indexes in the index file falls
	 * behind the actual file on disk, reports back this difference
	 * 
	 * @param deployable
	 * @param indexes
	 * @return
	 * @throws Exception
	 */
	public abstract List<DeploymentIndex> getIndexDiffResult(final Deployable deployable,
			List<DeploymentIndex> indexes, String filePath) throws Exception;

	/**
	 * Updates the index list from the current file, by calculating the checksum and timestamp of the file, if forceUpdate is
	 * set to true server side timestamp is updated with the file timestamp
	 * @param indexes
	 * @param forceUpdate
	 * @throws Exception
	 */
	public abstract void updateIndexes(List<DeploymentIndex> indexes, boolean forceUpdate) throws Exception;

	/**
	 * Gets the List object of {@link DeploymentIndex} from the Files.
	 * 
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
	private List<DeploymentIndex> readIndex(final String filePath) throws Exception {
		Log.info(this.CLASS_NAME, "readIndex", "Attempting to read the index file, " + filePath);
		final File file = new File(filePath);
		// On a first run the file is created empty, so nothing is loaded.
		if (!file.exists()) file.createNewFile();
		this.setJVMStatsInfo(file);

		final Vector data = Util.openCSV(filePath);
		final Iterator<Vector> iter = data.iterator();

		while (iter.hasNext()) {
			final Vector rows = (Vector) iter.next();
			int size = rows.size();
			// the last row holds the clean shutdown marker
			if (this.shutDownCommittedStatus) if (size > 0) size--;
			for (int i = 0; i < size; i++) {
				final Vector indexData = (Vector) rows.get(i);

				// Each row needs at least four fields: name, path, local time and server time.
				// Every quote character is stripped, not only the outer ones.
				final String name = ((String) indexData.get(0)).replaceAll("\"", "");
				final String absolutePath = ((String) indexData.get(1)).replaceAll("\"", "");
				final String localTime = ((String) indexData.get(2)).replaceAll("\"", "");
				final String serverTime = ((String) indexData.get(3)).replaceAll("\"", "");

				// A timestamp that does not parse aborts the whole read. Rows already added stay
				// in the cache.
				final Date localTimeStamp = (Date) DeploymentPreferences.YYYYMMDDSS_FORMATTER.parse(localTime);
				final Date serverTimeStamp = (Date) DeploymentPreferences.YYYYMMDDSS_FORMATTER.parse(serverTime);
				final DeploymentIndex index = new DeploymentIndex(name, absolutePath, localTimeStamp, serverTimeStamp);
				// The cache is not cleared first, so rows are added on top of existing entries.
				this.addIndexToCache(index);
			}
		}
		synchronized (this.deployableNameToIndexMap) {
			Log.debug(this.CLASS_NAME, "readIndex", "Successfully read the index file "
					+ this.deployableNameToIndexMap.values().size());
			// Returns the whole cache, including entries that were there before this read.
			return new ArrayList<DeploymentIndex>(this.deployableNameToIndexMap.values());
		}

	}

	/**
	 * Returns the entries that differ between the index map and the files map.
	 * 
	 * @param indexesMap
	 * @param filesMap
	 * @return
	 */
	public Map<DeploymentIndexInfoObject, Date> getDifferences(final Map<DeploymentIndexInfoObject, Date> indexesMap,
			final Map<DeploymentIndexInfoObject, Date> filesMap) {
		/**
		 * Gets the difference in modified dates
		 */

		return MapUtils.difference(indexesMap, filesMap).getDifferences();
	}

	/**
	 * Key object identifying a file by its index name and relative path.
	 */
	public static class DeploymentIndexInfoObject extends AbstractKeyedObject {

		private final String name;

		private final String relativePath;

		/**
		 * Constructor for the IndexInfoObject
		 * @param name
		 * @param relativePath
		 */
		public DeploymentIndexInfoObject(final String name, final String relativePath) {
			this.name = name;
			this.relativePath = relativePath;
		}

		/**
		 * @return the IndexName
		 */
		public String getName() {
			return this.name;
		}

		/**
		 * @return the relativePath of the file from the Index Name
		 */
		public String getRelativePath() {
			return this.relativePath;
		}

		/**
		 * Returns the key for the map, which is the name and the relativePath of the file
		 */
		@Override
		public Object getKey() {
			// The key holds name then relative path, so equality depends on both fields.
			return new Array(new Object[] { this.name, this.relativePath });
		}
	}
}
