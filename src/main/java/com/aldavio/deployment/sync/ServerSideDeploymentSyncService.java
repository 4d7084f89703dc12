package com.aldavio.deployment.sync;

import com.indigo.utils.Log;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.DeploymentIndex;
import com.aldavio.deployment.data.DeploymentResult;
import com.aldavio.deployment.exception.InstallationFailureException;
import com.aldavio.deployment.utils.DeploymentPreferences;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.deployment.utils.FileUtils;
import com.aldavio.deployment.utils.Zipper;
import com.aldavio.library.util.OneToManyMap;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * This is the server side implementation of the Deployment Sync service
 */
public class ServerSideDeploymentSyncService implements IDeploymentSyncService {
    protected static ServerSideDeploymentSyncService singleTon = null;

    /**
     * @return the singleton instance of the server side deployment sync service
     */
    public static ServerSideDeploymentSyncService getInstance() {
        if (singleTon == null) {
            synchronized(ServerSideDeploymentSyncService.class) {
                if (singleTon == null) {
                    singleTon = new ServerSideDeploymentSyncService();
                }
            }
        }
        return singleTon;
    }

    private final ServerSideIndexManager serverSideIndexManager = ServerSideIndexManager.getInstance();

    private static final String CLASS_NAME = ServerSideDeploymentSyncService.class.getName();

    /**
     * downloads deployable from the server side. the server side goes to the location where the deployable
     * files exists and compares with the client side index and produces the differences as a zipped file
     * 
     * @param deployable
     *            the deployable which needs to be downloaded
     * @param clientIndexInfo
     *            the list of deployment index information of the client side
     * @param userId
     *            user for which this operation is being performed upon
     * @return gives back the deployment result containing the path to the zip file and deployment index
     *         information
     */
    @Override
    public DeploymentResult download(Deployable deployable, List<DeploymentIndex> clientIndexInfo,
            String userId) throws RemoteException {
        final String METHOD_NAME = "download";
        if (deployable == null) {
            String message = "System error, deployable to be downloaded cannot be null";
            Log.error(CLASS_NAME, METHOD_NAME, message);
            throw new RemoteException(message);
        }

        // if it is the first time i.e., no client side info present,then try to download all deployables from
        // the server
        if (CollectionUtils.isEmpty(clientIndexInfo)) {
            Log.info(CLASS_NAME, METHOD_NAME,
                    "Client index information is not availabe, Attempting to download all server deployable objects");
            return downloadWholeDeployable(deployable, userId);
        }

        // else, try to transform the client and server side information to see what is lacking on the client
        // end and
        // download
        return downloadDeployable(deployable, clientIndexInfo, userId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<Deployable, DeploymentResult> download(List<Deployable> deployables,
            OneToManyMap<String, DeploymentIndex> clientIndexInfo, String userId) throws RemoteException {
        // yet to be implemented
        return null;
    }

    /**
     * extracts the files uploaded by the client into the user's server side workspace. The client paths in
     * the index information are resolved to server paths, so the client need not know how the server paths
     * are configured. Files not present on the client are deleted on the server if configured to do so.
     * 
     * @param deployable
     *            the deployable being uploaded
     * @param deploymentResult
     *            the path to the uploaded zip file and the client side deployment index information
     * @param userID
     *            user id of the user uploading the files
     * @return the deployment index information of the extracted files
     */
    @Override
    public Object upload(Deployable deployable, DeploymentResult deploymentResult, String userID)
            throws RemoteException {

        final String METHOD_NAME = "upload";
        Log.info(CLASS_NAME, METHOD_NAME, "Started uploading to server for user " + userID);

        String serverZipFilePath = deploymentResult.getZipFilePath();
        List<DeploymentIndex> clientIndex = deploymentResult.getDeploymentIndex();

        // gets file names that need to be extracted.
        Set<String> fileNames = serverSideIndexManager.getFilesToBeExtracted(clientIndex, userID);

        String extractedToPath = FileSystemUtil.getWorkSpaceDir(userID);

        Zipper zipper = new Zipper(new File(serverZipFilePath));
        try {
            zipper.extractSelectiveZip(new File(extractedToPath), fileNames);
        } catch(IOException e) {
            Log.error(CLASS_NAME, METHOD_NAME, e.getMessage());
            Log.logException(5, e);
            throw new RemoteException(e.getMessage());
        }

        
        // what the client needs is the index info of all the files that got uploaded to the server,
        // so that it can update its indexes. Filter index information of the client side that are extracted
        List<DeploymentIndex> extractedIndexList = serverSideIndexManager.getIndexesForExtractedFiles(clientIndex, fileNames);
               
        Iterator<DeploymentIndex> iter = extractedIndexList.iterator();
        while(iter.hasNext()){
            DeploymentIndex deploymentIndex = iter.next();
            if(!deploymentIndex.isFileExists() && DeploymentPreferences.shouldDeleteFilesOnUpload()){
                Log.info(CLASS_NAME, METHOD_NAME, "Attempting to Delete the File from Server, Reason : File not present on the client : " + deploymentIndex.getFilePath());
                File fileToBeDeleted = new File(deploymentIndex.getAbsolutePath(userID));
                if(!isWithinDirectory(new File(extractedToPath), fileToBeDeleted)){
                    Log.info(CLASS_NAME, METHOD_NAME, "Skipping delete, file is outside the workspace : " + deploymentIndex.getFilePath());
                }else if(fileToBeDeleted.delete()){
                    Log.debug(CLASS_NAME, METHOD_NAME, "Deleted " + deploymentIndex.getFilePath() + " successfully");
                }
            }else{
                // update server time as well, as the server side is already taken care with the upload  of new files
                deploymentIndex.setSeverTime(deploymentIndex.getLastModifiedTime(userID));
            }   
        }

        // cleanup tmp files
        FileSystemUtil.cleanupTmp(userID);

        return extractedIndexList;
    }

    public void install(Deployable deployable, DeploymentResult deploymentRsult)
            throws InstallationFailureException {
    }

    /**
     * @return true if the given file resolves to a location inside the given base directory
     */
    private static boolean isWithinDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch(IOException e) {
            Log.logException(5, e);
            return false;
        }
    }

    /**
     * downloads all the files of the deployable
     * 
     * @param deployable
     *            the deployable to be downloaded
     * @param userID
     *            user id of the user wanting to download the deployable
     * @return the deployment result, or null if the deployable folder does not exist
     * @throws RemoteException
     */
    protected DeploymentResult downloadWholeDeployable(Deployable deployable, String userID)
            throws RemoteException {
        final String METHOD_NAME = "downloadWholeDeployable";
        String deployableFolderPath = deployable.getDeploymentDirectory(userID);
        Log.info(CLASS_NAME, METHOD_NAME, "Started downloading the whole deployable " + deployable.getName()
                + " for User " + userID + ", deployableFolderPath : " + deployableFolderPath);

        File deployableFolder = new File(deployableFolderPath);
        if (!deployableFolder.exists()) {
            String message = "the source deployable folder, " + deployableFolderPath
                    + " to be downloaded does not exist";
            Log.info(CLASS_NAME, METHOD_NAME, message);
            return null;
        }

        // supply empty client side index information since it is the first time it is being downloaded to the
        // client and this will force the entire contents to be zipped
        List<DeploymentIndex> clientSideIndexInfo = new ArrayList<DeploymentIndex>();
        return downloadDeployable(deployable, clientSideIndexInfo, userID);
    }

    /**
     * 
     * the server side goes to the location where the deployable files exists and compares with the client
     * side index and produces the differences as a zipped file
     * 
     * @param deployable
     *            the deployable to which is being downloaded
     * @param clientIndexInfo
     *            the client side index information
     * @param userID
     *            user id of the user wanting to download the deployable
     * @return gives back the deployment result containing the path to the zip file and deployment index
     *         information
     */
    protected DeploymentResult downloadDeployable(Deployable deployable, List<DeploymentIndex> clientIndexInfo,
            String userID) throws RemoteException {
        final String METHOD_NAME = "downloadDeployable";
        Log.info(CLASS_NAME, METHOD_NAME, "Started downloading the deployable " + deployable.getName()
                + " for User " + userID);

        String deployableFolderPath = deployable.getDeploymentDirectory(userID);
        File deployableFolder = new File(deployableFolderPath);
        if (!deployableFolder.exists()) {
            Log.info(CLASS_NAME, METHOD_NAME,
                    "the target deployable to be downloaded does not exist " + deployableFolderPath);
            return null;
        }

        List<DeploymentIndex> serverIndexInfo = new ArrayList<DeploymentIndex>();
        String zipFilePath = null;
        try {
            serverIndexInfo = serverSideIndexManager.getIndexDiffResult(deployable, clientIndexInfo, userID);
            // create the zip file and store its name and the index information
            zipFilePath = FileUtils.createSelectiveZipFile(userID, new ArrayList<DeploymentIndex>(
                    serverIndexInfo), deployable);
        } catch(Exception e) {
            Log.logException(5, e);
            throw new RemoteException(e.getMessage());
        }
        return new DeploymentResult(zipFilePath, new ArrayList<DeploymentIndex>(serverIndexInfo));
    }
}
