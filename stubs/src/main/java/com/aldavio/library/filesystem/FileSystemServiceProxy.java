/* Stand-in for the trading platform's com.aldavio.library.filesystem.FileSystemServiceProxy: only the members the
 * Deployment Manager calls. */
package com.aldavio.library.filesystem;

import com.aldavio.io.RegistrySource;
import com.aldavio.io.RemoteObjectSource;
import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;

/**
 * The server keeps its file system service in the registry under IFileSystemService's name; clients fetch
 * it by that name.
 */
public class FileSystemServiceProxy {

    private static final String CLASS_NAME = FileSystemServiceProxy.class.getName();

    private static final String NAME = IFileSystemService.class.getName();

    /**
     * Does nothing outside the server.
     */
    public static void registerFileSystemService() throws Exception {
        if (PropertyFile.getInstance().isServer()) {
            RegistrySource.getRegistry().put(NAME, FileSystemFactory.getFileSystem());
            Log.info(CLASS_NAME, "registerFileSystemService", "Registered file system service : " + NAME);
        }
    }

    public static IFileSystemService getFileSystemService() throws Exception {
        IFileSystemService service;
        if (PropertyFile.getInstance().isServer()) {
            service = (IFileSystemService) RegistrySource.getRegistry().get(NAME);
            if (service == null) {
                registerFileSystemService();
                service = (IFileSystemService) RegistrySource.getRegistry().get(NAME);
            }
        } else {
            service = (IFileSystemService) RemoteObjectSource.getRemoteObject(NAME, IFileSystemService.class);
            if (service == null) {
                throw new RuntimeException("There is no file system service registered with the name : " + NAME);
            }
        }
        return service;
    }
}
