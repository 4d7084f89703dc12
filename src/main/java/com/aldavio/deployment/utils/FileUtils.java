/*
 * Builds zip archives of a deployable in the user's temp folder, either from a whole folder or
 * from the files named by deployment index entries, and can wrap the result as a workspace object.
 * Both zip methods take their target from getZipFilePath, so calls for one user and deployable
 * write to one file. That file is marked for deletion when the JVM exits.
 */
package com.aldavio.deployment.utils;

import com.indigo.utils.Log;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.DeploymentIndex;
import com.aldavio.deployment.data.WorkspaceObject;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileUtils {

	public static WorkspaceObject createZipWorkspaceObject(String userID,
			File deployableFolder, Deployable deployable) throws IOException {

		String zipFilePath = createZipFile(userID, deployableFolder, deployable);
		return FileSystemUtil.getWorkspaceObject(userID,
				new File(zipFilePath));
	}
	
	/**
	 * Runs the Zipper only when the deployable lists at least one file for the user; otherwise an
	 * empty file is returned if none existed before. Failures are rethrown as a new IOException
	 * that keeps the message but not the cause.
	 */
	public static String createZipFile(String userID, File deployableFolder, Deployable deployable)
	throws IOException{

		long startTime = System.currentTimeMillis();
		String tmpDirPath = FileSystemUtil.getTempDir(userID);
		File tmpDir = new File(tmpDirPath);
		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}
		String zipFilePath = getZipFilePath(userID, deployable);
		Log.info(FileUtils.class.getName(), "createZipFile", "Temporary zip File Path on the server for the user :" + userID + " : " + zipFilePath);
		File zipFile = new File(zipFilePath);
		try {
			if (!zipFile.exists()) {
				zipFile.createNewFile();
			}
			zipFile.deleteOnExit();

			Zipper zipper = new Zipper(zipFile, deployable.getFileNameFilter());

			if ( !deployable.listFiles(userID).isEmpty()) {
				zipper.makeZip(deployableFolder, 9);
				long endTime = System.currentTimeMillis();
				Log.info(FileUtils.class.getName(), "createZipFile", "Time to zip the file for user:" + userID + (endTime - startTime) + " ms");
			}
		} catch (IOException ex) {
			throw new IOException("Error in creating the Deployable Zip for Deplopyable : " +
					deployable.getName() + ", Folder name : " + deployableFolder.getAbsolutePath() +
					" " + ex.getMessage());
		}
		return zipFile.getAbsolutePath();

	}

	public static WorkspaceObject createSelectiveZipWorkspaceObject(
			String userID, List<DeploymentIndex> indexInfo, Deployable deployable)
			throws IOException {

		String filePath = createSelectiveZipFile(userID, indexInfo, deployable);
		File zipFile = new File(filePath);
		return FileSystemUtil
				.getWorkspaceObject(userID, zipFile);
	}

	/**
	 * Gathers the entries' absolute paths into a set, dropping duplicates, and hands them to the
	 * Zipper with the workspace folder. The returned path is the one built by getZipFilePath, not
	 * made absolute as in createZipFile.
	 */
	public static String createSelectiveZipFile(
			String userID, List<DeploymentIndex> indexInfo, Deployable deployable)
			throws IOException {

		String tmpDirPath = FileSystemUtil.getTempDir(userID);
		File tmpDir = new File(tmpDirPath);
		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}
		
		String zipFilePath = getZipFilePath(userID, deployable);
		File zipFile = new File(zipFilePath);
		try {
			if (!zipFile.exists()) {
				zipFile.createNewFile();
			}
			zipFile.deleteOnExit();

			Zipper zipper = new Zipper(zipFile, deployable.getFileNameFilter());

			Set<File> files = new HashSet<File>();
			for (DeploymentIndex index : indexInfo) {
				files.add(new File(index.getAbsolutePath(userID)));
			}
			zipper.makeZip(new File(FileSystemUtil.getWorkSpaceDir(userID)), files,
					9);
			return zipFilePath;
		} catch (IOException ex) {
			throw new IOException("Error in creating the Deployable Zip: "
					+ ex.getMessage());
		}
	}
	
	/**
	 * Joins the temp folder and the name from DeploymentUtils.getTmpZipFileName with one
	 * separator.
	 */
	public static String getZipFilePath(String userID, Deployable deployable) {
		String tmpDirPath = FileSystemUtil.getTempDir(userID);
		String tmpZipName = DeploymentUtils.getTmpZipFileName(deployable);
		return tmpDirPath + File.separator + tmpZipName;
	}

	/**
	 * Results of delete are ignored, so a file that cannot be removed stays without any notice.
	 */
	public static void deleteFiles(List<File> files){
		for(File file:files){
			file.delete();
		}
	}
}
