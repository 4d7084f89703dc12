/*
 * Converts between absolute platform paths and slash-separated workspace paths, finds per-user
 * workspace and temp folders, and does file housekeeping. It removes temp contents, deletes
 * folders of users the management service no longer lists, and finds compiled class files. Folder
 * locations depend on the mode that PropertyFile reports. Server mode gives each user a folder
 * under the deployment user root, while client and faceless modes share the configured root and
 * data directories. getAbsolutePath, getRelativePath and getTempDir all build on getWorkSpaceDir.
 */
package com.aldavio.deployment.utils;

import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.service.DeploymentManagmentServiceProxy;
import com.aldavio.deployment.service.IDeploymentManagementService;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileSystemUtil {

    /**
     * Appends the object's path, with "/" turned into the platform separator, to the workspace
     * folder; the object's path should begin with "/" because getWorkSpaceDir returns its folder
     * without a trailing separator.
     */
    public static String getAbsolutePath(String userID, WorkspaceObject object) {

        String workspaceDir = FileSystemUtil.getWorkSpaceDir(userID);
        if (workspaceDir != null && workspaceDir.endsWith(File.separator)) {
            workspaceDir = workspaceDir.substring(0, workspaceDir.length());
        }
        return workspaceDir + localize(object.getPath());
    }

    public static String localize(String path) {
        return path.replace("/", File.separator);
    }

    /**
     * Turns platform separators back into "/", so on Windows "a\b\c" becomes "a/b/c".
     */
    public static String deLocalize(String path) {
        return path.replace(File.separator, "/");
    }

    /**
     * Cuts the workspace prefix off by length alone, so filePath must start with that folder:
     * workspace "/users/u1" and "/users/u1/algos/A.java" give "/algos/A.java". A null workspace
     * folder throws NullPointerException at the length call.
     */
    public static String getRelativePath(String userID, String filePath) {
        String workspaceDir = FileSystemUtil.getWorkSpaceDir(userID);
        if (workspaceDir != null && workspaceDir.endsWith(File.separator)) {
            workspaceDir = workspaceDir.substring(0, workspaceDir.length());
        }
        return deLocalize(filePath.substring(workspaceDir.length()));
    }

    /**
     * Reads folder flag, size, name and last-modified time from disk at call time; per File's
     * contract a missing file yields false, 0 and 0.
     */
    public static WorkspaceObject getWorkspaceObject(String userID, File file) {
        String filePath = file.getAbsolutePath();
        filePath = FileSystemUtil.getRelativePath(userID, filePath);
        WorkspaceObject wObj = new WorkspaceObject(filePath);
        wObj.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, file
                .isDirectory());
        wObj.addAttribute(WorkspaceObject.DefaultAttributes.FILE_SIZE, file
                .length());
        wObj.addAttribute(WorkspaceObject.DefaultAttributes.NAME, file
                .getName());
        wObj.addAttribute(WorkspaceObject.DefaultAttributes.LAST_MODIFIED_TIME,
                file.lastModified());
        return wObj;
    }

    /**
     * Server mode returns the user root plus userID at once; client and faceless modes ignore
     * userID and strip one trailing separator from the shared root; with no mode set the result is
     * null.
     */
    public static String getWorkSpaceDir(String userID) {
        String workspaceDir = null;
        if (PropertyFile.getInstance().isServer()) {
            workspaceDir = DeploymentPreferences.getDeploymentUserRootDir() + File.separator + userID;
            return workspaceDir;
        }

        if (PropertyFile.getInstance().isClient() || PropertyFile.getInstance().isFaceless()) {
            workspaceDir = PropertyFile.getInstance().getRootDir();
            if (workspaceDir != null
                    && workspaceDir.endsWith(File.separator)) {
                workspaceDir = workspaceDir.substring(0, workspaceDir.length()-1);
            }
        }
        return workspaceDir;
    }

    /**
     * The client check runs second, so it overrides the server value when both flags hold; with
     * neither, null. Root "/users", user "u1" and temp name "t" give "/users/u1/t" in server mode.
     */
    public static String getTempDir(String userID) {
        String tempDir = null;
        if (PropertyFile.getInstance().isServer()) {
            tempDir = FileSystemUtil.getWorkSpaceDir(userID) + File.separator
                    + DeploymentPreferences.getTempDirName();
        }
        if (PropertyFile.getInstance().isClient() || PropertyFile.getInstance().isFaceless()) {
            tempDir = PropertyFile.getInstance().getDataDir() + File.separator
                    + "tmp" + File.separator
                    + DeploymentPreferences.getTempDirName();
        }
        return tempDir;
    }

    /**
     * A missing folder is created with mkdir, so its parent must exist, and nothing is deleted.
     * Otherwise direct children and then the folder are deleted; File.delete fails quietly on
     * non-empty subfolders, leaving them and the folder in place. Exceptions are logged, not
     * rethrown.
     */
    public static void cleanupTmp(String userID) {

        String tmpFolderPath = getTempDir(userID);
        Log.info(FileSystemUtil.class.getName(), "cleanupTmp",
                "Attempting to delete directory : " + tmpFolderPath);
        try {
            File tmpDir = new File(tmpFolderPath);
            if (!tmpDir.exists()) {
                tmpDir.mkdir();
                return;
            }
            File[] children = tmpDir.listFiles();
            for(File child : children) {
                child.delete();
            }
            tmpDir.delete();
        } catch (Exception ex) {
            Log.logException(5,
                    "Could not completely delete tmp folder", ex);
        }
    }
    
    /**
     * Turns both slash kinds into the platform separator and strips at most one leading and one
     * trailing separator: on Unix "/algos/menu/" becomes "algos/menu", while "//x" becomes "/x".
     */
    public static String getTrimmedDeployablePath(String deployablePath){
    	deployablePath = deployablePath.replace("/", File.separator);
    	deployablePath = deployablePath.replace("\\", File.separator);
    	if(deployablePath.startsWith(File.separator)){
    		deployablePath = deployablePath.substring(1);
    	}
    	if(deployablePath.endsWith(File.separator)){
    		deployablePath = deployablePath.substring(0, deployablePath.length()-1);
    	}
    	return deployablePath;
    }
    
    
    /**
     * With "SetStrike.java" the stem "SetStrike" matches "SetStrike.class" and "SetStrike$1.class"
     * but not "SetStrikeX.class". A missing or unlistable folder gives an empty list; a fileName
     * without a dot throws StringIndexOutOfBoundsException.
     */
    public static List<File> getClassFiles(String fileName, String destDir){
    	List<File> classFiles = new ArrayList<File>();
    	if(!(new File(destDir).exists()))
    		return classFiles;
    	File[] childFiles = (new File(destDir)).listFiles(new ClassFilter());
    	if(childFiles==null) return classFiles;
    	String strippedOrigFileName = fileName.substring(0,fileName.lastIndexOf("."));
    	for(File child : childFiles){
    		String childFileName = child.getName();
    		String strippedTargetFileName = childFileName.substring(0,childFileName.lastIndexOf("."));
    		if(strippedTargetFileName.equals(strippedOrigFileName) ||
    				strippedTargetFileName.startsWith(strippedOrigFileName+"$"))
    			classFiles.add(child);
    	}
    	return classFiles;
    }

    /**
     * Accepts names ending in ".class" only, case-sensitively, which guarantees each child has the
     * dot that getClassFiles cuts at.
     */
    static private class ClassFilter implements FilenameFilter{

	@Override
	public boolean accept(File dir, String name) {
		if(name.endsWith(".class"))
			return true;
		return false;
	}
    	
    }

    /**
     * Any entry under the user root whose name is not among the service's users is force-deleted;
     * a null user array counts as empty, so then every entry goes. A failed deletion is logged and
     * the loop goes on, while exceptions from the service propagate.
     */
    public static void cleanUsersFolder() throws Exception {
        File usersRootFolder = new File(DeploymentPreferences.getDeploymentUserRootDir());
        if (!usersRootFolder.exists()) {
            Log.info(FileSystemUtil.class.getName(), "cleanUsersFolder",
                    "users folder does not exist : " + usersRootFolder);
            return;
        }
        
        File[] userDirs = usersRootFolder.listFiles();

        IDeploymentManagementService service = DeploymentManagmentServiceProxy.getManagmentService();
        String[] sharedUsers = service.getUsers();
        List<String> sharedUsersList;
        if (sharedUsers == null)
            sharedUsersList = new ArrayList<String>();
        else
            sharedUsersList = Arrays.asList(sharedUsers);

        for (File userDir : userDirs) {
            if (!sharedUsersList.contains(userDir.getName())) {
                try {
                    Log.notice(FileSystemUtil.class.getName(), "cleanUsersFolder",
                            "Attempting to delete user directory : " + userDir + " since user is not available in system");
                    org.apache.commons.io.FileUtils.forceDelete(userDir);
                    Log.notice(FileSystemUtil.class.getName(), "cleanUsersFolder",
                            "Successfully deleted user directory: " + userDir);
                } catch(IOException ie){
                    Log.error(FileSystemUtil.class.getName(), "cleanUsersFolder",
                            "Error in deleting user directory: " + userDir, ie);
                }
            }
        }
    }

    /**
     * Prints the class files found for a fixed sample source name and folder.
     */
    public static void main(String[] args){

	System.out.println("Class files: " + getClassFiles("SetStrike.java", "C:\\Portware\\guest\\data\\workspace\\algorithms\\menu\\basket"));
    }
}
