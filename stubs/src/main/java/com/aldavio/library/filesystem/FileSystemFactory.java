/* Stand-in for the trading platform's com.aldavio.library.filesystem.FileSystemFactory: only the members the
 * Deployment Manager calls. */
package com.aldavio.library.filesystem;

/**
 * Gives the file system service of this process (absolute paths on this machine).
 */
public class FileSystemFactory {

    private static final IFileSystemService FILE_SYSTEM = new LocalFileSystemService();

    public static IFileSystemService getFileSystem() {
        return FILE_SYSTEM;
    }
}
