/*
 * Command-line client that looks up the file service and the stream factory in an RMI registry,
 * then downloads the named files into a local folder in one of four modes picked by a numeric
 * flag. The constructor resolves both stubs at once, so a missing binding fails construction
 * rather than a later download. Every download method hands the file stub to the shared
 * RemoteFileDownloader singleton, which does the transfer and the timing.
 */
package com.aldavio.deployment.test.rmi;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class RMIClient {

    private String rmiHost;
    private int rmiPort;
    private IRemoteFile remoteFile;
    private RemoteStreamFactory streamFactory;
    
    public RMIClient(String host, int port) throws RemoteException {
        rmiHost = host;
        rmiPort = port;
        createStubs();
    }

    private Registry getRegistry() throws RemoteException {
        Registry rmiRegistry = LocateRegistry.getRegistry(rmiHost, rmiPort);
        // getRegistry alone makes no network call; list() does, so an unreachable registry fails
        // here instead of at the first lookup.
        rmiRegistry.list();
        return rmiRegistry;
    }

    private void createStubs() throws RemoteException {
        try {
            Registry registry = getRegistry();

            // Lookups use each interface's fully qualified class name as the binding name.
            remoteFile = (IRemoteFile) registry.lookup(IRemoteFile.class.getName());
            streamFactory = (RemoteStreamFactory) registry.lookup(RemoteStreamFactory.class.getName());
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, including a missing binding, is rethrown as a RemoteException that
            // keeps only the message text.
            throw new RemoteException(ex.getMessage());
        }
    }

    public void downloadFiles(String[] srcFiles, boolean enableChunking, String targetFolder) throws IOException {
        RemoteFileDownloader fileDownloader = RemoteFileDownloader.getInstance(remoteFile);
        fileDownloader.downloadFiles(srcFiles, enableChunking, targetFolder);
    }

    public void streamFiles(String[] srcFiles, String targetFolder) throws IOException {
        RemoteFileDownloader fileDownloader = RemoteFileDownloader.getInstance(remoteFile);
        fileDownloader.streamFiles(srcFiles, targetFolder);
    }

    public void streamFilesByRMI(String[] srcFiles, String targetFolder) throws IOException {
        RemoteFileDownloader fileDownloader = RemoteFileDownloader.getInstance(remoteFile);
        fileDownloader.streamFilesByRMI(srcFiles, targetFolder);
    }

    public static void main(String[] args) throws RemoteException, IOException {
        // Needs at least five arguments: host, port, mode flag, target folder, then one or more
        // source paths.
        if (args.length < 5) {
            StringBuilder buff = new StringBuilder();
            buff.append("Usage : java RMIClient <RMIHost> <RMIPort> <implementation flag> <FolderToBeDownloadedTo> <FilePathToBeDownloaded, e.g <Aldavio Root>/data/tmp/rmi/500MB>>...");
            buff.append("\nTestStartDeploymentService algo (server startup algo)" +
            		" creates dummy files (1Mb,10MB,50MB, 100MB,500Mb) at <Aldavio Root>/data/tmp/rmi/500MB> for testing");
            System.out.println(buff.toString());
            throw new IllegalArgumentException("Invalid number of arguments");
        }
        String rmiHost = args[0];
        int port = Integer.parseInt(args[1]);
        int chunkFlag = Integer.parseInt(args[2]);

        String targetFolderStr = args[3];
        File targetFolder = new File(targetFolderStr);
        // Passes when the path already exists or mkdirs can create it.
        if (!(targetFolder.exists() || targetFolder.mkdirs())) {
            throw new IllegalArgumentException("Invalid target folder " + targetFolderStr);
        }

        RMIClient client = new RMIClient(rmiHost, port);
        // Everything from index 4 on is a source path; with six arguments that is two files.
        String[] filePaths = new String[args.length - 4];
        System.arraycopy(args, 4, filePaths, 0, (args.length - 4));
        // Flag 0 downloads whole files, 1 by chunks, 2 through the custom remote stream, 3 through
        // the RMIIO stream; any other value is rejected only after the registry has been
        // contacted.
        if (chunkFlag == 0) {
            client.downloadFiles(filePaths, false, targetFolderStr);
        } else if (chunkFlag == 1) {
            client.downloadFiles(filePaths, true, targetFolderStr);
        } else if(chunkFlag == 2){
            client.streamFiles(filePaths, targetFolderStr);
        } else if(chunkFlag == 3){
            client.streamFilesByRMI(filePaths, targetFolderStr);
        } else {
            throw new IllegalArgumentException("invalid argument for mode of download");
        }
    }

}
