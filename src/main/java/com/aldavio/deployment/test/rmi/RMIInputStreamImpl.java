/*
 * Server-side object that serves a local InputStream over RMI, turning each IOException into a
 * RemoteException that keeps the cause. Array reads ignore the passed array and offset and return
 * a fresh buffer of the requested length together with the count actually read.
 */
package com.aldavio.deployment.test.rmi;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

public class RMIInputStreamImpl implements RMIInputStream {

    private static final long serialVersionUID = 1L;
    private InputStream iStream;

    public RMIInputStreamImpl(InputStream is) {
        this.iStream = is;
    }

    @Override
    public int read() throws RemoteException {
        try {
            return iStream.read();
        } catch (IOException ex) {
            throw new RemoteException("IO Exception on Server", ex);
        }
    }

    @Override
    public StreamData read(byte[] b) throws RemoteException{
        try {
            return read(0, b.length);
        } catch (IOException ex) {
            throw new RemoteException("IO Exception on Server", ex);
        }
    }

    @Override
    public StreamData read(byte[] b, int off, int len) throws RemoteException{
        try {
            // Only len matters here; the offset is applied by the client when it copies the
            // returned data into its own array.
            return read(off, len);
        } catch (IOException ex) {
            throw new RemoteException("IO Exception on Server", ex);
        }
    }
    
    private StreamData read(int off, int len) throws IOException {
        try {
            // The buffer is always len bytes even when fewer are read, so the whole array is
            // serialized back; the count tells the client how many bytes are valid, and is -1 at
            // end of stream.
            byte[] data = new byte[len];
            int numBytes = iStream.read(data, 0, len);

            return new StreamData(data, numBytes);
        } catch (IOException ex) {
            throw new RemoteException("IO Exception on Server", ex);
        }
    }

    @Override
    public long skip(long n) throws RemoteException {
        try {
            return iStream.skip(n);
        } catch (IOException ex) {
            throw new RemoteException("IO Exception on Server", ex);
        }
    }

    @Override
    public int available() throws RemoteException{
        try {
            return iStream.available();
        } catch (IOException ex) {
            throw new RemoteException("IO Exception on Server", ex);
        }
    }

    @Override
    public void close() throws RemoteException{
        try {
            iStream.close();
        } catch (IOException ex) {
            throw new RemoteException("IO Exception on Server", ex);
        }
    }

}
