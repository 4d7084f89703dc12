/*
 * Describes one deployed file: a logical name, a path relative to a user's workspace, local and
 * server timestamps, and an existence flag. Identity comes from getKey, which holds only the name
 * and path, so timestamps and the flag never affect equality as a key. getAbsolutePath joins the
 * path to the workspace directory from FileSystemUtil, and getLastModifiedTime reads that file
 * from disk. toString gives a comma-joined line with the dates formatted by DeploymentUtils.
 */
package com.aldavio.deployment.data;

import com.aldavio.deployment.utils.DeploymentUtils;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.library.object.AbstractKeyedObject;
import com.aldavio.library.util.Array;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class DeploymentIndex extends AbstractKeyedObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String filePath;
	private Date localTime;
	private Date serverTime;
	/**
	 * Defaults to true, so the no-arg and four-argument constructors both mark the file as
	 * present.
	 */
	private boolean fileExists = true; 		



	public DeploymentIndex() {
	}

	public DeploymentIndex(String name , String filePath,Date localTime, Date severTime) {
		this(name, filePath,localTime,severTime,true);
	}	
	
	public DeploymentIndex(String name , String filePath,Date localTime, Date severTime, boolean fileExists) {
		this.name = name;
		this.filePath = filePath;
		this.localTime = localTime; 
		this.serverTime = severTime;
		this.fileExists = fileExists;
	}

	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @return the localTime
	 */
	public Date getLocalTime() {
		// Hands back a copy so callers cannot change the stored time. The setters, though, keep
		// the Date passed in.
		return localTime == null ? null: new Date(localTime.getTime());
	}

	/**
	 * @return the severTime
	 */
	public Date getSeverTime() {
		return serverTime == null ? null  : new Date(serverTime.getTime());
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * @param localTime the localTime to set
	 */
	public void setLocalTime(Date localTime) {
		this.localTime = localTime;
	}

	/**
	 * @param severTime the severTime to set
	 */
	public void setSeverTime(Date severTime) {
		this.serverTime = severTime;
	}
	
	public String getAbsolutePath(String userId){
		// Plain concatenation with no separator added, so any separator must already be at the end
		// of the directory or the start of filePath.
		return FileSystemUtil.getWorkSpaceDir(userId)+getFilePath();
	}
	
	public Date getLastModifiedTime(String userId){
		// File.lastModified returns 0 for a missing file, which gives the epoch date rather than
		// null.
		return new Date(new File( getAbsolutePath(userId) ).lastModified());
	}

	public boolean isFileExists() {
		return fileExists;
	}

	public void setFileExists(boolean fileExists) {
		this.fileExists = fileExists;
	}



	@Override
	public String toString() {
		return toString(true);
	}
	
		/**
		 * Null parts are dropped. For example, name "a", path "/x", a local time and no server
		 * time give "a,/x,<local>," with a trailing comma. Passing false gives "a,/x,".
		 */
		public String toString(boolean addtimings) {
			StringBuffer sb = new StringBuffer();		
			sb.append( name != null ? name +"," : "");
			sb.append( filePath != null ? filePath+"," : "");
			if(addtimings){
				sb.append( localTime != null ? DeploymentUtils.getFormattedDate(localTime)+"," : "");
				sb.append( serverTime != null ? DeploymentUtils.getFormattedDate(serverTime) : "");				
			}
			return sb.toString();
		}

	/**
	 *
	 * inherited from AbstractKeyedObject
	 * @see com.aldavio.library.object.AbstractKeyedObject#getKey()
	 */
	@Override
	public Object getKey() {
		// Key of name and filePath only, so two indexes for the same file with different times
		// share one key.
		return new Array(new Object[]{name,filePath});
	}
}
