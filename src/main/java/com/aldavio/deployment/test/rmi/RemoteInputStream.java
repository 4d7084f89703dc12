/*
 * Client-side adapter that makes an RMIInputStream stub usable as a plain InputStream, so
 * IOUtils.transferData can copy it like a local stream. Each RemoteException becomes an
 * IOException whose message includes the remote cause.
 */
package com.aldavio.deployment.test.rmi;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

public class RemoteInputStream extends InputStream {
  private RMIInputStream iStream = null;

  public RemoteInputStream(RMIInputStream iStream) {
    this.iStream = iStream;
  }

  @Override
  public int read() throws IOException {
    try {
      return iStream.read();
    } catch (RemoteException ex) {
      throw new IOException("IO Exception on Server: " + ex.getCause());
    }
  }

  @Override
  public int read(byte[] b) throws IOException {
    try {
      // Routes through the three-argument read so the copy back into b happens in one place.
      return read(b, 0, b.length);
    } catch (RemoteException ex) {
      throw new IOException("IO Exception on Server: " + ex.getCause());
    }
  }
  
  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    try {
      // The server returns its own buffer; only the first getNumBytesRead bytes are copied into b
      // at off, so 3 bytes read with off 10 fill b[10] to b[12].
      StreamData data = iStream.read(b, off, len);
      if(data.getNumBytesRead() == -1){
        return -1;
      }
      System.arraycopy(data.getDataRead(), 0, b, off, data.getNumBytesRead());
      return data.getNumBytesRead();
    } catch (RemoteException ex) {
        throw new IOException("IO Exception on Server: " + ex.getCause());
    }
  }

  @Override
  public long skip(long n) throws IOException {
    try {
      return iStream.skip(n);
    } catch (RemoteException ex) {
        throw new IOException("IO Exception on Server: " + ex.getCause());
    }   
  }

  @Override
  public int available() throws IOException{
    try {
      return iStream.available();
    } catch (RemoteException ex) {
        throw new IOException("IO Exception on Server: " + ex.getCause());
    }   
  }
  
  @Override
  public void close() throws IOException {
    try {
      iStream.close();
    } catch (RemoteException ex) {
        throw new IOException("IO Exception on Server: " + ex.getCause());
    }   
  }

}
