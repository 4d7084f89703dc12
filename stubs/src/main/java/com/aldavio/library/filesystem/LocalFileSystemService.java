/* Stand-in for the trading platform's file system service implementation (behind FileSystemFactory); not named by
 * the Deployment Manager, which uses it only as IFileSystemService. */
package com.aldavio.library.filesystem;

import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteOutputStream;
import com.healthmarketscience.rmiio.SimpleRemoteInputStream;
import com.healthmarketscience.rmiio.SimpleRemoteOutputStream;
import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * IFileSystemService over java.io.
 */
class LocalFileSystemService implements IFileSystemService {

    private static final String CLASS_NAME = LocalFileSystemService.class.getName();

    static final int CHUNK_SIZE = 64 * 1024;

    public boolean createNewFolder(String path) throws RemoteException {
        File folder = new File(path);
        return folder.mkdirs() || folder.isDirectory();
    }

    public boolean createNewFile(String path) throws RemoteException {
        File file = new File(path);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            return file.createNewFile() || file.isFile();
        } catch (IOException ex) {
            throw new RemoteException("Cannot create file " + path, ex);
        }
    }

    public boolean exists(String path) throws RemoteException {
        return new File(path).exists();
    }

    public boolean delete(String path) throws RemoteException {
        return FileUtils.deleteQuietly(new File(path));
    }

    public void copy(String srcPath, String targetFolderPath) throws RemoteException {
        File src = new File(srcPath);
        File targetFolder = new File(targetFolderPath);
        try {
            if (src.isDirectory()) {
                FileUtils.copyDirectoryToDirectory(src, targetFolder);
            } else {
                FileUtils.copyFileToDirectory(src, targetFolder);
            }
        } catch (IOException ex) {
            Log.error(CLASS_NAME, "copy", "Cannot copy " + srcPath + " to " + targetFolderPath, ex);
            throw new RemoteException("Cannot copy " + srcPath + " to " + targetFolderPath, ex);
        }
    }

    public File[] listFiles(String folderPath, FilenameFilter filter) throws RemoteException {
        File[] files = new File(folderPath).listFiles(filter);
        return files == null ? new File[0] : files;
    }

    public File[] listFilesRecursively(String folderPath, FilenameFilter filter) throws RemoteException {
        List<File> list = new ArrayList<File>();
        collect(new File(folderPath), filter, list);
        return list.toArray(new File[list.size()]);
    }

    private void collect(File folder, FilenameFilter filter, List<File> list) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (filter == null || filter.accept(folder, child.getName())) {
                list.add(child);
            }
            if (child.isDirectory()) {
                collect(child, filter, list);
            }
        }
    }

    public byte[] download(String path) throws RemoteException {
        try {
            return FileUtils.readFileToByteArray(existing(path));
        } catch (IOException ex) {
            throw new RemoteException("Cannot read " + path, ex);
        }
    }

    public int getChunkSize() throws RemoteException {
        return CHUNK_SIZE;
    }

    public int getNumChunks(String path) throws RemoteException {
        long length = existing(path).length();
        return (int) ((length + CHUNK_SIZE - 1) / CHUNK_SIZE);
    }

    public byte[] downloadChunk(int chunkNum, String path) throws RemoteException {
        File file = existing(path);
        if (chunkNum < 1 || chunkNum > getNumChunks(path)) {
            throw new RemoteException("Invalid chunk number " + chunkNum + " for " + path);
        }
        long offset = (long) (chunkNum - 1) * CHUNK_SIZE;
        byte[] chunk = new byte[(int) Math.min(CHUNK_SIZE, file.length() - offset)];
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            raf.seek(offset);
            raf.readFully(chunk);
            return chunk;
        } catch (IOException ex) {
            throw new RemoteException("Cannot read chunk " + chunkNum + " of " + path, ex);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ex) {
                    // nothing to do
                }
            }
        }
    }

    public InputStream getInputStream(String path) throws RemoteException {
        try {
            return new BufferedInputStream(new FileInputStream(existing(path)));
        } catch (IOException ex) {
            throw new RemoteException("Cannot open " + path, ex);
        }
    }

    public OutputStream getOutputStream(String path) throws RemoteException {
        try {
            return new BufferedOutputStream(new FileOutputStream(path));
        } catch (IOException ex) {
            throw new RemoteException("Cannot open " + path, ex);
        }
    }

    public RemoteInputStream getRMIIOInputStream(String path) throws RemoteException {
        return new SimpleRemoteInputStream(getInputStream(path)).export();
    }

    public RemoteOutputStream getRMIIOOutputStream(String path) throws RemoteException {
        return new SimpleRemoteOutputStream(getOutputStream(path)).export();
    }

    public String createTempFile(String name) throws RemoteException {
        File tmpDir = new File(PropertyFile.getInstance().getDataDir(), "tmp" + File.separator + "uploads");
        try {
            tmpDir.mkdirs();
            File file = File.createTempFile("upload_", "_" + name, tmpDir);
            file.deleteOnExit();
            return file.getAbsolutePath();
        } catch (IOException ex) {
            throw new RemoteException("Cannot create a temp file in " + tmpDir, ex);
        }
    }

    private File existing(String path) throws RemoteException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new RemoteException("File not found " + path);
        }
        return file;
    }
}
