/*
 * Server-side file service: each call takes a path on the server's file system and returns its
 * content whole, as one 10 MiB chunk, or as a remote stream. Chunk numbering starts at 1 and
 * getNumChunks rounds up, so a client loops from 1 to that count. The custom stream is created and
 * exported by RemoteInputStreamFactory, while the RMIIO stream wraps a buffered file input
 * directly.
 */
package com.aldavio.deployment.test.rmi;

import com.healthmarketscience.rmiio.SimpleRemoteInputStream;
import com.indigo.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.rmi.RemoteException;

/**
 * Upon remote client request, read file based on filepath and send that back to RMI Client over the
 * network.
 * 
 * 
 */
public class RemoteFileImpl implements IRemoteFile {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes per chunk; every chunk but the last is read at this
     * length.
     */
    public static final int CHUNK_SIZE = 10 * 1024 * 1024;

    @Override
    public byte[] download(String srcFilePath) throws RemoteException {
        File file = new File(srcFilePath);
        if (!file.exists()) {
            throw new RemoteException("File not found " + srcFilePath);
        }
        return readWholeFile(file);
    }

    @Override
    public byte[] downloadChunk(int chunkNum, String srcFilePath) throws RemoteException {
        File file = new File(srcFilePath);
        if (!file.exists()) {
            throw new RemoteException("File not found " + srcFilePath);
        }
        // The range check recomputes the chunk count from the file's current length on each call.
        if (!(chunkNum >= 0 && chunkNum <= getNumChunks(srcFilePath))) {
            throw new RemoteException("Invalid Chunk Number");
        }
        return readChunk(chunkNum, file);
    }

    private byte[] readChunk(int chunkNum, File srcFile) throws RemoteException {
        // A full-size buffer is allocated on every call, even for a short last chunk.
        byte arr[] = new byte[CHUNK_SIZE];
        RandomAccessFile randomFile = null;
        try {
            randomFile = new RandomAccessFile(srcFile, "r");
            // Chunk n starts at (n - 1) * CHUNK_SIZE; the long cast makes chunk 300 start at
            // 3,135,242,240 instead of overflowing int.
            randomFile.seek((long) (chunkNum - 1) * CHUNK_SIZE);
            int bytesRead = randomFile.read(arr, 0, CHUNK_SIZE);
            // -1 means the offset is at or past end of file; the client then writes nothing for
            // this chunk.
            if (bytesRead == -1) {
                return null;
            }
            // A short read is copied into an exact-length array so the client writes no trailing
            // zeros.
            if (bytesRead == CHUNK_SIZE) {
                return arr;
            } else {
                byte[] newByteArray = new byte[bytesRead];
                System.arraycopy(arr, 0, newByteArray, 0, bytesRead);
                return newByteArray;
            }
        } catch (IOException ex) {
            Log.logException(6, "Could not read file", ex);
            throw new RemoteException(ex.getMessage());
        } finally {
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (Exception ex) {
                }
            }
        }

    }

    @Override
    public int getNumChunks(String srcFilePath) throws RemoteException {
        File srcFile = new File(srcFilePath);
        if (!srcFile.exists()) {
            throw new RemoteException("File not found");
        }
        long fileSize = srcFile.length();
        // Rounds up: a 25 MiB file of 26,214,400 bytes gives 2 full chunks plus 1, so 3; an empty
        // file gives 0.
        return (int) ((fileSize % CHUNK_SIZE == 0) ? (fileSize / CHUNK_SIZE) : (fileSize / CHUNK_SIZE + 1));
    }

    @Override
    public int getChunkSize() throws RemoteException {
        return CHUNK_SIZE;
    }

    private byte[] readWholeFile(File file) throws RemoteException {
        // The length is cast to int and the whole file is held in a single array.
        int fileSize = (int) file.length();
        byte[] arr = new byte[fileSize];
        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(file));
            is.read(arr, 0, fileSize);
        } catch (IOException ex) {
            Log.logException(6, "Could not read file", ex);
            throw new RemoteException(ex.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
        }
        return arr;
    }

    @Override
    public String getPath() throws RemoteException {
        return "";
    }

    @Override
    public RMIInputStream getInputStream(String filePath) throws RemoteException {
        RemoteStreamFactory factory = RemoteInputStreamFactory.getInstance();
        RMIInputStream inputStream = factory.getStream(RemoteStreamFactory.Stream.FILE, filePath);
        return inputStream;
    }

    @Override
    public com.healthmarketscience.rmiio.RemoteInputStream getRMIIOInputStream(String filePath) throws RemoteException {
        try {
            // The file is opened here and handed to RMIIO; the client reads it through
            // RemoteInputStreamClient.wrap.
            return new SimpleRemoteInputStream(new BufferedInputStream(new FileInputStream(new File(filePath))));
        } catch (FileNotFoundException fex) {
            throw new RemoteException("File not found " + filePath, fex);
        } catch (IOException ex) {
            throw new RemoteException("Error in creating a gzip input stream for " + filePath);
        } 
    }
    
    
}
