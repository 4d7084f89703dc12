package com.aldavio.deployment.sync;

import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.DeploymentIndex;
import com.aldavio.deployment.utils.DeploymentPreferences;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.deployment.utils.MapUtils;
import com.aldavio.library.util.OneToManyMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the server side implementation of index manager simply because the client side and server side
 * need to interpret the paths differently
 */
public class ServerSideIndexManager extends AbstractIndexManager {
    private static ServerSideIndexManager serverSideIndexManager;
       
    public static synchronized ServerSideIndexManager getInstance(){
        if(serverSideIndexManager == null){
            serverSideIndexManager = new ServerSideIndexManager();
        }
        return serverSideIndexManager;
    }

    private ServerSideIndexManager(){
        deployableNameToIndexMap = new OneToManyMap<String, DeploymentIndex>() {

            protected Set<DeploymentIndex> createSet() {
                return new LinkedHashSet<DeploymentIndex>();
            }

            protected Map<String, java.util.Set<DeploymentIndex>> createMap() {
                return new LinkedHashMap<String, java.util.Set<DeploymentIndex>>();
            }
        };
    }
    
    /**
     * maps the index information to the local time (server side sync) or the server time
     * 
     * @param indexes
     * @param isServerSideSync
     * @return
     */
    public Map<DeploymentIndexInfoObject, Date> fromIndex(List<DeploymentIndex> indexes, boolean isServerSideSync) {
        Map<DeploymentIndexInfoObject, Date> indexMap = new HashMap<DeploymentIndexInfoObject, Date>();
        for (DeploymentIndex deploymentIndex : indexes) {
            if(isServerSideSync)
                indexMap.put(new DeploymentIndexInfoObject(deploymentIndex.getName(), deploymentIndex.getFilePath()),deploymentIndex.getLocalTime());
            else
                indexMap.put(new DeploymentIndexInfoObject(deploymentIndex.getName(), deploymentIndex.getFilePath()),deploymentIndex.getSeverTime());
        }
        return indexMap;
    }

    /**
     * gets the last modified time from source deployable
     * 
     * @param deployable
     * @param userId
     * @param isServerSideSync
     * @return
     */
    public Map<DeploymentIndexInfoObject, Date> getLastModifiedTime(Deployable deployable, String userId, boolean isServerSideSync) {
        assert deployable != null;
        assert userId != null;

        List<File> files = null;
        String workspaceDir = PropertyFile.getInstance().getRootDir();
        if(isServerSideSync){
            files = deployable.listFiles(workspaceDir + deployable.getPath(),deployable.getFileNameFilter());
        }else{
            files = deployable.listFiles(userId);    
        }
               
        Map<DeploymentIndexInfoObject, Date> map = new HashMap<DeploymentIndexInfoObject, Date>();
        for (File file : files) {
            if(isServerSideSync){
                // get the file names only relative to Neon Deployables (so the presence of Neon should be included in the file names)
                if (workspaceDir != null && workspaceDir.endsWith(File.separator)) {
                    workspaceDir = workspaceDir.substring(0, workspaceDir.length() - 1);
                }

                String relativePath = FileSystemUtil.deLocalize(file.getAbsolutePath().substring(workspaceDir.length()));
                map.put(new DeploymentIndexInfoObject(deployable.getName(), relativePath), new Date(file.lastModified()));
            }else{
                map.put(new DeploymentIndexInfoObject(deployable.getName(), FileSystemUtil.getRelativePath(userId, file.getAbsolutePath())),
                        new Date(file.lastModified()));    
            }
            
        }
        return map;
    }

    /**
     * produces the difference between client and server side index information
     * 
     * @param deployable
     * @param clientIndexInfo
     * @param userId
     * 
     * @return the list of index information for the files that differ between the client and the server
     */
    @Override
    public List<DeploymentIndex> getIndexDiffResult(Deployable deployable,
            List<DeploymentIndex> clientIndexInfo, String userId) {
        return getIndexDiffResult(deployable, clientIndexInfo, userId, false);
    }

    
    public List<DeploymentIndex> getIndexDiffResult(Deployable deployable,
            List<DeploymentIndex> clientIndexInfo, String userId, boolean isServerSideSync) {
        Map<DeploymentIndexInfoObject, Date> clientIndexInfoMap = fromIndex(clientIndexInfo , isServerSideSync);
        Map<DeploymentIndexInfoObject, Date> serverIndexInfoMap = getLastModifiedTime(deployable, userId, isServerSideSync);
        return getIndexList(getDifferences(serverIndexInfoMap, clientIndexInfoMap), userId, isServerSideSync);
    }
       
    
    /**
     * returns the list of deployable index from the file named to lastmodifiedtime mapping
     * 
     * @param map
     * @param userId
     * @param isServerSideSync
     * @return
     */
    public List<DeploymentIndex> getIndexList(Map<DeploymentIndexInfoObject, Date> map, String userId, boolean isServerSideSync) {
        boolean fileExists = false;
        List<DeploymentIndex> deploymentIndexList = new ArrayList<DeploymentIndex>();
        String rootDir = PropertyFile.getInstance().getRootDir();
        for (Map.Entry<DeploymentIndexInfoObject, Date> entry : map.entrySet()) {
            DeploymentIndexInfoObject indexInfo = entry.getKey();
            DeploymentIndex index = new DeploymentIndex();
            index.setName(indexInfo.getName());
            index.setFilePath(indexInfo.getRelativePath());
            index.setLocalTime(entry.getValue());
            index.setSeverTime(entry.getValue());
            // create file with absolute path to check whether file exists or not
            if(isServerSideSync)
                fileExists = new File(rootDir + index.getFilePath()).exists();
            else
                fileExists = new File(index.getAbsolutePath(userId)).exists();
            
            if(!fileExists){
                Log.debug(getClass().getName(), "getIndexList", 
                        "File Doesn't exist on the system, marking the file for deletion : "+ index.getFilePath());
                index.setFileExists(fileExists);
            }
            deploymentIndexList.add(index);
        }
        return deploymentIndexList;
    }

    /**
     * based on the client index information and user id, give back the list of file names that need to be
     * extracted
     * 
     * @param clientIndex
     * @param userID
     * @return
     */
    public Set<String> getFilesToBeExtracted(List<DeploymentIndex> clientIndex, String userID) {
        return getFilesToBeExtracted(clientIndex, userID, false);
    }


    public Set<String> getFilesToBeExtracted(List<DeploymentIndex> clientIndex, String userID, boolean isServerSideSync) {
        File file = null;
        String rootDir = PropertyFile.getInstance().getRootDir();
        Map<String, Date> fileNameToIndexServerTimeMap = new HashMap<String, Date>();
        Map<String, Date> fileNameToActualModifiedTimeMap = new HashMap<String, Date>();
        for (DeploymentIndex deploymentIndex : clientIndex) {
            if(isServerSideSync)
                file = new File(rootDir + deploymentIndex.getFilePath());
            else
                file = new File(deploymentIndex.getAbsolutePath(userID));

            String fileName = deploymentIndex.getFilePath().substring(1,
                    deploymentIndex.getFilePath().length());
            fileNameToIndexServerTimeMap.put(fileName, deploymentIndex.getSeverTime());
            if (file.exists()) {
                fileNameToActualModifiedTimeMap.put(fileName, new Date(file.lastModified()));
            } else {
                /*
                 * null indicates the file does not exist. Putting dummy time
                 * instead of null would cause some time stamp check errors
                 */
                fileNameToActualModifiedTimeMap.put(fileName, null);
            }
        }

        Map<String, Date> fileNamesMap = MapUtils.difference(fileNameToActualModifiedTimeMap,
                fileNameToIndexServerTimeMap).entriesOnBoth();
        if (fileNamesMap != null) {
            return fileNamesMap.keySet();
        }
        return Collections.emptySet();
    }

    /**
     * returns the index information corresponding to the extracted files
     * 
     * @param clientIndex
     *            the deployment index information between client and server
     * @param fileNames
     *            the file names that were extracted
     * @return the deployment index information correponding to the file names
     */
    public List<DeploymentIndex> getIndexesForExtractedFiles(List<DeploymentIndex> clientIndex,
            Set<String> fileNames) {
        List<DeploymentIndex> deploymentIndexList = new ArrayList<DeploymentIndex>();
        for (DeploymentIndex deploymentIndex : clientIndex) {
            if (fileNames.contains(deploymentIndex.getFilePath().substring(1,
                    deploymentIndex.getFilePath().length()))) {
                deploymentIndexList.add(deploymentIndex);
            }
        }
        return deploymentIndexList;
    }

    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void updateIndexes(List<DeploymentIndex> serverIndexes, boolean isUpload) {
        String rootDir = PropertyFile.getInstance().getRootDir();
        if(isUpload){
            for (DeploymentIndex serverIndex : serverIndexes) {
                DeploymentIndex clientIndex = getDeploymnetIndex(serverIndex.getName(), serverIndex.getFilePath());
                Date lastModifiedTime = new Date(new File(rootDir + serverIndex.getFilePath()).lastModified());
                if (clientIndex == null) {
                    serverIndex.setLocalTime(lastModifiedTime);
                    addIndexToCache(serverIndex);
                } else {
                    /*
                     * once the file is uploaded to the server and  
                     * if the file has been locally deleted and if the configuration to delete the files on upload is set to true, delete the index 
                     */
                    if(!serverIndex.isFileExists() && DeploymentPreferences.shouldDeleteFilesOnUpload()){
                        removeIndexFromCache(clientIndex);
                    }else{
                        /*
                         * otherwise refresh the local time and take over the server time,
                         * so that next time the directory is synced both the server and client will have the same set of files            
                         */
                        removeIndexFromCache(clientIndex);
                        clientIndex.setLocalTime(lastModifiedTime);
                        clientIndex.setSeverTime(serverIndex.getSeverTime());
                        addIndexToCache(clientIndex);
                    }
                }
            }
        }else{
            for (DeploymentIndex serverIndex : serverIndexes) {
                DeploymentIndex clientIndex = getDeploymnetIndex(serverIndex.getName(), serverIndex.getFilePath());
                /*
                 * files not yet in the cache get their index added
                 */
                if (clientIndex == null) {
                    serverIndex.setLocalTime(new Date(new File(rootDir + serverIndex.getFilePath()).lastModified()));
                    addIndexToCache(serverIndex);
                } else {
                    /*
                     * once the file is downloaded from the server and  
                     * if the file has been locally deleted and if the configuration to delete the files on download is set to true, delete the index 
                     */
                    if(!serverIndex.isFileExists() && DeploymentPreferences.shouldDeleteFilesOnDownLoad()){
                        removeIndexFromCache(clientIndex);
                    }else{
                        /*
                         * otherwise refresh the local time and take over the server time,
                         * so that next time the directory is synced both the server and client will have the same set of files            
                         */
                        removeIndexFromCache(clientIndex);
                        clientIndex.setLocalTime(new Date(new File(rootDir + clientIndex.getFilePath()).lastModified()));
                        clientIndex.setSeverTime(serverIndex.getSeverTime());
                        addIndexToCache(clientIndex);
                    }
                }
            }
        }
    }

    /**
     * returns the list of files that would need backup
     * 
     * @param serverIndex
     * @return
     * @throws Exception 
     */
    public Set<File> getFilesToBeBackedUp(List<DeploymentIndex> serverIndex) throws Exception {
        Map<File, Long> fileNameToIndexLocalTimeMap = new HashMap<File, Long>();
        Map<File, Long> fileNameToActualModifiedTimeMap = new HashMap<File, Long>();
        for (DeploymentIndex deploymentIndex : serverIndex) {
                File file = new File(PropertyFile.getInstance().getWorkspaceDir() + deploymentIndex.getFilePath());
            if (file.exists()) {
                fileNameToActualModifiedTimeMap.put(file, file.lastModified() );
            }
            DeploymentIndex index = getDeploymnetIndex(deploymentIndex.getName(), deploymentIndex.getFilePath());
            if (index != null) {
                fileNameToIndexLocalTimeMap.put(file, index.getLocalTime().getTime());
            }
        }

        Map<File, Long> fileNamesMap = MapUtils.difference(fileNameToActualModifiedTimeMap,
                fileNameToIndexLocalTimeMap).getDifferences();
        if (fileNamesMap != null) {
            return fileNamesMap.keySet();
        }
        return Collections.emptySet();
    }
}
