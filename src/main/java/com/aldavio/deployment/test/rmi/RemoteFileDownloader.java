/*
 * Client-side transfer logic behind RMIClient: it fetches each source file through the remote file
 * stub in one of four ways and writes it under its base name in the target folder, printing
 * elapsed milliseconds. Whole and chunked downloads repeat numDownloads times, rewriting the same
 * local file on each pass. The two stream modes turn a remote stream into a local InputStream and
 * copy it with IOUtils.transferData. One lazily created instance is shared and keeps the stub from
 * the first getInstance call.
 */
package com.aldavio.deployment.test.rmi;

import com.healthmarketscience.rmiio.RemoteInputStreamClient;
import com.aldavio.deployment.utils.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RemoteFileDownloader {

  private IRemoteFile remoteFile;

  private static RemoteFileDownloader singleInstance;

  public static RemoteFileDownloader getInstance(IRemoteFile remoteFile) {
    // Later calls ignore their argument; the stub passed first is kept for the life of the
    // process.
    if (singleInstance == null) {
      singleInstance = new RemoteFileDownloader(remoteFile);
    }
    return singleInstance;
  }

  private RemoteFileDownloader(IRemoteFile remoteFile) {
    this.remoteFile = remoteFile;
  }

  /**
   * Pass count for whole and chunked downloads; each pass rewrites the file from scratch, so
   * values above 1 change only the timing output.
   */
  int numDownloads = 1;
  
  private void downloadFile(String srcFilePath, File targetFolder) throws IOException {
    long totalTimeElapsed = 0;
    for (int i = 0; i < numDownloads; i++) {
      long startTime = System.currentTimeMillis();
      // The whole file arrives as one array, so both sides must hold its full size in memory at
      // once.
      byte[] arr = remoteFile.download(srcFilePath);
      // Only the base name is kept: a source of a/b/file.bin is written as targetFolder/file.bin.
      writeFile(arr, targetFolder, (new File(srcFilePath)).getName());
      long endTime = System.currentTimeMillis();
      long timeElapsed = endTime - startTime;
      totalTimeElapsed += timeElapsed;
      System.out.println("Time to download " + srcFilePath + " = " + timeElapsed + "ms");
    }

  }

  private void writeFile(byte[] arr, File targetFolder, String fileName) throws IOException {
    File file = new File(targetFolder, fileName);
    if (!file.exists()) {
      file.createNewFile();
    }
    BufferedOutputStream os = null;
    try {
      // FileOutputStream truncates an existing file, so a rerun replaces its content rather than
      // appending.
      os = new BufferedOutputStream(new FileOutputStream(file));
      os.write(arr);
      os.flush();
    } catch (IOException ex) {
      ex.printStackTrace();
      System.out.println("Could not write file " + file.getAbsolutePath());
      throw ex;
    } finally {
      if (os != null) {
        try {
          // Flush and close errors during cleanup are swallowed so they do not replace an
          // exception from the write.
          os.flush();
          os.close();
        } catch (Exception ex) {
        }
      }
    }
  }

  public void downloadFiles(String[] sourceFiles, File targetFolder) throws IOException {
    for (String sourceFile : sourceFiles) {
      downloadFile(sourceFile, targetFolder);
    }

  }

  public void downloadChunkedFile(String srcFilePath, File targetFolder) throws IOException {
    long totalTimeElapsed = 0;
    int numChunks = remoteFile.getNumChunks(srcFilePath);
    System.out.println("Num chunks = " + numChunks + " for file " + srcFilePath);
    // An empty source file reports zero chunks and is refused instead of being created empty
    // locally.
    if (numChunks == 0) {
      throw new IOException("No chunks to download");
    }
    File file = new File(targetFolder, (new File(srcFilePath)).getName());
    if (!file.exists()) {
      file.createNewFile();
    }
    BufferedOutputStream os = null;
    for (int i = 0; i < numDownloads; i++) {
      long startTime = System.currentTimeMillis();

      try {
        os = new BufferedOutputStream(new FileOutputStream(file));
        // Chunks are numbered from 1 to numChunks; a 25 MiB file with 10 MiB chunks gives 1, 2, 3,
        // the last holding 5 MiB.
        for (int chunkId = 1; chunkId <= numChunks; chunkId++) {
          byte[] arr = remoteFile.downloadChunk(chunkId, srcFilePath);
          // A null chunk means the server read nothing at that offset, so nothing is written for
          // it.
          if (arr != null) {
            os.write(arr);
          }
          System.out.println("Downloaded Chunk " + chunkId + " for file " + srcFilePath);
        }
        os.flush();
      } catch (IOException ex) {
        ex.printStackTrace();
        throw ex;
      } finally {
        if (os != null) {
          try {
            os.flush();
            os.close();
          } catch (Exception ex) {
          }
        }
      }
      long endTime = System.currentTimeMillis();
      long timeElapsed = endTime - startTime;
      totalTimeElapsed += timeElapsed;
      System.out.println("Time to download (Chunk) " + srcFilePath + " = " + timeElapsed + "ms");
    }
  }

  public void downloadFilesViaChunking(String[] sourceFiles, File targetFolder) throws IOException {
    for (String sourceFile : sourceFiles) {
      downloadChunkedFile(sourceFile, targetFolder);
    }
  }

  public void downloadFiles(String[] srcFiles, boolean enableChunking, String targetFolderPath) throws IOException {
    File targetFolder = new File(targetFolderPath);
    // Creates the folder when missing and fails only when it is absent and cannot be created.
    if (!(targetFolder.exists() || targetFolder.mkdirs())) {
      throw new IllegalArgumentException("Invalid target folder " + targetFolderPath);
    }

    if (!enableChunking) {
      downloadFiles(srcFiles, targetFolder);
    } else {
      downloadFilesViaChunking(srcFiles, targetFolder);
    }
  }

  public void streamFiles(String[] srcFiles, String targetFolder) throws IOException {
    for (String srcFile : srcFiles) {
      streamFile(srcFile, targetFolder);
    }
  }

  public void streamFilesByRMI(String[] srcFiles, String targetFolder) throws IOException {
    for (String srcFile : srcFiles) {
      streamFileByRMI(srcFile, targetFolder);
    }
  }

  public void streamFileByRMI(String srcFilePath, String targetFolder) throws IOException {
    long startTime = System.currentTimeMillis();

    // The RMIIO stream is requested before the try, so a missing source fails before any local
    // file is created.
    com.healthmarketscience.rmiio.RemoteInputStream remoteIn = remoteFile.getRMIIOInputStream(srcFilePath);
    InputStream in = null;
    BufferedOutputStream out = null;
    try {
      in = RemoteInputStreamClient.wrap(remoteIn);
      File file = new File(targetFolder, (new File(srcFilePath)).getName());
      if (!file.exists()) {
        file.createNewFile();
      }
      out = new BufferedOutputStream(new FileOutputStream(file));
      IOUtils.transferData(in, out);
    } finally {
      IOUtils.closeStreams(in, out);
    }
    long endTime = System.currentTimeMillis();
    long timeElapsed = endTime - startTime;
    System.out.println("Time to download (StreamRMI) " + srcFilePath + " = " + timeElapsed + "ms");
  }

  public void streamFile(String srcFilePath, String targetFolder) throws IOException {
    long startTime = System.currentTimeMillis();

    RemoteInputStream in = null;
    BufferedOutputStream out = null;
    try {
      in = new RemoteInputStream(remoteFile.getInputStream(srcFilePath));
      File file = new File(targetFolder, (new File(srcFilePath)).getName());
      if (!file.exists()) {
        file.createNewFile();
      }
      out = new BufferedOutputStream(new FileOutputStream(file));
      IOUtils.transferData(in, out);
    } finally {
      // The nested finally closes the local file even when closing the remote stream throws.
      try {
        if (in != null)
          in.close();
      } finally {
        if (out != null)
          out.close();
      }
    }
    long endTime = System.currentTimeMillis();
    long timeElapsed = endTime - startTime;
    System.out.println("Time to download (Stream) " + srcFilePath + " = " + timeElapsed + "ms");
  }
}
