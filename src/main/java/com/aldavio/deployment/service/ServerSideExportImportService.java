/*
 * Serves export dump archives from a configured export directory and keeps that directory filled
 * and pruned through two daily background jobs. Construction looks up the management and workspace
 * services through their proxies and schedules both jobs at the same configured time, so creating
 * an instance starts the schedule. The export job asks the management service for a dump of all
 * users as operator "server", streams the resulting tmp file from that user's workspace into a
 * timestamped zip in the export directory and then removes the tmp file. The delete job removes
 * entries older than the configured number of days, and remote callers list and download whatever
 * remains.
 */
package com.aldavio.deployment.service;

import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStreamClient;
import com.healthmarketscience.rmiio.SimpleRemoteInputStream;
import com.indigo.utils.Log;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.utils.DeploymentPreferences;
import com.aldavio.deployment.utils.DeploymentUtils;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.deployment.utils.IOUtils;
import com.aldavio.library.filesystem.FileObject;
import com.aldavio.library.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.apache.commons.lang.ArrayUtils;

public class ServerSideExportImportService implements IExportImportService{
    /**
     * Labels passed to Util.scheduleDaily to name the two daily jobs.
     */
    public static final String DEPLOYMENT_EXPORT_TASK = " Deployment Export Task";
    public static final String DEPLOYMENT_EXPORT_DUMP_DELETE_TASK = "Depeloyment Export Dump Delete Task ";
    
    /**
     * Both services are set once in initialize and read later by the export job on its scheduled
     * thread.
     */
    IDeploymentManagementService managmentService;
    IWorkspaceObjectSystemService workspaceObjectSystemService;
    
    public ServerSideExportImportService() throws Exception{
        initialize();
    }
    
    
    /**
     * Both jobs get the same configured time string, so their order on a given day is left to
     * Util.scheduleDaily.
     */
    private void initialize() throws Exception {
        managmentService = DeploymentManagmentServiceProxy.getManagmentService();
        workspaceObjectSystemService = WorkspaceObjectSystemServiceProxy.getWorkspaceObjectSystemService();
        
        String scheduledExportTime = DeploymentPreferences.getScheduledExportTime();
        Log.info(getClass().getName(), "initialize", " Configured Scheduled Time " + scheduledExportTime);
        Runnable exportImportTask = new ExportImportTask();
        Util.scheduleDaily(exportImportTask, scheduledExportTime, DEPLOYMENT_EXPORT_TASK);
        
        Runnable dumpDeleteTask = new ArchiveDeleter();
        Util.scheduleDaily(dumpDeleteTask, scheduledExportTime, DEPLOYMENT_EXPORT_DUMP_DELETE_TASK);
    }
    
    public FileObject[] getExportedDumps() throws IOException {
        Log.info(getClass().getName(), "getExportedDumps", "Fetching exported dumps");
        String exportLocation = DeploymentPreferences.getExportLocation();
        File exportLocationDir = new File(exportLocation);
        if(!exportLocationDir.exists()) {
            Log.error(getClass().getName(), "getExportedDumps", " Export location does not exist " + exportLocationDir);
            throw new IOException(" Export location does not exist " + exportLocationDir);
        }
        
        // listFiles returns null when the path is not a directory or cannot be read, and
        // ArrayUtils.isEmpty treats that the same as an empty array.
        File[] zipFiles = exportLocationDir.listFiles();
        if(ArrayUtils.isEmpty(zipFiles)) {
            Log.info(getClass().getName(), "getExportedDumps", " No export dumps exist in " + exportLocationDir);
            // Callers get null, not an empty array, when the directory has no entries.
            return null;
        }
        
        FileObject[] fileObjects = new FileObject[zipFiles.length];
        // Every entry is included, subfolders as well; getFileObject marks those with IS_FOLDER.
        for (int i = 0; i < zipFiles.length; i++) {
                fileObjects[i] = getFileObject(zipFiles[i]);
        }
        
        return fileObjects;
    }   
    
    public RemoteInputStream getInputStream(FileObject fileObject) throws IOException {
        Log.info(getClass().getName(), "getInputStream", "Fetching Input Stream for " + fileObject);
        
        if(fileObject == null) {
            Log.error(getClass().getName(), "getInputStream", "Cannot fetch inputStream for a null object");
            throw new IOException("Cannot fetch inputStream for a null object");
        }
        
        String filePath = fileObject.getPath();
        // Canonicalising first resolves ".." segments and symbolic links, so the containment check
        // sees the real target; for example a path like exports/../conf/x resolves outside the
        // export directory and is refused.
        File file = new File(filePath).getCanonicalFile();
        // Containment is checked before existence, so a path outside the export directory is
        // refused the same way whether or not it exists.
        if(!isInsideExportLocation(file)) {
            Log.error(getClass().getName(), "getInputStream", "Cannot fetch inputStream for a file outside the export location " + fileObject);
            throw new IOException("Cannot fetch inputStream for a file outside the export location " + fileObject);
        }
        
        if(!file.exists()) {
            Log.error(getClass().getName(), "getInputStream", "Cannot fetch inputStream for a non existing file " + fileObject);
            throw new IOException("Cannot fetch inputStream for a non existing file " + fileObject);
        }
        
        // The file stream is not closed here; it is handed to the returned remote stream and stays
        // open until the remote reader is done with it.
        return new SimpleRemoteInputStream(new BufferedInputStream(new FileInputStream(file)));
    }
    
    /**
     * Expects an already canonical file; the export directory is canonicalised as well so both
     * sides are compared in the same form.
     */
    private boolean isInsideExportLocation(File canonicalFile) throws IOException {
        String exportDirPath = new File(DeploymentPreferences.getExportLocation()).getCanonicalPath();
        // Appending the separator keeps sibling directories with a shared prefix from matching:
        // with /data/exports, /data/exports2/a.zip fails while /data/exports/a.zip passes. The
        // export directory itself also fails, since its own path lacks the trailing separator.
        String prefix = exportDirPath.endsWith(File.separator) ? exportDirPath : exportDirPath + File.separator;
        return canonicalFile.getPath().startsWith(prefix);
    }
    
    private FileObject getFileObject(File file) {
        // The absolute, not canonical, path is stored; getInputStream canonicalises it again when
        // the dump is requested.
        String filePath = file.getAbsolutePath();
        FileObject fileObject = new FileObject(filePath);
        fileObject.addAttribute(FileObject.DefaultAttributes.NAME, file.getName());
        fileObject.addAttribute(FileObject.DefaultAttributes.IS_FOLDER, file.isDirectory());
        fileObject.addAttribute(FileObject.DefaultAttributes.FILE_SIZE, file.length());
        // The modification time is sent as text formatted by LAST_MODIFIED_TIME_FORMATTER, not as
        // a number.
        fileObject.addAttribute(FileObject.DefaultAttributes.LAST_MODIFIED_TIME, DeploymentPreferences.LAST_MODIFIED_TIME_FORMATTER.format(new Date(file.lastModified())));
        return fileObject;
    }
    
    private class ExportImportTask implements Runnable {
        public void run() {
            Log.info(getClass().getName(), "ExportImportTask.run", "Running the daily export task");
            
            String exportLocation = DeploymentPreferences.getExportLocation();
            File exportLocationDir = new File(exportLocation);
            if(!exportLocationDir.exists()) {
                // Created here so the zip can be written even on the first run.
                exportLocationDir.mkdirs();
            }
            
            String exportFilenamePrefix = DeploymentPreferences.getExportZipPrefix();
            // All work runs as the workspace user "server"; the same ID locates the dump for
            // reading and its tmp file for deletion.
            String serverUser = "server";
            
            ResultObject tmpObject = null;
            WorkspaceObject object = null;
            try {
                // The ResultObject's tmp object names the dump file inside the server user's
                // workspace. If this call throws, the job stops before any zip is created.
                tmpObject = managmentService.createExportDumpOfAllUsers(serverUser);
                object = tmpObject.getTmpObject();
            } catch (IOException ex) {
                Log.error(getClass().getName(), "initialize", "Could not create an export dump of all users " +  tmpObject, ex);
                return;
            }
            
            InputStream inputStream = null;
            OutputStream outputStream = null;
            File zipFile = null;
            
           try { 
                // With prefix "export" the name becomes export_ followed by the formatted date and
                // .zip; the date format decides whether two runs produce distinct names.
                String zipFileName = exportFilenamePrefix +"_"+ DeploymentUtils.getFormattedDateForTempFile(new Date())+ ".zip";
                zipFile = new File(exportLocationDir, zipFileName);
                // createNewFile returns false when the name already exists; the FileOutputStream
                // below then truncates and overwrites that file.
                zipFile.createNewFile();
               
                // wrap turns the RMIIO remote stream into a local InputStream so transferData can
                // copy it into the zip.
                inputStream = RemoteInputStreamClient.wrap(workspaceObjectSystemService.getRMIIOInputStream(serverUser, tmpObject.getTmpObject()));
                outputStream = new FileOutputStream(zipFile);
                IOUtils.transferData(inputStream, outputStream);
            } catch (IOException ex) {
                Log.error(getClass().getName(), "initialize", "Could not copy the export tmp file ", ex);
                IOUtils.closeStreams(inputStream, outputStream);
                // The partial zip is removed so a truncated archive is not listed or served as a
                // finished dump.
                if (zipFile != null && zipFile.exists() && !zipFile.delete()) {
                    Log.error(getClass().getName(), "ExportImportTask.run", "Could not delete the incomplete export file " + zipFile.getPath());
                }
                // This return still runs the finally block, so the tmp file is cleaned up after a
                // failed copy too.
                return;
            } finally {
                // Runs after success and after a failed copy; on failure the streams were already
                // passed to closeStreams in the catch block.
                IOUtils.closeStreams(inputStream, outputStream);
                //Get User Path
                String worskpaceDir = FileSystemUtil.getWorkSpaceDir(serverUser);
                
                //Delete the tmp file
                if( null != object ) {
	                // The path is built by plain string concatenation, so it only reaches the tmp
	                // file when the workspace directory and object.getPath() join with exactly one
	                // separator.
	                File tmpFile = new File(worskpaceDir+object.getPath());
	                
	                if( tmpFile.exists() ) {
	                    boolean bool = tmpFile.delete();
	                    if(bool)
	                        Log.info(getClass().getName(), "ExportImportTask.run", "Deleting the tmp file in the user server's directory :"+tmpFile.getPath());
	                    else
	                        Log.info(getClass().getName(), "ExportImportTask.run", "Failed Deleting the tmp file in the user server's directory :"+tmpFile.getPath());
	                }
                
	                //Clean up users folder which include the tmpfile
                	try {
                		// Any exception from the users folder cleanup is logged as a notice and
                		// swallowed, so it does not escape run.
                		FileSystemUtil.cleanUsersFolder();
                	} catch (Exception e) {
                		Log.notice(ExportImportTask.class.getName(), "run", "Exception in cleaning users folders.");
                	}
                }	                

            }
        }
    }
    
    private class ArchiveDeleter implements Runnable {
        public void run() {
            Log.info(getClass().getName(), "ArchiveDeleter.run", "Running the daily archive delete task");
            int numDays = DeploymentPreferences.getNumDaysToKeepExportDumps();
            // The 24L keeps the product in long arithmetic; in int, 30 days would be 2,592,000,000
            // ms, past Integer.MAX_VALUE of 2,147,483,647. For 7 days the limit is 604,800,000 ms.
            long maxAgeOfArchiveFileInMillis =  numDays * 24L * 60 * 60 *1000;
            
            String exportLocation = DeploymentPreferences.getExportLocation();
            File exportLocationDir = new File(exportLocation);
            if(!exportLocationDir.exists()) {
                Log.info(getClass().getName(), "ArchiveDeleter", "Export location direcotry does not exist " + exportLocation);
                return;
            }
            
            File[] files = exportLocationDir.listFiles();
            if(ArrayUtils.isEmpty(files)) {
                Log.info(getClass().getName(), "ArchiveDeleter", "No export dumps exist in " + exportLocation);
                return;
            }
            
            // Every entry is checked, directories included; with numDays of 0, any entry whose
            // modification time is not in the future qualifies.
            for (File archiveFile: files) {
                long lastModifiedTimeInMillis = archiveFile.lastModified();
                long currentTimeInMillis = System.currentTimeMillis();
                long archiveFileAgeInMillis = currentTimeInMillis - lastModifiedTimeInMillis; 
                if (archiveFileAgeInMillis >= maxAgeOfArchiveFileInMillis) {
                    Log.info(getClass().getName(), "ArchiveDeleter", "Deleting archive file " + archiveFile);
                    // deleteOnExit registers the entry before the immediate delete, whose result
                    // is ignored, so if deleting fails now the JVM tries again at shutdown;
                    // File.delete does not remove a non-empty directory in either case.
                    archiveFile.deleteOnExit();
                    archiveFile.delete();
                }
            }
        }
    }
}
