/*
 * Server-side factory that opens a local file as an RMIInputStreamImpl, exports it on a second
 * port and rebinds its stub in a registry at the configured host and port before returning it.
 * Host and ports come from PropertyFile when the single instance is first built, and getInstance
 * is synchronized so only one instance is initialized and published.
 */
package com.aldavio.deployment.test.rmi;

import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.utils.rmi.RMIUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;

public class RemoteInputStreamFactory implements RemoteStreamFactory {

  String rmiHost;
  int rmiPort;
  int rmiPort2;
  private Registry rmiRegistry;

  private static RemoteInputStreamFactory factory;

  public static synchronized RemoteInputStreamFactory getInstance() throws RemoteException {
    if (factory == null) {
      RemoteInputStreamFactory newFactory = new RemoteInputStreamFactory();
      newFactory.initialize();
      factory = newFactory;
    }
    return factory;
  }

  public void initialize() throws RemoteException {
    try {
      rmiHost = PropertyFile.getInstance().getBasketServerHosts()[0];
      rmiPort = PropertyFile.getInstance().getBasketServerPorts()[0];
      // Port on which stream objects are exported, separate from the registry port.
      rmiPort2 = PropertyFile.getInstance().getBasketServerPort2(2151);
      createRegistry();
    } catch (Exception ex) {
      throw new RemoteException("Error in creating registry ", ex);
    }
  }

  @Override
  public RMIInputStream getStream(Stream stream, String filePath) throws RemoteException {
    RMIInputStream rmiInputStreamStub = null;
    RMIInputStreamImpl rmiInputStreamImpl = null;
    try {
      // Only FILE is handled; BUFFERED or FILE_BUFFERED return null without exporting anything.
      if (stream.equals(Stream.FILE)) {
        rmiInputStreamImpl = new RMIInputStreamImpl(new BufferedInputStream(new FileInputStream(new File(filePath))));

        rmiInputStreamStub = (RMIInputStream) RMIUtil.exportObject(rmiInputStreamImpl, rmiPort2);

        // Each call replaces the previous binding under the same name, so the registry holds only
        // the latest stream.
        rmiRegistry.rebind(RMIInputStream.class.getName(), rmiInputStreamStub);
        Log.info(this.getClass().getName(), "processAlgorithm", "Exported RMIInputStreamImpl successfully");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      // The exported stream is read and closed by the client; close it here only on failure
      if (rmiInputStreamImpl != null) {
        rmiInputStreamImpl.close();
      }
      throw new RemoteException("Error in fetching server stream ", ex);
    }
    return rmiInputStreamStub;
  }

  private Registry createRegistry() throws Exception {
    if (rmiRegistry == null) {
      rmiRegistry = RMIUtil.createRegistry(rmiHost, rmiPort);
      // A null registry from RMIUtil becomes an exception, which initialize rewraps as a
      // RemoteException.
      if (rmiRegistry == null) {
        throw new RuntimeException("Unable to create RMI registry.");
      }
    }
    return rmiRegistry;
  }

}
