/*
 * Implements the workspace file operations on the server by turning each user ID plus
 * WorkspaceObject into an absolute path with FileSystemUtil.getAbsolutePath and handing that path
 * to the file system from FileSystemFactory.getFileSystem(). The file system is looked up again on
 * every call instead of being held in a field, so the class keeps no state of its own. Results
 * flow back through FileSystemUtil.getWorkspaceObject, which turns listed and newly created Files
 * into user-relative WorkspaceObjects. create, the two folder listings and the temp creators add
 * checks of their own; the other methods pass the file system's answer straight back.
 */
package com.aldavio.deployment.service;

import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteOutputStream;
import com.indigo.utils.Log;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.utils.DeploymentUtils;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.library.filesystem.FileSystemFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServerSideWorkspaceObjectSystemService implements IWorkspaceObjectSystemService{
    
    @Override
    public boolean create(String userID, WorkspaceObject object) throws RemoteException {
        Log.info(getClass().getName(), "create", "Creating file " + object);
        
        String filePath = FileSystemUtil.getAbsolutePath(userID, object);
        if(new File(filePath).exists())
            return true;
        
        // isFolder picks folder or file creation; the result is the file system's own success
        // flag.
        if(object.isFolder()) {
            return FileSystemFactory.getFileSystem().createNewFolder(filePath);
        } else {
            return FileSystemFactory.getFileSystem().createNewFile(filePath);
        }
    }
    
    @Override
    public byte[] download(String userID, WorkspaceObject srcFileObject) throws RemoteException { 
        Log.info(getClass().getName(), "download", "Downloading file " + srcFileObject);
        
        String srcFilePath = FileSystemUtil.getAbsolutePath(userID, srcFileObject);
        return FileSystemFactory.getFileSystem().download(srcFilePath);
    }
    
    @Override
    public byte[] downloadChunk(String userID, int chunkNum, WorkspaceObject srcFileObject) throws RemoteException {
        Log.info(getClass().getName(), "downloadChunk", "Downloading chunk number " + chunkNum + " for file " + srcFileObject);
        
        String srcFilePath = FileSystemUtil.getAbsolutePath(userID, srcFileObject);
        return FileSystemFactory.getFileSystem().downloadChunk(chunkNum, srcFilePath);
    }
    
    @Override
    public int getNumChunks(String userID, WorkspaceObject srcFileObject) throws RemoteException {
        Log.info(getClass().getName(), "getNumChunks", "Fetchign number of chunks for file  " + srcFileObject);
        
        String srcFilePath = FileSystemUtil.getAbsolutePath(userID, srcFileObject);
        return FileSystemFactory.getFileSystem().getNumChunks(srcFilePath);
    }
    
    @Override
    public int getChunkSize() throws RemoteException {
        return FileSystemFactory.getFileSystem().getChunkSize();
    }
    
    @Override
    public InputStream getInputStream(String userID, WorkspaceObject srcFileObject) throws RemoteException {
        Log.debug(getClass().getName(), "getInputStream", "Fetching Custom InputStream for " + srcFileObject);
        
        String srcFilePath = FileSystemUtil.getAbsolutePath(userID, srcFileObject);
        return FileSystemFactory.getFileSystem().getInputStream(srcFilePath);
    }
    
    @Override
    public OutputStream getOutputStream(String userID, WorkspaceObject srcFileObject) throws RemoteException {
        Log.debug(getClass().getName(), "getOutputStream", "Fetching OutputStream for " + srcFileObject);
        
        String srcFilePath = FileSystemUtil.getAbsolutePath(userID, srcFileObject);
        return FileSystemFactory.getFileSystem().getOutputStream(srcFilePath);
    }
            
    @Override
    public RemoteInputStream getRMIIOInputStream(String userID, WorkspaceObject srcFileObject) throws RemoteException {
        Log.debug(getClass().getName(), "getRMIIOInputStream", "Fetching RMIIO InputStream for " + srcFileObject);
        
        String srcFilePath = FileSystemUtil.getAbsolutePath(userID, srcFileObject);
        return FileSystemFactory.getFileSystem().getRMIIOInputStream(srcFilePath);
    }
    
    @Override
    public RemoteOutputStream getRMIIOOutputStream(String userID, WorkspaceObject srcFileObject) throws RemoteException{
        Log.debug(getClass().getName(), "getRMIIOOutputStream", "Fetching RMIIO OutputStream for " + srcFileObject);
        
        String srcFilePath = FileSystemUtil.getAbsolutePath(userID, srcFileObject);
        return FileSystemFactory.getFileSystem().getRMIIOOutputStream(srcFilePath);
    }
    
    @Override
    public void copy(String srcUserID, WorkspaceObject srcFileObject,String targetUserID, WorkspaceObject targetFileObject) throws RemoteException {
        Log.info(getClass().getName(), "copy", "Copying " + srcFileObject + " from user " + srcUserID + " to " + targetFileObject + " of user " + targetUserID);
        
        String srcPath = FileSystemUtil.getAbsolutePath(srcUserID, srcFileObject);
        String targetFolderPath = FileSystemUtil.getAbsolutePath(targetUserID, targetFileObject);
        FileSystemFactory.getFileSystem().copy(srcPath, targetFolderPath);
    }
    
    @Override
    public WorkspaceObject[] listFilesRecursively(String userID, WorkspaceObject folderObject,  FilenameFilter filter) throws RemoteException {
        Log.info(getClass().getName(), "listFiles", "Listing files for folder " + folderObject);
        
        String srcFolderPath = FileSystemUtil.getAbsolutePath(userID, folderObject);
        File srcFolder = new File(srcFolderPath);
        if(!srcFolder.exists()) {
            throw new RemoteException("source folder does not exist " + srcFolderPath);
        } 
        
        ArrayList<WorkspaceObject> list = new ArrayList<WorkspaceObject>();
        // Passing true selects the file system's recursive listing inside the shared helper.
        listFiles(userID, srcFolder, list, filter, true);
        return list.toArray(new WorkspaceObject[0]);
    }
    
    @Override
    public WorkspaceObject[] listFiles(String userID, WorkspaceObject folderObject, FilenameFilter filter) throws RemoteException {
        Log.info(getClass().getName(), "listFiles", "Listing files for folder " + folderObject);
        
        String srcFolderPath = FileSystemUtil.getAbsolutePath(userID, folderObject);
        File srcFolder = new File(srcFolderPath);
        if(!srcFolder.exists()) {
            Log.error(getClass().getName(), "listFiles", "source folder does not exist " + srcFolderPath);
            throw new RemoteException("source folder does not exist " + srcFolderPath);
        }
        
        // Checked after existence so a missing path and a plain file get different messages.
        if(!srcFolder.isDirectory()) {
            Log.error(getClass().getName(), "listFiles", "Cannot call listFiles for file " + srcFolderPath);
            throw new RemoteException("Cannot call listFiles for file " + srcFolderPath);
        }
        
        ArrayList<WorkspaceObject> list = new ArrayList<WorkspaceObject>();
        listFiles(userID, srcFolder, list, filter, false);
        return list.toArray(new WorkspaceObject[0]);
    }
    
    /**
     * Appends to the given list instead of returning one; both public listings start from a fresh
     * list holding only WorkspaceObjects and turn it into an array.
     */
    private void listFiles(String userID, File srcFolder, List list, FilenameFilter filter, boolean recursive) throws RemoteException {
        File[] files = null;
        if(recursive) {
            files = FileSystemFactory.getFileSystem().listFilesRecursively(srcFolder.getAbsolutePath(), filter);
        } else {
            files = FileSystemFactory.getFileSystem().listFiles(srcFolder.getAbsolutePath(), filter);
        }
        // A null or empty listing leaves the list empty, so callers return a zero-length array,
        // not null.
        if(files == null || files.length == 0) {
            Log.info(getClass().getName(), "listFiles", "No files found in folder  " + srcFolder);
            return;
        }
        
        for (File file : files) {
            // Each File is converted back to a user-relative WorkspaceObject, so results can be
            // passed straight into the other methods.
            list.add(FileSystemUtil.getWorkspaceObject(userID, file));
        }
    }
    
    @Override
    public boolean delete(String userID, WorkspaceObject srcFileObject) throws RemoteException {
        Log.info(getClass().getName(), "delete", "Deleting file  " + srcFileObject);
        
        String filePath = FileSystemUtil.getAbsolutePath(userID, srcFileObject);
        // Returns the file system's success flag instead of throwing when deleting fails.
        return FileSystemFactory.getFileSystem().delete(filePath);
    }
    
    @Override
    public WorkspaceObject createTmpFile(String userID) throws RemoteException {
        Log.info(getClass().getName(), "createTmpFile", "Creating tmp file for  " + userID);
        
        String tmpDirPath = FileSystemUtil.getTempDir(userID);
        // The name depends only on the current time, so the resolution of
        // getFormattedDateForTempFile decides whether two calls in quick succession pick the same
        // name.
        File tmpFile = new File(tmpDirPath, "tmp_file_"+ DeploymentUtils.getFormattedDateForTempFile(new Date()));
        
        boolean success = FileSystemFactory.getFileSystem().createNewFile(tmpFile.getAbsolutePath());
        // Failure becomes a RemoteException, so a caller never receives a WorkspaceObject for a
        // file that was not created.
        if(!success) {
            Log.error(getClass().getName(), "createTmpFile", "Cannot create temp file " + tmpFile);
            throw new RemoteException("Cannot create temp file " + tmpFile);
        }
        
        // deleteOnExit removes the file at normal JVM exit if it still exists.
        tmpFile.deleteOnExit();
        return FileSystemUtil.getWorkspaceObject(userID, tmpFile);
    }
    
    @Override
    public WorkspaceObject createTmpFolder(String userID) throws RemoteException {
        Log.info(getClass().getName(), "createTmpFolder", "Creating tmp folder for  " + userID);
        
        String tmpDirPath = FileSystemUtil.getTempDir(userID);
        File tmpFolder = new File(tmpDirPath, "tmp_folder_"+ DeploymentUtils.getFormattedDateForTempFile(new Date()));
        
        boolean success = FileSystemFactory.getFileSystem().createNewFolder(tmpFolder.getAbsolutePath());
        if(!success) {
            Log.error(getClass().getName(), "createTmpFolder", "Cannot create temp folder " + tmpFolder);
            throw new RemoteException("Cannot create temp folder " + tmpFolder);
        }
        
        // At JVM exit File.delete is used, which removes the folder only if it is empty by then.
        tmpFolder.deleteOnExit();
        return FileSystemUtil.getWorkspaceObject(userID, tmpFolder);
    }
    
    @Override
    public boolean exists(String userID, WorkspaceObject wkspcObject) throws RemoteException {
        Log.info(getClass().getName(), "exists", "Checkin whether  " + wkspcObject + " exists ");
        
        String filePath = FileSystemUtil.getAbsolutePath(userID, wkspcObject);
        // Existence is answered by the file system here, while create checks with java.io.File
        // directly.
        return FileSystemFactory.getFileSystem().exists(filePath);
    }
}
