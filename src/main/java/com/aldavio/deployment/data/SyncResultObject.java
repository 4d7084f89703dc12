/*
 * Summarizes a sync run from three lists of DeploymentIndex entries: uploaded, downloaded and
 * deleted. Every count is a list size, so all three lists must be non-null. toString gives a
 * one-line summary, and getDetailedMessage gives a multi-line report listing the uploaded and
 * downloaded paths.
 */
package com.aldavio.deployment.data;

import java.io.Serializable;
import java.util.List;

public class SyncResultObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<DeploymentIndex> deletedFilesList;

	private List<DeploymentIndex> uploadedFileList;

	private List<DeploymentIndex> downloadedFileList;

	public SyncResultObject(List<DeploymentIndex> uploadedFileList,
			List<DeploymentIndex> downloadedFileList,
			List<DeploymentIndex> deletedFilesList) {
		this.uploadedFileList = uploadedFileList;
		this.downloadedFileList = downloadedFileList;
		this.deletedFilesList = deletedFilesList;
	}


	public int getNoOfFilesUploaded() {
		return uploadedFileList.size();
	}

	public int getNoOfFilesDownloaded() {
		return downloadedFileList.size();
	}

	public int getNoOfFilesDeleted() {
		return deletedFilesList.size();
	}

	/**
	 * Counts transfers only, not deletes. For example, 2 uploaded, 3 downloaded and 4 deleted give
	 * 5.
	 */
	public int getCount() {
		return getNoOfFilesUploaded() + getNoOfFilesDownloaded();
	}


	@Override
	public String toString ()
	{

		StringBuilder sb = new StringBuilder();

		// With the numbers above, this gives "Sync Successful... No of Files Sync'ed 5 No of Files
		// deleted : 4". With nothing transferred, it gives "No of Files Sync'ed 0".
		if (getCount() > 0) {
			sb.append("Sync Successful... ").append("No of Files Sync'ed ").append(getCount());
		} else {
			sb.append("No of Files Sync'ed ").append(getCount());
		}
		if(getNoOfFilesDeleted() > 0){
			sb.append(" No of Files deleted : " + getNoOfFilesDeleted());
		}
		return sb.toString();
	}

	public String getDetailedMessage ()
	{

		StringBuilder sb = new StringBuilder();

		if (getCount() == 0) {
			// The empty value is non-null, so writeToBuffer still writes this line.
			writeToBuffer(" No Files are there to Sync..", "", sb) ;
		}

		if (getNoOfFilesUploaded() > 0){
			writeToBuffer("No of Files Uploaded :", Integer.toString(getNoOfFilesUploaded()), sb);

			writeToBuffer("List of uploadedFiles : ", "", sb);
			writeToBuffer("*************************", "*************************", sb);

			for (DeploymentIndex index : uploadedFileList) {
				// Each path is written as its own line, followed by two spaces.
				writeToBuffer(index.getFilePath(), "  ", sb);
			}

		}

		if (getNoOfFilesDownloaded() > 0){

			writeToBuffer("No of Files downloaded :", Integer.toString(getNoOfFilesDownloaded()), sb);

			writeToBuffer("List of downloadedFiles : ", "", sb);
			writeToBuffer("*************************", "*************************", sb);


			for (DeploymentIndex index : downloadedFileList) {
				writeToBuffer(index.getFilePath(), "  ", sb);
			}

		}

		if (getNoOfFilesDeleted() > 0) {
			writeToBuffer(" No of Files deleted : ", Integer.toString(getNoOfFilesDeleted()), sb);
		}

		return sb.toString();

	}



	// Appends the line whenever a non-null value is given
	private void writeToBuffer(String str, String value, StringBuilder sb) {

		if (value != null) {
			sb.append(str);
			sb.append(value);
			sb.append("\n");
		}

	}
}
