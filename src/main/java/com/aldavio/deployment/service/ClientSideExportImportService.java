/*
 * Client-side singleton that forwards export/import calls to a remote service obtained from
 * ExportImportServiceProxy and downloads exported dumps into local files. getInstance creates the
 * single instance on first call under the class lock, and the constructor stores the proxy in a
 * static field that the other methods use. downloadZipFile builds on getInputStream, wrapping the
 * remote stream so it can be read as a local InputStream.
 */
package com.aldavio.deployment.service;

import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStreamClient;
import com.indigo.utils.Log;
import com.aldavio.deployment.utils.IOUtils;
import com.aldavio.library.filesystem.FileObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ClientSideExportImportService implements IExportImportService {

    static ClientSideExportImportService instance;

    /**
     * Set only by initialize, so it is null until getInstance has succeeded once.
     */
    static IExportImportService proxyService;

    private ClientSideExportImportService() throws Exception {
        initialize();
    }

    public synchronized static ClientSideExportImportService getInstance()
            throws Exception {
        // If construction throws, instance stays null and the next call tries again.
        if (instance == null) {
            instance = new ClientSideExportImportService();
        }
        return instance;

    }

    private void initialize() throws Exception {
        Log.debug(getClass().getName(), "initialize", "Initializing....");
        proxyService = ExportImportServiceProxy.getExportImportService();
    }

    @Override
    public FileObject[] getExportedDumps() throws IOException {
        Log.debug(getClass().getName(), "getExportedDumps",
                "Fetching Exported Dumps ....");
        return proxyService.getExportedDumps();
    }

    @Override
    public RemoteInputStream getInputStream(FileObject fileObject)
            throws IOException {
        Log.debug(getClass().getName(), "getInputStream",
                "Fetching input stream for " + fileObject);
        return proxyService.getInputStream(fileObject);

    }

    public File downloadZipFile(FileObject fileObject, File downloadFolder)
            throws IOException {
        Log.debug(getClass().getName(), "downloadZipFile", "Downloading "
                + fileObject + " into " + downloadFolder);
        // Null arguments and a missing folder are rejected before any remote call is made.
        if (fileObject == null || downloadFolder == null) {
            Log.error(getClass().getName(), "downloadZipFile",
                    "Invalid arguments, null argument");

            throw new IOException("Invalid arguments, null argument");
        }

        if (!downloadFolder.exists()) {
            Log.error(getClass().getName(), "downloadZipFile",
                    "downloadfolder does not exist " + downloadFolder);
            throw new IOException("downloadfolder does not exist "
                    + downloadFolder);
        }
        // The local file takes the remote object's name; an existing file of that name is
        // overwritten by FileOutputStream.
        File archiveFile = new File(downloadFolder, fileObject.getName());
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            RemoteInputStream remoteInputStream = getInputStream(fileObject);
            inputStream = RemoteInputStreamClient.wrap(remoteInputStream);
            outputStream = new FileOutputStream(archiveFile);
            IOUtils.transferData(inputStream, outputStream);
        } finally {
            // Both streams are closed whether or not the transfer succeeds, and a transfer error
            // still propagates to the caller.
            IOUtils.closeStreams(inputStream, outputStream);
        }
        return archiveFile;
    }
}
