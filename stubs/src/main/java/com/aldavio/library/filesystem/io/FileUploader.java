/* Stand-in for the trading platform's com.aldavio.library.filesystem.io.FileUploader: only the members the
 * Deployment Manager calls. */
package com.aldavio.library.filesystem.io;

import com.aldavio.library.filesystem.IFileSystemService;
import com.healthmarketscience.rmiio.RemoteOutputStreamClient;
import com.indigo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Copies files of this machine to the server through a file system service.
 */
public class FileUploader {

    private static final String CLASS_NAME = FileUploader.class.getName();

    private final IFileSystemService service;

    private FileUploader(IFileSystemService service) {
        this.service = service;
    }

    public static FileUploader getInstance(IFileSystemService service) {
        return new FileUploader(service);
    }

    /**
     * Streams the file over rmiio into a new file of the server's temp folder and returns that file's
     * absolute server path.
     */
    public String uploadToTemp(File localFile) throws Exception {
        String serverPath = service.createTempFile(localFile.getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(localFile);
            out = RemoteOutputStreamClient.wrap(service.getRMIIOOutputStream(serverPath));
            IOUtils.copy(in, out);
            // closing the remote stream flushes it to the server file; a failure here must be seen
            out.close();
            out = null;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        Log.info(CLASS_NAME, "uploadToTemp", "Uploaded " + localFile + " to " + serverPath);
        return serverPath;
    }
}
