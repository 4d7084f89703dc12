/* Stand-in for the trading platform's com.aldavio.library.filesystem.IFileSystemService: only the members the
 * Deployment Manager calls. */
package com.aldavio.library.filesystem;

import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteOutputStream;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * File operations on absolute paths of the server's file system.
 */
public interface IFileSystemService extends Remote {

    boolean createNewFolder(String path) throws RemoteException;

    boolean createNewFile(String path) throws RemoteException;

    boolean exists(String path) throws RemoteException;

    /** Deletes a file, or a folder with all it holds. */
    boolean delete(String path) throws RemoteException;

    /** Copies the file or folder at srcPath into the folder targetFolderPath. */
    void copy(String srcPath, String targetFolderPath) throws RemoteException;

    File[] listFiles(String folderPath, FilenameFilter filter) throws RemoteException;

    /** The files of the folder and of all its sub folders that the filter accepts. */
    File[] listFilesRecursively(String folderPath, FilenameFilter filter) throws RemoteException;

    byte[] download(String path) throws RemoteException;

    int getChunkSize() throws RemoteException;

    int getNumChunks(String path) throws RemoteException;

    /** Chunk numbers start at 1. */
    byte[] downloadChunk(int chunkNum, String path) throws RemoteException;

    InputStream getInputStream(String path) throws RemoteException;

    OutputStream getOutputStream(String path) throws RemoteException;

    RemoteInputStream getRMIIOInputStream(String path) throws RemoteException;

    RemoteOutputStream getRMIIOOutputStream(String path) throws RemoteException;

    /**
     * Creates an empty file in the server's temp folder whose name ends with the given name, and returns
     * its absolute path. Not called by the project itself: FileUploader.uploadToTemp needs it to learn
     * where the server keeps temp files.
     */
    String createTempFile(String name) throws RemoteException;
}
