/*
 * Lists stored export dumps as FileObjects and streams a chosen dump to remote callers through
 * RMIIO.
 */
package com.aldavio.deployment.service;

import com.healthmarketscience.rmiio.RemoteInputStream;
import com.aldavio.library.filesystem.FileObject;

import java.io.IOException;

public interface IExportImportService {
    public FileObject[] getExportedDumps() throws IOException;
    public RemoteInputStream getInputStream(FileObject dump) throws IOException;
}
