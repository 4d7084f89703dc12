package com.aldavio.deployment.manager;

import com.healthmarketscience.rmiio.RemoteInputStream;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.UserDeployableKey;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.utils.Zipper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Every deployable needs to implement this interface.
 */
public interface IDeployableManager
{
    /**
     * Returns the deployable which it represents.
     * 
     * @return the deployable which it represents.
     */
    public Deployable getDeployable();

    /**
     * Creates a file system abstraction of the workspaceobject.
     * 
     * @param wObject The WorkspaceObject which represents a File System abstraction
     * @return the status of the file creation.
     * @throws IOException Throws an IOException if there are any erros in creating a file
     */
    public boolean create(String userID, WorkspaceObject wObject, File tempDir) throws IOException;

    /**
     * Returns the contents of the workspace object.
     * 
     * @param filter the filter to filter out the reults
     * @return the contents of the workspace object
     * @throws IOException Throws an IOException whenever there is a failure
     *             in processing the request.
     */
    public WorkspaceObject[] listFiles(String userID, WorkspaceObject wObject,
            FilenameFilter filter)
        throws IOException;

    /**
     * Will recursively get the files from the workspace object.
     * 
     * @param userID the ID of the user
     * @param wObject the workspaceObject
     * @param filter the filter
     * @return the array of workspaceobjects
     * @throws IOException if any error occurs
     */
    public WorkspaceObject[] listFilesRecursively(String userID, WorkspaceObject wObject,
            FilenameFilter filter)
        throws IOException;

    /**
     * Will copy the contents in the file system to the target store.
     * 
     * @param fileList the files to be copied
     * @param targetObjects the objects to which the contents have to be copied
     * @return the result of the copy
     * @throws IOException Throws an IOException whenever there is a failure
     *             in processing the request.
     */
    public ResultObject copy(String userID, List<String> fileList,
            List<WorkspaceObject> targetObjects, boolean delete)
        throws IOException;

    /**
     * Will copy the contents in the file system to the target store.
     * 
     * @param fileList the files to be copied
     * @param targetObject the object to which the contents have to be copied
     * @return the result of the copy
     * @throws IOException Throws an IOException whenever there is a failure
     *             in processing the request.
     */
    public ResultObject copy(String userID, List<String> fileList, WorkspaceObject targetObject,
            boolean delete)
        throws IOException;

    /**
     * Will delete a workspace object from a file-system abstraction.
     * 
     * @param sourceObject workspace Objects to be deleted.
     * @param isMoveOp to we need to move the objects
     * @throws IOException Throws an IOException whenever there is a failure in processing
     *             the request.
     */
    public ResultObject delete(String userID, List<WorkspaceObject> sourceObject, boolean isMoveOp)
        throws IOException;

    /**
     * Will delete a workspace object from a file-system abstraction.
     * 
     * @param sourceObject workspace Object to be deleted.
     * @param isMoveOp to we need to move the object
     * @throws IOException Throws an IOException whenever there is a failure in processing
     *             the request.
     */
    public ResultObject delete(String userID, WorkspaceObject sourceObject, boolean isMoveOp)
        throws IOException;

    /**
     * Returns inputstream for a particular workspace object.
     * 
     * @param wObject the workspace object whose inputstream needs to be returned.
     * @return inputstream
     * @throws IOException Throws an IOException incase the operation fails.
     */
    public RemoteInputStream getRMIIOInputStream(String userID, WorkspaceObject wObject)
        throws IOException;

    /**
     * Returns inputstream for a particular workspace object.
     * 
     * @param wObject the workspace object whose inputstream needs to be returned.
     * @return inputstream
     * @throws IOException Throws an IOException incase the operation fails.
     */
    public InputStream getInputStream(String userID, WorkspaceObject wObject)
        throws IOException;

    /**
     * Returns the dependencies of a workspace object.
     * 
     * @param wObject the workspace object whose dependencies needs to be returned.
     * @return the dependencies of the workspace object.
     * @throws IOException
     */
    public ResultObject getDependencies(String userID, WorkspaceObject wObject, boolean refresh)
        throws IOException;

    /**
     * Returns the WorkspaceObject.
     * 
     * @param attributes the attributes of the workspace object.
     * @return the WorkspaceObject.
     * @throws IOException
     */
    public WorkspaceObject getWorkspaceObject(Map<String, Object> attributes)
        throws IOException;

    /**
     * To check if the worksspace object with the same name exists in the datastore.
     * 
     * @param name the name of the workspace object
     * @param workSpaceObj the workspace object
     * @return the result of the check
     * @throws IOException
     */
    public ResultObject exists(String userID, String name, WorkspaceObject workSpaceObj)
        throws IOException;

    /**
     * Will copy a file from one folder to the other folder.
     * 
     * @param userID
     * @param source the source
     * @param destination the destination
     * @throws IOException
     */
    public boolean copy(String userID, WorkspaceObject source, String destination, WorkspaceObject wObject)
        throws IOException;

    /**
     * Used to add any additional files to the zip file which contains all the files of the
     * deployables.
     * 
     * @param userID the user id
     * @param destFolder the folder of addition.
     * @throws IOException
     */
    public void exportAdditionalFiles(String userID, WorkspaceObject destFolder, Zipper zipper)
        throws IOException;

    /**
     * Will do the copy of the objects in the file system in one transaction.
     * 
     * @param userID the userid of the user
     * @return the result object which contains the list of files which failed to copy for some reason
     * @throws IOException
     */
    public ResultObject bulkCopyOfWorkspaceObjects(String userID, List<String> filePaths,
            boolean isMoveOperation)
        throws IOException;

    /**
     * Will do bulk saving of the objects to the file system in one transaction.
     * 
     * @param userIDs the userids of the users
     * @return the result object which contains the list of files which failed to save for some reason
     * @throws IOException
     */
    public ResultObject bulkSaveOfWorkspaceObjects(String... userIDs)
        throws IOException;

    /**
     * Will do bulk delete of the objects of the file system in one transaction.
     * 
     * @param userID the userid of the user
     * @return the result object which contains the list of files which failed to delete for some
     *         reason
     * @throws IOException
     */
    public ResultObject bulkDeleteOfWorkspaceObjects(String userID, boolean isMoveOperation)
        throws IOException;

    /**
     * Will load the objects and based on filter , will reduce the amount of objects to load the folderPath.
     * 
     * @param root the root workspace object
     * @param filter the filter, to reduce the search
     * @param objectsMap the objects map, which is needed for caching
     * @param userIDs the userIDs
     * @return the map which contains the userDeployable key and its list of WorkspaceObjects
     */
    public Map<UserDeployableKey, List<WorkspaceObject>> loadObjects(WorkspaceObject root,
            FilenameFilter filter, Map<UserDeployableKey, List<WorkspaceObject>> objectsMap, String... userIDs)
        throws IOException;

    /**
     * Will format the workspace objects to the proper ones
     * 
     * @param objects The objects to format
     * @return the formatted WorkspaceObject. In some case , the return objectList and the passed
     *         object List will be different.
     */
    public WorkspaceObject[] format(List<WorkspaceObject> objects);

    /**
     * Will inform whether the implementation supports single object deletion or copy or save.
     */
    public boolean supportSingleObjectOperation();
}
