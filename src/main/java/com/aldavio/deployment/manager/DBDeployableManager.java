package com.aldavio.deployment.manager;

import com.healthmarketscience.rmiio.RemoteInputStream;
import com.indigo.utils.Log;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.DeploymentConstants;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.utils.IOUtils;
import com.aldavio.deployment.utils.Zipper;
import com.aldavio.utils.db.connection.ConnectionDetails;
import com.aldavio.utils.db.connection.DirectDBConnectionUtil;
import com.aldavio.utils.db.connection.IDirectDBConnection;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Base DB manager class for BlotterManager, ViewManger & ConfigTableManager
 */
public abstract class DBDeployableManager implements IDeployableManager {

    /**
     * Instance of deployable
     */
    protected Deployable deployable;

    /**
     * Direct db connection to retrieve data
     */
    private IDirectDBConnection directDBConnection;

    /**
     * Initializes the DB manager
     * @param deployable instance of deployable that this manager is managing
     */
    public DBDeployableManager(Deployable deployable){
        this.deployable = deployable;
        connectToDataBase();
    }

    /**
     * @see com.aldavio.deployment.manager.IDeployableManager#getDeployable()
     */
    public Deployable getDeployable() {
        return deployable;
    }

     /**
     * Connects to the db
     *
     */
    private void connectToDataBase() {

        String dbURL = System.getProperty("DB_URL");
        String dbUser = System.getProperty("DB_User");
        String dbPassword = System.getProperty("DB_Password");

        try {
            ConnectionDetails connectionDetails = new ConnectionDetails(dbURL, dbUser, dbPassword);
            directDBConnection = DirectDBConnectionUtil.getDBConnection(connectionDetails);

            Log.info(getClass().getName(), "connect", dbURL + ", dbUser :  " + dbUser);

        } catch (SQLException e) {
           Log.logException(5, e);
        }
    }

    /**
     * Gets a connection from the data source
     * @return SQL Connection
     * @throws SQLException
     */
    protected synchronized Connection getConnection() throws SQLException {
        Connection conn = null;
        try {
             conn = directDBConnection.getConnection();
        } catch (Exception e) {
            Log.error(getClass().getName(), "getConnection",  "Failed retrieving dataSource connection : " + e.getMessage());
            if (e instanceof SQLException) throw (SQLException) e;
            throw new SQLException("Failed retrieving dataSource connection : " + e.getMessage(), e);
        }
        return conn;
    }


    /**
     * Interface method implementation
     *
     * Returns the list of available column types - /user_settings/* if path length is 2 e.g. /FIXBlotter/
     * Returns list of workspace objects in the column file / user settings file if path length is 3 e.g. /FIXBlotter/default
     * Returns list of workspace objects in the folder type e.g. /FIXBlotter/layouts, /FIXBlotter/algo/Cosmos:1 etc.
     * @param userID user for listing files
     * @param object workspace object
     * @param filter file filter
     * @return list of workspace objects
     * @throws java.io.IOException throws exception in case of errors
     */
    public WorkspaceObject[] listFiles(String userID, WorkspaceObject object, FilenameFilter filter) throws IOException {
        String filePath = object.getPath();
        String[] pathParts = filePath.split("/");
        if(pathParts.length == 2){
            try {
               return getAvailableTypes(userID);
            } catch (IOException ex) {
                Log.error(getClass().getName(), "listFiles", "Could not get the available types " + ex.getMessage(), ex);
                throw ex;
            }
        }
        else if (pathParts.length == 3) {
            try {
                return getWorkspaceObjectsForType(userID, pathParts[2]);
            } catch (IOException ex) {
                Log.error(getClass().getName(), "listFiles", "Could not get the WorspaceObjects for type " + ex.getMessage(), ex);
                throw ex;
            }
        }
        else if(pathParts.length == 4){
            return getFileSystemWorkspaceObjects(userID, object);
        }
        else{
            //invalid entry
            Log.error(getClass().getName(), "listFiles", "Illegal path in the WorspaceObject " + object);
            throw new IOException("Illegal path in the WorspaceObject " + object);
        }
    }

    /**
     * Interface method implementation - These entries are not recursive, they are one level entries only
     * Returns the list of available WorkspaceObjects from the table if the WorspaceObject path length is 2
     * @param userID user for listing files
     * @param object workspace object
     * @param filter filename filter -not used
     * @return list of workspace objects
     * @throws java.io.IOException throws exception in case of errors
     */
    public WorkspaceObject[] listFilesRecursively(String userID, WorkspaceObject object, FilenameFilter filter) throws IOException {
        String filePath = object.getPath();
        String[] pathParts = filePath.split("/");
        if(pathParts.length == 2){
            try {
                return getWorkspaceObjects(userID, true);
            } catch (IOException ex) {
                Log.error(getClass().getName(), "listFilesRecursively", "Could not get the available WorkspaceObjects for user " + ex.getMessage(), ex);
                throw ex;
            }
        }
        else{
            return listFiles(userID, object, filter);
        }
    }

    /**
     * Interface method implementation
     * Copies all the WorkspaceObjects in the list from the source to destination users
     * @param srcUser source user to duplicate from
     * @param destUsers destinations to duplicate to
     * @param objects list of workspace objects
     * @param copyDependencies true if dependencies are to be copied
     * @return copy operation result with map containing all workspace objects that failed to copy
     * @throws java.io.IOException throws exception in case of errors
     */
    public ResultObject copy(String srcUser, List<String> destUsers, List<WorkspaceObject> objects, boolean copyDependencies) throws IOException {
         if(objects == null || objects.isEmpty()){
            Log.error(getClass().getName(), "copy", "Cannot copy empty/null list of WorkspaceObjects ");
            throw new IOException("Cannot copy empty/null list of WorkspaceObjects ");
        }

        List<WorkspaceObject> fileObjects = new ArrayList<WorkspaceObject>();
        ResultObject masterResultObject = new ResultObject();
        ResultObject childResultObject = null;


        for (WorkspaceObject object : objects) {
            Log.info(getClass().getName(), "copy", " Copying object " + object);
            String filePath = object.getPath();
            String[] pathParts = filePath.split("/");
            if (pathParts.length == 2) {
                childResultObject = duplicateWholeDeployables(srcUser, destUsers, copyDependencies);             // duplicate all the /user_settings/* entries
                if (childResultObject != null) {
                    masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());
                }
            }
            else if (pathParts.length == 3) {
                childResultObject = duplicateTypes(srcUser, destUsers, pathParts[2], copyDependencies);            // duplicate /user_settings/<col> with selected entries
                masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());
            }
            else if (pathParts.length == 4) {
                fileObjects.add(object);
            }
            else {
                Log.error(getClass().getName(), "copy", "Error in copying object " + object);
                Exception ex = new IOException("Error in copying object " + object);
                masterResultObject.addException(object, ex);
            }
        }

        if(fileObjects.size() != 0){
            childResultObject = duplicateConfigs(srcUser, destUsers, fileObjects, copyDependencies);
        }

        if(childResultObject != null){
            masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());
        }

        return masterResultObject;
    }

    /**
     * Interface method implementation
     * Copies a single WorkspaceObject from the source to destination user
     * @param srcUser source user to duplicate from
     * @param destUsers destinations to duplicate to
     * @param object workspace object
     * @param copyDependencies true if dependencies are to be copied
     * @return copy operation result with map containing all workspace objects that failed to copy
     * @throws java.io.IOException throws exception in case of errors
     */
    public ResultObject copy(String srcUser, List<String> destUsers, WorkspaceObject object, boolean copyDependencies) throws IOException {
        ResultObject resultObject = new ResultObject();

        try{
            List<WorkspaceObject> objects = new ArrayList<WorkspaceObject>();
            objects.add(object);
            ResultObject childResultObject = copy(srcUser, destUsers, objects, copyDependencies);
            resultObject.appendExceptionMap(childResultObject.getExceptionMap());
        }
        catch(IOException ex){
            Log.error(getClass().getName(), "copy", "Error in copying config " + object + " : " + ex.getMessage(), ex);
            resultObject.addException(object, ex);
        }

        return resultObject;

    }

    /**
     * Interface method implementation
     * Delete all the WorkspaceObjects in the list from the users data
     * @param userID user to delete from
     * @param objects list of workspace objects to delete
     * @param deleteDependencies if dependencies are to be deleted
     * @return resultObject result with map containing all workspace objects that failed to delete
     * @throws java.io.IOException throws exception in case of errors
     */
    public ResultObject delete(String userID, List<WorkspaceObject> objects, boolean deleteDependencies) throws IOException {
        Log.info(getClass().getName(), "delete", "Deleting " + objects + " for " + userID);
        ResultObject resultObject = new ResultObject();

        for(WorkspaceObject object : objects){
            try{
                 ResultObject childResultObject = delete(userID, object, deleteDependencies);
                resultObject.appendExceptionMap(childResultObject.getExceptionMap());
            }
            catch (IOException ex){
                Log.error(getClass().getName(), "copy", "Error in copying config " + object + " : " + ex);
                resultObject.addException(object, ex);
            }
        }

        return resultObject;
    }

    /**
     * Interface method implementation
     * Deletes the entry for a single WorkspaceObject from the source user data
     * @param userID user to delete from
     * @param object workspace object
     * @param deleteDependencies true if dependencies are to be deleted
     * @return result object, map containing error while deleting a column
     * @throws java.io.IOException throws exception in case of errors
     */
    public abstract ResultObject delete(String userID, WorkspaceObject object, boolean deleteDependencies) throws IOException ;

    /**
     * Interface method implementation
     * @param userID user to get the stream for
     * @param object workspace object
     * @return input stream for a workspace object
     * @throws java.io.IOException if unable to get input stream for the workspace object
     */
    public abstract RemoteInputStream getRMIIOInputStream(String userID, WorkspaceObject object) throws IOException;

     /**
     * Interface method implementation
     * @param userID user to get the stream for
     * @param object workspace object
     * @return input stream for a workspace object
     * @throws java.io.IOException if unable to get input stream for the workspace object
     */
    public abstract InputStream getInputStream(String userID, WorkspaceObject object) throws IOException;


    /**
     * Adds custom attributes to the user's column type - does nothing by default
     * @param userID user
     * @param object workspace object
     * @throws java.io.IOException throws exception in case of errors
     */
    public void addCustomAttributes(String userID, WorkspaceObject object) throws IOException {

    }

////////////////////////////// PROTECTED METHODS /////////////////////////////////////

    /**
     * Copies the whole deployable data
     * @param srcUser source user to copy from
     * @param destUsers dest users to copy to
     * @param copyDependencies true if dependencies are to be copied
     * @return result  result object containing map of successes /exceptions encountered in duplicating Deployable
     * @throws java.io.IOException throws exception in case of errors
     */
    protected abstract ResultObject duplicateWholeDeployables(String srcUser, List<String> destUsers, boolean copyDependencies) throws IOException;

    /**
     * Copies the list of WorkspaceObjects from the source to destination users
     * @param srcUser source user to duplicate from
     * @param destUsers destination users to duplicate to
     * @param objects list of Workspace objects
     * @param copyDependencies true if dependencies are to be copied
     * @return result list of WorkspaceObjects which could not be duplicated
     * @throws java.io.IOException throws exception in case of errors
     */
    protected abstract ResultObject duplicateConfigs( String srcUser, List<String> destUsers, List<WorkspaceObject> objects, boolean copyDependencies) throws IOException ;

    /**
     * Returns list of available column types from db e.g. /user_settings/* if path length 2 e.g. /FIXBlotter/
     * @param userID user for listing files
     * @return list of workspace objects
     * @throws java.io.IOException throws exception in case of errors
     */
    public abstract WorkspaceObject[] getAvailableTypes(String userID) throws IOException;

    /**
     * Returns the list of available WorkspaceObjects for the WorspaceObject - selection + img (FIXBlotter) etc if path length is 3
     * e.g. /FIXBlotter/default/{xcel, img, transform, selection, filter}
     * @param userID user for listing files
     * @param type type of column
     * @return list of workspace objects
     * @throws java.io.IOException throws exception in case of errors
     */
    public abstract WorkspaceObject[] getWorkspaceObjectsForType(String userID, String type) throws IOException;

     /**
     * Returns the list of available WorkspaceObjects for the WorspaceObject - filtered/, layout/ (FIXBlotter) etc if path length is 4
     * e.g. /FIXBlotter/img/{filtered/, util/}
     * @param userID user for listing files
     * @param object workspace objectname
     * @return list of workspace objects
     * @throws java.io.IOException if could not list the files under the Wokrspace object
     */
    public abstract WorkspaceObject[] getFileSystemWorkspaceObjects(String userID, WorkspaceObject object) throws IOException;

    /**
     * @param userID user id
     * @param recursive if files are to be listed recursively
     * @return lisited workspace objects
     * @throws java.io.IOException throws exception in case of errors
     */
    public abstract WorkspaceObject[] getWorkspaceObjects(String userID, boolean recursive) throws IOException;

    /**
     * Gets the workspace object with a name and type - e.g.  /FIXBlotter/default
     * @param type object type
     * @param name element name
     * @return wrapper for a column type
     */
    public abstract WorkspaceObject getWorkspaceObject( String type, String name);

    /**
     * Returns a folder list entry for the sub type e.g. Transform
     * @param subType name of the subtype e.g. Transform
     * @return folder type
     */
    public WorkspaceObject getFolderWorkspaceObject(String subType){
        String path = "/" + deployable.getName() + "/" + subType;
        WorkspaceObject folderObject = new WorkspaceObject(path);
        folderObject.addAttribute(WorkspaceObject.DefaultAttributes.NAME, subType);
        folderObject.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, true);
        addDisplayAttributes(folderObject);
        return folderObject;
    }


    /**
     * This will add the name to be displayed for the list of WorkspaceObjects
     * @param objects list of workspace objects
     */
    protected void addDisplayAttrbutes(WorkspaceObject[] objects){

        if(objects == null || objects.length == 0) return;

        for(WorkspaceObject object : objects){
            addDisplayAttributes(object);
        }
        
    }

    /**
     * Adds the name attributes to object
     * @param workspaceObject workspace object
     */
    protected void addDisplayAttributes(WorkspaceObject workspaceObject){
        workspaceObject.addDisplayAttrubute(new WorkspaceObject.DisplayAttribute(WorkspaceObject.DefaultAttributes.NAME,deployable.getName(), workspaceObject.getName()));
    }

    /**
     * Returns the WorkspaceObject for /<deployable> i.e. /FIXBlotter
     * @return workspace object
     */
    protected WorkspaceObject getRootWorkspaceObject(){
        WorkspaceObject object =  new WorkspaceObject("/" + deployable.getName());
        object.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, true);
        return object;
    }


    /**
     * Copies the WorkspaceObjects for the blotter / view name entries for all the entries in the coulmn type
     * e.g. /FIXBlotter/default
     * @param srcUser source user to duplicate from
     * @param destUsers destination users
     * @param blotterName blotter or view name
     * @param copyDependencies true if dependencies are to be copied
     * @return success/exceptions encountered
     * @throws java.io.IOException throws exception in case of errors
     */
    protected ResultObject duplicateTypes( String srcUser,  List<String> destUsers, String blotterName, boolean copyDependencies) throws IOException {
        WorkspaceObject[] objects = getWorkspaceObjectsForType(srcUser, blotterName);
        if(objects == null || objects.length == 0){
            Log.info(getClass().getName(), "duplicateTypes", "No WorkspaceObjects found to copy for deployable " + deployable.getName() + " for type " + blotterName);
            return new ResultObject();
        }

        return duplicateConfigs(srcUser, destUsers, Arrays.asList(objects), copyDependencies);
    }

/**
     * Decodes xml input stream to an object
     * @param is input stream
     * @return decoded object for the stream
     */
    protected  Object decodeXML(InputStream is, final WorkspaceObject wsObject)  {
         Object object = null;
         XMLDecoder decoder = null;
        try{
            if(DeploymentConstants.INVALID_CONFIG_NAME.getAllInvalidConfigNames().contains(wsObject.getName())){
                throw new Exception(" Decode Not Supported");
            }
             decoder = new XMLDecoder(IOUtils.readBeanXml(is), null, new ExceptionListener() {

                public void exceptionThrown(Exception e) {
                    Log.logException(5, "Failed decoing " + wsObject.getName(), e) ;
                }

            }, this.getClass().getClassLoader());
            object = decoder.readObject();
            decoder.close();
        }
        catch(Exception ex){
            Log.error(getClass().getName(), "decodeXML", "Could not decode " + wsObject.getName() + " , Reason : " + ex.getMessage());
        }
        finally{
            if(decoder != null) decoder.close();
        }

        return object;
     }

    /**
     * @see com.aldavio.deployment.manager.IDeployableManager#create(String, com.aldavio.deployment.data.WorkspaceObject, java.io.File)
     */
    public abstract boolean create(String userId, WorkspaceObject workspaceObject, File transferredFile) throws IOException;

    /**
     * Not implemented in BDM/VM/CTM
     *
     * @param userID    user id
     * @param object    workspace object
     * @param recursive
     * @return result object - null
     * @throws java.io.IOException
     */
    public ResultObject getDependencies(String userID, WorkspaceObject object, boolean recursive) throws IOException {
        return null;
    }

    /**
     * Not implemented for BDM/VM/CTM
     *
     * @param criteriaMap criteria map - unused
     * @return workspace object - null
     * @throws java.io.IOException
     */
    public WorkspaceObject getWorkspaceObject(Map<String, Object> criteriaMap) throws IOException {
        return null;
    }

     /**
     * Deletes dependencies
     * @param userID user id
     * @param dependentWkspcObjectMap map of objects
     * @param parentObject parent object
     * @return result object with success/exceptions map
     * @throws java.io.IOException throws exception in case of errors
     */
    protected ResultObject deleteDependencies(String userID, Map<String, WorkspaceObject[]> dependentWkspcObjectMap, WorkspaceObject parentObject) throws IOException {
        return new ResultObject();
    }

    /**
     * Returns null by default so all objects will be visible
     *
     * @param workspaceObjects list of objects
     * @return null
     */
    public WorkspaceObject[] format(List<WorkspaceObject> workspaceObjects) {
        return null;
    }

    /**
     * Returns true by default
     * @return true
     */
    public boolean supportSingleObjectOperation() {
        return true;
    }

    /**
     * Not implemented for DBDeployableManager
     * @param userName
     * @param wObject
     * @param zipper
     * @throws java.io.IOException
     */
    public void exportAdditionalFiles(String userName, WorkspaceObject wObject, Zipper zipper) throws IOException {
    }
}
