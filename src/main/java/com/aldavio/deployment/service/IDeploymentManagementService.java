/*
 * Declares the deployment operations on user workspaces: listing users and deployables, browsing
 * workspace folders, copying and deleting objects between users, and building and importing export
 * dumps. Most operations take user IDs plus WorkspaceObject paths and report through a
 * ResultObject instead of a plain value. All methods but setSelectedUsers, which declares
 * Exception, and getConnectedToBSUsers, which declares none, declare IOException.
 * ServerSideExportImportService calls createExportDumpOfAllUsers with operator "server" and then
 * reads the dump out of that user's workspace through the result's tmp object, so a result from
 * that call is expected to carry the dump's location.
 */
package com.aldavio.deployment.service;

import com.healthmarketscience.rmiio.RemoteInputStream;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ExistingWorkspaceObjects;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IDeploymentManagementService {
    public String[] getUsers() throws IOException;
    
    public Deployable[] getDeployables() throws IOException;
    
    public WorkspaceObject[] listFiles(String userID, WorkspaceObject folderObject) throws IOException;
    
    public WorkspaceObject[] listFilesRecursively(String userID, WorkspaceObject folderObject) throws IOException;
    
    /**
     * The copy overloads differ in how sources and targets are grouped: one source user with an
     * array of target users, a flat list plus varargs deployable names, a map keyed by user ID, a
     * map from one WorkspaceObject to a list of others, or a single source and destination pair.
     */
    public ResultObject copy(String srcUserID, String[] targetUsers, WorkspaceObject[] copyObjects) throws IOException;
    
    public ResultObject copy(List<UserWorkspaceObject> copyObjects, String... deployables) throws IOException;
    
    public ResultObject copy(Map<String, List<UserWorkspaceObject>> copyObjectsPerUser) throws IOException;
    
    public ResultObject copy(String srcUserID, String[] targetUsers, Map<WorkspaceObject, List<WorkspaceObject>> wkspcObjects) throws IOException;
    
    public ResultObject delete(String userID, WorkspaceObject[] deleteObjects, boolean recursive) throws IOException;
    
    public ResultObject delete(String userID, Map<WorkspaceObject, List<WorkspaceObject>> wkspcObjects) throws IOException;
    
    /**
     * Returns an RMIIO RemoteInputStream; a local caller turns it into an ordinary InputStream
     * with RemoteInputStreamClient.wrap, as the export job does with the workspace service's
     * stream.
     */
    public RemoteInputStream getInputStream(String userID, WorkspaceObject queryFile) throws IOException;
    
    public UserWorkspaceObject loadAllFileObjectsPerUser(String user) throws IOException;
    
    public List<UserWorkspaceObject> loadAllFileObjects(boolean useCache) throws IOException;
  
    public List<WorkspaceObject> getWorkspaceObjectsPerDeployable(String deployableName, String userID) throws IOException;
    
    public List<WorkspaceObject> getWorkspaceObjectsPerDeployableRecursively(String deployableName, String userID) throws IOException;
    
    /**
     * The two copyDeployable overloads take either explicit target user IDs with one
     * copyCompleteDirectory flag, or a map of named boolean options.
     */
    public ResultObject copyDeployable(String srcDeployableName, String[] targetDeployableNames, String[] targetUserIds, boolean copyCompleteDirectory) throws IOException;

    public ResultObject copyDeployable(String srcDeployableName, String[] targetDeployableNames, Map<String, Boolean> options) throws IOException;
    
    public ResultObject copyUserWorkspace(String srcUserID, String[] targetUserIds) throws IOException;
    
    /**
     * Called by the daily export job with operator "server"; the job reads getTmpObject from the
     * returned ResultObject, copies that file out of the server user's workspace and then deletes
     * it.
     */
    public ResultObject createExportDumpOfAllUsers(String operator) throws IOException;
    
    public ResultObject createExportDump(String operator, List<UserWorkspaceObject> selectedDeployables) throws IOException;
    
    /**
     * The importDump overloads name the source either as a map of users to objects with an
     * installed directory, as dump names for one target object, or as an import folder per user.
     */
    public ResultObject importDump(String targetDeployable, Map<String, List<UserWorkspaceObject>> usersDeployableObjects, File installedDir) throws IOException;

    public ResultObject importDump(String userID, WorkspaceObject targetObject, String[] dumpNames) throws IOException;
    
    public ResultObject importDump(String userID, Map<String, WorkspaceObject> importFoldersPerUser) throws IOException;
    
    public ResultObject getDependencies(String userId, WorkspaceObject fileAbsolute) throws IOException;
    
    public ExistingWorkspaceObjects[] checkForDuplicates(List<UserWorkspaceObject> objects, String[] users) throws IOException;
    
    public ExistingWorkspaceObjects[] checkForDuplicates(String operator, String[] selectedUsers, WorkspaceObject targetObject, WorkspaceObject[] sourceObjects) throws IOException;
    
    public ResultObject copy(String sourceUserID, WorkspaceObject srcFileObject, String destinationUserId, WorkspaceObject destinationObject) throws IOException;
    
    /**
     * Declares the broad Exception, unlike its neighbours, so callers must handle any checked
     * exception.
     */
    public void setSelectedUsers(Set<String> selectedUsers) throws Exception;
    
    public List<UserWorkspaceObject> loadDeployablesForUsers(Map<String, Set<String>> userDeployablesMap) throws IOException;
    
    /**
     * The only method here that declares no checked exception.
     */
    public String[] getConnectedToBSUsers();
}
