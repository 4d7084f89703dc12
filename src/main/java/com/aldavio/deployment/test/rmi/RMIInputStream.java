/*
 * Remote input stream whose array reads return the bytes as StreamData, because an RMI argument
 * array is copied and the caller's array is never filled.
 */
package com.aldavio.deployment.test.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RMIInputStream extends Remote{

  public int read() throws RemoteException;
  
  public StreamData read(byte[] b) throws RemoteException;
  
  public StreamData read(byte[] b, int off, int len) throws RemoteException;
  
  public long skip(long n) throws RemoteException;
  
  public int available() throws RemoteException;
  
  public void close() throws RemoteException;
}
