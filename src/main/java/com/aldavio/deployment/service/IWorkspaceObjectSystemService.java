/*
 * Defines the RMI-remote file operations on a user's workspace, each addressed by a user ID plus a
 * WorkspaceObject, which ServerSideWorkspaceObjectSystemService resolves to an absolute path for
 * that user. Because the interface extends Remote, every method declares RemoteException. Content
 * moves whole through download, in pieces through getChunkSize, getNumChunks and downloadChunk, or
 * as streams, with the RMIIO variants used to carry a stream across the connection.
 */
package com.aldavio.deployment.service;

import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteOutputStream;
import com.aldavio.deployment.data.WorkspaceObject;

import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IWorkspaceObjectSystemService extends Remote{
    public boolean create(String userID, WorkspaceObject destWorkspaceObject) throws RemoteException;
    
    public byte[] download(String userID, WorkspaceObject srcFileObject) throws RemoteException;
    
    /**
     * A caller asks getNumChunks for the count and then fetches each chunk by number; getChunkSize
     * takes no file, so the chunk size is the same for every file.
     */
    public byte[] downloadChunk(String userID, int chunkNum, WorkspaceObject srcFileObject) throws RemoteException;
    
    public int getChunkSize() throws RemoteException;
    
    public int getNumChunks(String userID, WorkspaceObject srcFileObject) throws RemoteException;
    
    public InputStream getInputStream(String userID, WorkspaceObject queryObject) throws RemoteException;
    
    public OutputStream getOutputStream(String userID, WorkspaceObject queryObject) throws RemoteException;
    
    public RemoteInputStream getRMIIOInputStream(String userID, WorkspaceObject queryObject) throws RemoteException; 
    
    public RemoteOutputStream getRMIIOOutputStream(String userID, WorkspaceObject queryObject) throws RemoteException;
    
    public void copy(String srcUserID, WorkspaceObject srcFileObject, String destUserID, WorkspaceObject destObject) throws RemoteException;
    
    /**
     * The filter is handed to the file system; listFilesRecursively differs only in walking
     * subfolders too.
     */
    public WorkspaceObject[] listFiles(String userID, WorkspaceObject folderObject, FilenameFilter filter) throws RemoteException;
    
    public WorkspaceObject[] listFilesRecursively(String userID, WorkspaceObject folderObject, FilenameFilter filter) throws RemoteException;
    
    public boolean delete(String userID, WorkspaceObject queryObject) throws RemoteException;
    
    /**
     * Both temp creators return the new object as a user-relative WorkspaceObject, so it can be
     * passed back into the other methods.
     */
    public WorkspaceObject createTmpFile(String userID) throws RemoteException;
    
    public WorkspaceObject createTmpFolder(String userID) throws RemoteException;
    
    public boolean exists(String userID,  WorkspaceObject wkspcObject) throws RemoteException;
}
