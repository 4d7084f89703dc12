package com.aldavio.deployment.importer;

import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.manager.IDeployableManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Defines the interface to be followed, in order to implement importer for any
 * custom Deployable type in DMT
 */
public interface IDeployableImporter {

	/**
	 * Used for getting the list of dependent workspaceobjects
	 * 
	 * @param userName
	 *            the user in zip to which dependencies are to be found
	 * @param wkspcObject
	 *            the workspace object
	 * @param recursive
	 *            if the given wkspcObject has 'n' subfolder, then this flag
	 *            decides if the contents of the subfolders are to be included
	 *            in the result
	 * @return all the dependent workspaceobjects
	 * @throws IOException
	 */
	public ResultObject getDependencies(String userName,
			WorkspaceObject wkspcObject, boolean recursive) throws IOException;

	/**
	 * Workspace objects are imported into each to user in toUsers.
	 * 
	 * @param fromUserInZip
	 *            user whose workspace object are to be imported
	 * @param toUsers
	 *            the array of users to which the workspace objects are to be
	 *            imported
	 * @param manager
	 *            the manager used to create the workspace objects
	 * @return the result of the import
	 */
	public ResultObject importDump(String fromUserInZip, String[] toUsers,
			IDeployableManager manager) throws IOException;

	/**
	 * Prepares the workspace object from the file and the Deployable attributes
	 * which correspond to the folder path for deployment
	 * 
	 * @param folderFile
	 *            the backing file for the workspace object folder
	 * @param deployable
	 *            that indcidates the attributes of the workspaceobject
	 * @return the workspace object corresponding to the folder
	 * @throws IOException
	 */
	public WorkspaceObject getFolderWorkspaceObject(File folderFile,
			Deployable deployable) throws IOException;

	/**
	 * Prepares the workspace object from file and the Deployable attributes
	 * file
	 * 
	 * @param objFile
	 *            the backing file which contains content for the workspace
	 *            object
	 * @param deployable
	 *            the attributes of the repository object
	 * @return the pouplated workspace object
	 * @throws IOException
	 */
	public WorkspaceObject getWorkspaceObject(File objFile,
			Deployable deployable) throws IOException;

	/**
	 * Finds all the files for a given workspaceobject which are to be added in
	 * export.
	 * <p>
	 * e.g: A workspace object may be associated with a File that contains the
	 * content. However, the logic to include other dependent files, can be
	 * implemented here-in
	 * 
	 * @param userName
	 *            the user name
	 * @param wkspcObject
	 *            a folder/file in workspace object
	 * @return the dependent files
	 * @throws IOException
	 */
	public List<File> getDependentFiles(String userName,
			WorkspaceObject wkspcObject) throws IOException;

	/**
	 * Given any repository object and it's dependencies ( as per logic used in
	 * getDependentFiles), this method decides how this should be added to the zip
	 * file.
	 * @param workspaceObjects
	 *            the workspace objects to be exported
	 * @param files
	 *            the files to be zipped
	 * @param userFolder
	 *            the folder of the user
	 * @param zipPath
	 *            the path of the zip file
	 * @return whether the files were added
	 */
	public boolean addFilesToBeZipped(List<WorkspaceObject> workspaceObjects,
			Set<File> files, File userFolder, String zipPath);

}
