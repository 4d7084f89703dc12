/* Stand-in for the trading platform's com.aldavio.library.filesystem.io.FileDownloader: only the members the
 * Deployment Manager calls. */
package com.aldavio.library.filesystem.io;

import com.aldavio.library.filesystem.IFileSystemService;
import com.healthmarketscience.rmiio.RemoteInputStreamClient;
import com.indigo.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Copies server files to this machine through a file system service.
 */
public class FileDownloader {

    private static final String CLASS_NAME = FileDownloader.class.getName();

    private final IFileSystemService service;

    private FileDownloader(IFileSystemService service) {
        this.service = service;
    }

    public static FileDownloader getInstance(IFileSystemService service) {
        return new FileDownloader(service);
    }

    /**
     * Streams the server file over rmiio into localDirPath under the same file name and returns the local
     * absolute path.
     */
    public String streamFileRMIIO(String serverFilePath, String localDirPath) throws Exception {
        File target = new File(localDirPath, new File(serverFilePath).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = RemoteInputStreamClient.wrap(service.getRMIIOInputStream(serverFilePath));
            out = new FileOutputStream(target);
            IOUtils.copy(in, out);
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
        }
        Log.info(CLASS_NAME, "streamFileRMIIO", "Downloaded " + serverFilePath + " to " + target);
        return target.getAbsolutePath();
    }
}
