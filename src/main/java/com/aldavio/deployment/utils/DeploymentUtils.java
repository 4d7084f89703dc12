/*
 * Static helpers and process-wide caches for deployment: RMI registration and folder creation on
 * the server, resolving the current user, timestamped temp names, and compiling a Java source in
 * place after deleting its stale class files. Three static maps hold custom-column workspace
 * objects, per-user config beans and case-sensitive custom-column records. The add and get methods
 * fill and read them, and clear and clearCaseSensitiveCustomColumnsMap reset them.
 * getSelectedPaths derives the .java and .class paths that getCustomColumnObjects(List) looks up.
 */
package com.aldavio.deployment.utils;

import com.indigo.sahara.communicator.ZConnection;
import com.indigo.utils.DynamicCompiler;
import com.indigo.utils.Log;
import com.indigo.utils.properties.ConfigUtil;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.deployment.data.CaseSensitiveCCObject;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.service.DeploymentManagmentServiceProxy;
import com.aldavio.deployment.sync.DeploymentSyncServiceProxy;
import com.aldavio.library.util.OneToManyMap;
import com.aldavio.library.util.StringUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for common utils.
 * 
 */
public class DeploymentUtils
{
    private static String CLASS_NAME = DeploymentUtils.class.getName();
    
    /**
     * Custom-column workspace objects keyed by path; every read or write of its contents in this
     * class locks on the map itself.
     */
    static Map<String,WorkspaceObject> customcolumnObjMap = new HashMap<String,WorkspaceObject>();
    
    /**
     * Per-user config beans; the getter and setter are synchronized on the class, and the setter
     * swaps in a whole new map.
     */
    static OneToManyMap<String,ConfigUtil.UserConfigBean> userToConfigsMap = new OneToManyMap<String,ConfigUtil.UserConfigBean>();
    
    /**
     * Case-sensitive custom-column records keyed as "user/CLASSNAME", filled by
     * addCaseSensitiveCustomColumns.
     */
    static Map<String,CaseSensitiveCCObject> caseSensitiveCustomColumnsMap = new HashMap<String, CaseSensitiveCCObject>();
    
   

    /**
     * Registers the RMI services.
     * 
     * @throws Exception
     */
    public static void registerDeploymentRMIServices() throws Exception
    {
        // RMI is exposed on the server.
        if (PropertyFile.getInstance().isServer())
        {

            DeploymentSyncServiceProxy.registerDeploymentSyncService();
            DeploymentManagmentServiceProxy.registerManagmentService();

        }
    }

    public static String getCurrentUser()
    {
        // The preference value wins; the connection's user profile sub id is used only when it is
        // null or empty.
        String user = DeploymentPreferences.getCurrentUser();
        if (StringUtils.nullOrEmpty(user))
        {
            user = ZConnection.getInstance().getUserProfile().getSubId();
        }
        return user;
    }

    public static String getTmpZipFileName(Deployable deployable)
    {
        // The name is "tmp_", the deployable name, "_" and the current time in the temp-file date
        // format, so names vary with the time of the call.
        return "tmp_" + deployable.getName() + "_" + getFormattedDateForTempFile(new Date());
    }

    public static String getFormattedDate(Date date)
    {
        return DeploymentPreferences.YYYYMMDDSS_FORMATTER.format(date);
    }

    public static String getFormattedDateForTempFile(Date date)
    {
        return DeploymentPreferences.YYYYMMDDSS_FILE_FORMATTER.format(date);

    }

    public static void compile(final String sourceFile) throws IOException
    {

        // sourceFile must use '/' and contain at least one. destDir is everything before the last
        // '/', and className is the file name with its extension, e.g. "/w/ext/Foo.java" gives
        // "/w/ext" and "Foo.java". Class files are written into the source's own directory.
        final String destDir = sourceFile.substring(0, sourceFile.lastIndexOf("/"));
        String className = sourceFile.substring(sourceFile.lastIndexOf("/") + 1);
        // Stale Foo.class and inner Foo$*.class files are removed first, so output from an earlier
        // compile does not remain beside the new classes.
        deletePrecompiledClasses(className, destDir);

        // The classpath is built from java.class.path only once and then reused by every later
        // compile.
        if (DynamicCompiler.getClasspath() == null)
        {
            URL[] classPath = getClassPath();
            DynamicCompiler.setClasspath(classPath);
        }

        final String message = DynamicCompiler.compile(sourceFile, DynamicCompiler.getClasspath(), destDir);
       
        // A non-null message from the compiler counts as failure and is raised as IOException.
        if (message != null)
        {
            throw new IOException(message);
        }
    }

    public static void deletePrecompiledClasses(String fileName, String destDir)
    {
        Log.info(CLASS_NAME, "delete", "Deleting " + fileName + " from " + destDir);

        File[] childFiles = new File(destDir).listFiles(new ClassFilter());

        // listFiles returns null when destDir is missing or unreadable, and then nothing is
        // deleted.
        if (childFiles == null)
            return;

        // fileName must contain a '.'; "Foo.java" strips to "Foo".
        String strippedOrigFileName = fileName.substring(0, fileName.lastIndexOf("."));

        for (File child : childFiles)
        {
            String childFileName = child.getName();
            String strippedTargetFileName = childFileName.substring(0, childFileName.lastIndexOf("."));

            // Example: Foo.class and Foo$1.class match and are deleted. FooBar.class does not
            // match, because a '$' must follow the base name directly.
            if (strippedTargetFileName.equals(strippedOrigFileName))
            {
                child.delete();
            }
            else if (strippedTargetFileName.startsWith(strippedOrigFileName + "$"))
            {
                child.delete();
            }

        }

    }

    /**
     * Entries are split on the platform path separator. Entries that fail URL conversion are silently left out.
     */
    private static URL[] getClassPath()
    {
        List<URL> urls = new ArrayList<URL>();
        String classpathProperty = System.getProperty("java.class.path");
        if (classpathProperty != null)
        {
            for (String path : classpathProperty.split(File.pathSeparator))
            {
                try
                {
                    urls.add(new File(path).toURI().toURL());
                }
                catch (Exception ex)
                {
                }
            }
        }
        return urls.toArray(new URL[urls.size()]);
    }

    /**
     * Accepts only names ending in ".class", case-sensitively.
     */
    private static class ClassFilter implements FilenameFilter
    {

        @Override
        public boolean accept(File dir, String name)
        {
            if (name.endsWith(".class"))
            {
                return true;
            }

            return false;
        }

    }

    public static void createUsersFolders(String[] sharedUsers, Deployable[] deployables)
    {
        // Folders are created only on the server. The client check afterwards runs regardless, so
        // a process reporting both roles creates the folders and then throws.
        if (PropertyFile.getInstance().isServer())
        {
            for (String user : sharedUsers)
            {
                String userWorkspaceDir = FileSystemUtil.getWorkSpaceDir(user);
                File userWorkspaceFolder = new File(userWorkspaceDir);

                if (!userWorkspaceFolder.exists())
                {
                    Log.info(CLASS_NAME, "createUsersFolders", "Creating folder " + userWorkspaceFolder);
                    userWorkspaceFolder.mkdirs();
                }

                for (Deployable deployable : deployables)
                {
                    if (!deployable.isFileBasedDeployable())
                    {
                        Log.info(CLASS_NAME, "createUsersFolders", deployable + " is not a file based deployable. Hence not creating the folder ");
                        continue;
                    }

                    String deployablePath = deployable.getPath();
                    if (StringUtils.nullOrEmpty(deployablePath))
                    {
                        Log.info(CLASS_NAME, "createUsersFolders", "No path configured for  " + deployable);
                        continue;
                    }
                    

                    // Both separators are normalised, so paths written with '/' or a backslash map
                    // to the local separator, and a leading separator is added. new File(parent,
                    // child) still resolves the result under the user workspace folder, e.g. "a/b"
                    // becomes workspace/a/b.
                    deployablePath = deployablePath.replace("/", File.separator);
                    deployablePath = deployablePath.replace("\\", File.separator);

                    if (!deployablePath.startsWith(File.separator))
                    {
                        deployablePath = File.separator + deployablePath;
                    }

                    File deployableFolder = new File(userWorkspaceFolder, deployablePath);

                    if (!deployableFolder.exists())
                    {
                        Log.info(CLASS_NAME, "createUsersFolders", " Creating deployable folder " + deployableFolder);
                        deployableFolder.mkdirs();
                    }
                }
            }
        }
        if (PropertyFile.getInstance().isClient())
        {
            throw new UnsupportedOperationException("Creation of Users Folders not supported on Client");
        }
    }
    
    public static boolean isCustomcolumnFileSystemObject(WorkspaceObject object){
        
        // Only paths ending in .java or .class, matched case-sensitively, count as custom-column
        // files.
        if(!object.getPath().endsWith(".java") && !object.getPath().endsWith(".class") ){
            return false;
        }
        return true;
        
    }
    

    public static void addCustomColumnObjects(WorkspaceObject workspaceObject)
    {
        synchronized(customcolumnObjMap){
            // A later object with the same path replaces the earlier one.
            customcolumnObjMap.put(workspaceObject.getPath(), workspaceObject);
        }
        
    }

    public static List<WorkspaceObject> getCustomColumnObjects()
    {
        
        if(customcolumnObjMap != null){
            synchronized(customcolumnObjMap) {
                // Returns a copy taken under the lock, so callers iterate without holding it and
                // later map changes do not show through.
                return new ArrayList<WorkspaceObject>(customcolumnObjMap.values());
            }
        }
        return Collections.emptyList();
    }

    public static List<WorkspaceObject> getCustomColumnObjects(List<String> selectedPaths)
    {
        List<WorkspaceObject> workspaceObjects = new ArrayList<WorkspaceObject>();
        synchronized(customcolumnObjMap) {
            for (String path : selectedPaths)
            {
                // Paths with no cached object are skipped, so the result may be shorter than
                // selectedPaths; its order follows selectedPaths.
                if (customcolumnObjMap.get(path) != null)
                    workspaceObjects.add(customcolumnObjMap.get(path));
                
            }
        }
       
        return workspaceObjects;
    }
    
    public static List<String> getSelectedPaths(WorkspaceObject obj){
        
        String actualFileName  = "";

        String fullClassName = (String) obj.getAttribute("CLASSNAME");
        
        if(StringUtils.nullOrEmpty(fullClassName)){
            return Collections.emptyList();
        }
        
        // CLASSNAME must contain at least one '.'; the second dot-separated segment becomes the
        // file name. For example, "custom.MyCol" with parent "/p" yields "/p/MyCol.java" and
        // "/p/MyCol.class".
        String str [] = fullClassName.split("\\.");
        actualFileName = str[1];
        List<String> paths = new ArrayList<String>();
        paths.add(obj.getParentPath() +"/" + actualFileName +".java");
        paths.add(obj.getParentPath() +"/" + actualFileName +".class");
        
  
        return paths;
    }
    
    public static synchronized OneToManyMap<String, ConfigUtil.UserConfigBean> getUserToConfigsMap()
    {
        return userToConfigsMap;
    }
    
    public static synchronized void setUserToConfigsMap(OneToManyMap<String, ConfigUtil.UserConfigBean> userToConfigsMap1)
    {
        userToConfigsMap = userToConfigsMap1;
    }
    
    public static void clear(){
        // Resets the custom-column and user-config caches; the case-sensitive map is left alone
        // and has its own clear method.
        if(customcolumnObjMap != null) { synchronized(customcolumnObjMap) { customcolumnObjMap.clear(); } }
        if(userToConfigsMap != null)
            userToConfigsMap.clear();
    }
    

    public static void addCaseSensitiveCustomColumns(String userName, WorkspaceObject wsObject, ResultSet rs) throws SQLException{
        
        // The new class and column names come from the workspace object's attributes. The original
        // names come from the current row of rs, which must already be positioned on a row.
        CaseSensitiveCCObject ccObject = new CaseSensitiveCCObject();
        ccObject.setToUser(userName);
        ccObject.setWsObject(wsObject);
        ccObject.setNewClassName((String)wsObject.getAttribute("CLASSNAME"));
        ccObject.setNewColumnName((String)wsObject.getAttribute("COLUMNNAME"));
        ccObject.setOriginalClassName(rs.getString("CLASSNAME"));
        ccObject.setOriginalColumnName(rs.getString("COLUMNNAME"));
        
        // An existing record for the same user and class name is replaced.
        caseSensitiveCustomColumnsMap.put(userName+"/"+wsObject.getAttribute("CLASSNAME"),ccObject);
    }
    
    public static boolean isCaseSensitiveCustomColumn(String userName, String className){
        if(caseSensitiveCustomColumnsMap.containsKey(userName+"/"+className)){
            return true;
        }
        return false;
    }
    
    public static CaseSensitiveCCObject getCaseSensitiveCCObject(String userName, String className){
        return caseSensitiveCustomColumnsMap.get(userName+"/"+className);
    }
    
    public static Map<String,CaseSensitiveCCObject> getCaseSensitiveCustomColumnsMap(){
        return caseSensitiveCustomColumnsMap;
    }
    
    public static void clearCaseSensitiveCustomColumnsMap(){
        if(caseSensitiveCustomColumnsMap != null) caseSensitiveCustomColumnsMap.clear();
    }
    

    /**
     * Finds the nth index within a string, starting from a specific index
     * 
     * @param str The string to check
     * @param findStr The string to find
     * @param n   The nth occurrence
     * @param startIndex  The index from where to start 
     * @return  the index of the nth occurrence of findStr, or -1 if there is none
     */
    public static int ordinalIndexOf(String str, String findStr, int n ,int startIndex)
    {
        // Each further occurrence is searched from one past the previous match, so overlapping
        // matches count: "aaa" with "aa" and n=2 gives 1. Example: "a/b/c/d", "/", n=2, start 0
        // finds 1, then 3, and returns 3. An n of 1 or less returns the first match, and -1 ends
        // the search early.
        int position = str.indexOf(findStr,startIndex);
        while (--n > 0 && position != -1)
        {
            position = str.indexOf(findStr, position + 1);
        }
        return position;
    }
}
