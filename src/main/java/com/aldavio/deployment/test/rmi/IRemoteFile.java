/*
 * Remote contract for pulling a server file to a client: whole in one byte array, in numbered
 * fixed-size chunks, or through either of two remote stream types.
 */
package com.aldavio.deployment.test.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Download file on RMI server.
 *
 */
public interface IRemoteFile extends Remote {

  public byte[] download(String srcFilePath) throws RemoteException;

  public byte[] downloadChunk(int chunkNum, String srcFilePath) throws RemoteException;

  public int getChunkSize() throws RemoteException;

  public int getNumChunks(String srcFilePath) throws RemoteException;

  public String getPath() throws RemoteException;

  public RMIInputStream getInputStream(String filePath) throws RemoteException;

  public com.healthmarketscience.rmiio.RemoteInputStream getRMIIOInputStream(String src) throws RemoteException;

}
