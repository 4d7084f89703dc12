/*
 * Remote factory that returns a readable stream for a server file, with the enum selecting the
 * kind of stream.
 */
package com.aldavio.deployment.test.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteStreamFactory extends Remote {

  public enum Stream {
    BUFFERED, FILE, FILE_BUFFERED;
  }

  public RMIInputStream getStream(Stream stream, String filePath) throws RemoteException;
}
