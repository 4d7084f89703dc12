/*
 * Keeps per-user configuration records in an Oracle database through the deployment_pkg stored
 * procedures, and presents them as WorkspaceObjects whose paths are
 * /deployableName/subType/encodedName, with folders at /deployableName/subType. Most operations
 * follow one pattern: open a connection with getConnection, prepare a call, bind user, full type
 * and name, run it, and turn a non-empty VARCHAR error out-parameter or an SQLException into an
 * IOException before closing statement and connection. getNameType and getType turn a path into
 * the (full type, decoded name) pair the procedures take, and getWorkspaceObject turns a stored
 * row back into a path. Subclasses supply the DB type names and build objects from the
 * user-to-configs cache that loadObjects fills in DeploymentUtils.
 */
package com.aldavio.deployment.manager;

import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStreamClient;
import com.healthmarketscience.rmiio.SimpleRemoteInputStream;
import com.indigo.neuron.gui.prefs.AlgorithmToolbarConfig;
import com.indigo.utils.Log;
import com.indigo.utils.properties.ConfigUtil;
import com.indigo.utils.properties.ConfigUtilFactory;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.UserDeployableKey;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.utils.DeploymentUtils;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.deployment.utils.IOUtils;
import com.aldavio.deployment.utils.SpecialCharHandlerUtil;
import com.aldavio.library.util.OneToManyMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.jdbc.OracleTypes;
import oracle.sql.CLOB;

/**
 * This class handles all operations regarding the DB Deployables. The common functionality for all the Deployables which
 * are stored in the DB, is handled in here. All the definitions which are specific to files present in the filesystem
 * are overridded in this class. This class by itself is not instantiated. Config DB Deployables are implemented by
 * extending this class.
 */
public abstract class ConfigDBDeployableManager extends DBDeployableManager implements IDeployableManager{

    
    /**
     * Pairs a full DB type with a decoded config name; the procedure calls below read its type and
     * name fields directly.
     */
    public static class NameType extends com.aldavio.deployment.data.ConfigNameType{
        public NameType(String type, String name){
            super(type, name);
        }
        
    }
    
    /**
     * Keys that getWorkspaceObject(Map) reads from its criteria map: user id, subtype (the middle
     * path segment) and config name.
     */
    public static final String USERID = "USERID";
    public static String SUBTYPE = "SUBTYPE";
    public static String CONFIGNAME = "CONFIGNAME";
   
    
    public ConfigDBDeployableManager(Deployable deployable){
        super(deployable);
    }
    
    
    /**
     * Opens the file and hands it to the stream overload; the stream is closed in finally whether
     * create succeeds or throws, and close errors are ignored.
     */
    @Override
    public boolean create(String userID, WorkspaceObject object, File contentFile) throws IOException{
        Log.info(getClass().getName(), "create", "Creating object " + object + " of user " + userID + 
                " from content file " + contentFile);
        
        // Opened outside the try, so if the file cannot be opened the FileNotFoundException
        // propagates and there is nothing to close.
        InputStream inputStream = new FileInputStream(contentFile);
        try{
            return create(userID, object, inputStream);
        } finally{
            try{
                if (inputStream != null){
                    inputStream.close();
                }
            } catch (Exception ex){
                //Swallow the exception
            }
            
        }       
        
    }
    
    /**
     * Stores a config by copying the whole stream into a temporary CLOB and passing it to
     * saveconfig with the user id, full type and decoded name. The name and type are resolved
     * before any connection is taken, so a malformed path fails without touching the database. The
     * caller's stream is wrapped in bis and is closed along with it in finally. Returns true
     * whenever no exception is thrown; every failure surfaces as an IOException.
     */
    public boolean create(String userID, WorkspaceObject object, InputStream inputStream) throws IOException{
        NameType nameType = getNameType(object);
        CallableStatement cs = null;
        Connection conn = null;
        CLOB clob = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try{
            conn = getConnection();
            cs = conn.prepareCall("begin deployment_pkg.saveconfig(?, ?, ?, ?, ?); end;");
            cs.setString(1, userID);
            cs.setString(2, nameType.type);
            cs.setString(3, nameType.name);
            
            // A session-duration temporary LOB lives until it is freed or the session ends; it is
            // freed explicitly in finally so repeated saves on pooled connections do not
            // accumulate LOBs.
            clob = CLOB.createTemporary(conn, true, CLOB.DURATION_SESSION);
            clob.open(CLOB.MODE_READWRITE);
            // The ASCII output stream writes each byte as one character, so the content is stored
            // byte-for-byte only for single-byte text.
            bos = new BufferedOutputStream(clob.getAsciiOutputStream());
            bis = new BufferedInputStream(inputStream);
            IOUtils.transferData(bis, bos);
            cs.setClob(4, clob);
            // Parameter 5 receives the procedure's error text; null or empty means the save
            // succeeded.
            cs.registerOutParameter(5, Types.VARCHAR);
            cs.execute();
            String error = cs.getString(5);
            if(error != null && error.length() > 0){
                Log.error(getClass().getName(), "saveconfig", "Error in saving the config " + nameType.name + " : " + error);
                throw new IOException("Error in saving the config "  + nameType.name + " : " + error);
            }
            
        } catch (SQLException e) {
            // SQL failures are rethrown as IOException with the SQLException as cause, so callers
            // only handle IOException.
            Log.error(getClass().getName(), "saveconfig", e.getMessage(), e);
            throw new IOException("Error in saving the config " + e.getMessage(), e);
        } finally {
            // Each resource is released in its own try so one failing close does not skip the
            // rest; the CLOB is closed and freed before the connection is closed, while its
            // session is still open.
            try{
                if (cs != null) cs.close();
            } catch (Exception ex){
                // Swallow the exception
            }
            try{
                if (bos != null) bos.close();                
            } catch (Exception ex){
                // Swallow the exception
            }
            
            try{
                if (bis != null) bis.close();                
            } catch (Exception ex){
                // Swallow the exception
            }
            
            try{
                if (clob != null) clob.close();                
            } catch (Exception ex){
                // Swallow the exception
            }
            try{
                if (clob != null) clob.freeTemporary();
            } catch (Exception ex){
                // Swallow the exception
            }
            try{
                if (conn != null) conn.close();    
            } catch (Throwable t){
                t.printStackTrace();
            }
            
        }
        
        
        return true;
    }

    /**
     * Deletes either a whole subtype folder or one config, chosen by the number of path segments.
     * Splitting "/Dep/Orders" on "/" gives ["", "Dep", "Orders"] (3 parts, a folder);
     * "/Dep/Orders/cfg" gives 4 parts, a single config. Any other length is recorded as an
     * exception in the result instead of thrown. Null user or object is the only case that throws
     * up front; per-object failures are collected in the returned ResultObject.
     */
    @Override
    public ResultObject delete(String userID, WorkspaceObject object, boolean deleteDependencies) throws IOException{
        Log.info(getClass().getName(), "delete", "Deleting " + object + " for " + userID);
        if (userID == null || object == null){
            Log.error(getClass().getName(), "delete", "Invalid arguments  " + object + " " + userID);
            throw new IOException("Invalid WorkspaceObject to be deleted " + object);
        }
        
        
        ResultObject masterResultObject = new ResultObject();
        String filePath = object.getPath();
        String[] pathParts = filePath.split("/");
        if (pathParts.length == 3){
            // This is folder. Delete all objects of this folder
            WorkspaceObject[] objects = getWorkspaceObjectsForType(userID, pathParts[2]);
            if (objects == null || objects.length == 0) return masterResultObject;
            
            for (WorkspaceObject wObject : objects){
                NameType nameType = getNameType(wObject);
                try{
                    if ( deleteDependencies){
                        // Dependencies are looked up before deleteConfig so the lookup still sees
                        // the config in the database; they are then removed through
                        // deleteDependencies.
                        ResultObject dependencyResultObject = getDependencies(userID, wObject, false);
                        deleteConfig(userID, nameType.type, nameType.name);
                        if (dependencyResultObject != null){
                            // Exceptions from the dependency lookup and from deleting each
                            // dependent are merged into the single result returned to the caller.
                            masterResultObject.appendExceptionMap(dependencyResultObject.getExceptionMap());
                            Map<String, WorkspaceObject[]> dependentObjectsMap = 
                                (Map<String, WorkspaceObject[]>)dependencyResultObject.getResult();
                            ResultObject childResultObject = deleteDependencies(userID, dependentObjectsMap, wObject);
                            masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());                            
                        }
                    } else{
                        deleteConfig(userID, nameType.type, nameType.name);
                    }
                } catch (IOException ex){
                    Log.error(getClass().getName(), "delete", "Error deleting object " + wObject);
                    masterResultObject.addException(wObject, ex);
                    
                }
            }            
        } else if (pathParts.length == 4){
            // This is file. Delete the specific file
            NameType nameType = getNameType(object);
            try{
                // Same order as the folder branch: dependencies are found first, then the config
                // is deleted, then its dependents.
                if ( deleteDependencies){
                    ResultObject dependencyResultObject = getDependencies(userID, object, false);
                    deleteConfig(userID, nameType.type, nameType.name);
                    if (dependencyResultObject != null){
                        masterResultObject.appendExceptionMap(dependencyResultObject.getExceptionMap());
                        Map<String, WorkspaceObject[]> dependentObjectsMap = 
                            (Map<String, WorkspaceObject[]>)dependencyResultObject.getResult();
                        ResultObject childResultObject = deleteDependencies(userID, dependentObjectsMap, object);
                        masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());
                    }
                } else{
                    deleteConfig(userID, nameType.type, nameType.name);
                }
            } catch (IOException ex){
                Log.error(getClass().getName(), "delete", "Error deleting object " + object, ex);
                masterResultObject.addException(object, ex);
                
            }
        } else{
            Log.error(getClass().getName(), "delete", "Invalid path in object " + object);            
            Exception ex = new IOException("Invalid path in object " + object);
            masterResultObject.addException(object, ex);
        }
        
        return masterResultObject;
        
    }
    
    /**
     * Reads a config through the GETDATACOLUMN function, which returns the CLOB as parameter 1 and
     * an error text in parameter 5. The whole CLOB is copied into memory and returned as a
     * ByteArrayInputStream, because the CLOB is only readable while the connection is open and the
     * connection is closed in finally before the caller reads. A null CLOB (no stored config) is
     * reported as an IOException rather than returned as null.
     */
    @Override
    public InputStream getInputStream(String userID, WorkspaceObject object) throws IOException{
        Connection conn = null;
        CallableStatement cs = null;
        
        if (object == null){
            Log.error(getClass().getName(), "getInputStream", "Cannot get Config ID for a null object ");
            throw new IOException("Cannot get Config ID for a null object ");
        }
            
        NameType nameType = getNameType(object);    

        try {
            conn = getConnection();
            cs = conn.prepareCall("begin ? := deployment_pkg.GETDATACOLUMN(?, ?, ?, ?); end;");
            cs.registerOutParameter(1, Types.CLOB);
            cs.setString(2, userID);
            cs.setString(3, nameType.type);
            cs.setString(4, nameType.name);
            cs.registerOutParameter(5, Types.VARCHAR);
            cs.execute();
            String error = cs.getString(5);
            // A non-empty error text from the procedure is thrown as is, as the IOException
            // message.
            if (error != null && error.length() > 0){
                Log.error(getClass().getName(), "getInputStream", "Error executing query " + error);
                throw new IOException(error);
            }
            Clob clob = (Clob)cs.getObject(1);
            if (clob == null) {
                Log.info(getClass().getName(), "getInputStream", "No config found in the database for WorkspaceObject " + object);
                throw new IOException("No result found for " + object);                
            }
            InputStream clobStream = clob.getAsciiStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // The CLOB stream is closed even if the copy fails, before the statement and
            // connection are released.
            try{
                IOUtils.transferData(clobStream, buffer);
            } finally{
                clobStream.close();
            }
            return new ByteArrayInputStream(buffer.toByteArray());
        } catch (SQLException sqEx) {
            Log.error(getClass().getName(), "getLayouts", "Error in fetching layouts from the database", sqEx);
            throw new IOException(" Error in fetching layouts from the database " + sqEx.getMessage());
        } finally {
            if (cs != null) {
                try {
                    cs.close();
                } catch (Exception e) {
                    //swallow exception
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    //swallow exception
                }
            }
        }
        
    
    }
    
    /**
     * Wraps the fully buffered content so it can be streamed to a remote RMI client with the rmiio
     * library.
     */
    @Override
    public RemoteInputStream getRMIIOInputStream(String userID, WorkspaceObject object) throws IOException{
        return new SimpleRemoteInputStream(new BufferedInputStream(getInputStream(userID, object)));
    }
    
    
    /**
     * DB configs add no custom attributes; the call does nothing.
     */
    @Override
    public void addCustomAttributes(String userID, WorkspaceObject object) throws IOException{
        return;
        
    }
    

    
    /**
     * Copies every config of the source user, gathered without folder entries, to each destination
     * user. getWorkspaceObjects returns null when the user has none, which is turned into an empty
     * ResultObject here.
     */
    @Override
    protected ResultObject duplicateWholeDeployables(String srcUser, List<String> destUsers,
            boolean copyDependencies) throws IOException{
        WorkspaceObject[] allObjects = getWorkspaceObjects(srcUser, false);
        if (allObjects == null || allObjects.length == 0) {
            Log.info(getClass().getName(), "duplicateWholeDeployables", "No WorkspaceObjects found to copy for deployable " 
                    + deployable.getName());
            return new ResultObject();
        }        
        return duplicateConfigs(srcUser, destUsers, Arrays.asList(allObjects), copyDependencies);
    }

    /**
     * blotterName is used as the subtype: only configs under /deployable/blotterName are copied to
     * each destination user.
     */
    @Override
    protected ResultObject duplicateTypes(String srcUser, List<String> destUsers,
            String blotterName, boolean copyDependencies) throws IOException{
        WorkspaceObject[] objects = getWorkspaceObjectsForType(srcUser, blotterName);
        if (objects == null || objects.length == 0){
            Log.info(getClass().getName(), "duplicateTypes", "No WorkspaceObjects found to copy for deployable " 
                    + deployable.getName() + " for type " + blotterName);
            return new ResultObject();
        }
        return duplicateConfigs(srcUser, destUsers, Arrays.asList(objects), copyDependencies);
    }

    /**
     * Runs duplicateconfig once per (config, destination user) pair over a single connection and
     * statement, resetting every parameter on each pass. For 2 configs and 3 users that is 6
     * executions. A failure for one pair is logged and recorded against the config, and the loop
     * continues. Connection or prepare failures abort the whole call as IOException, and an
     * invalid path in getNameType throws an IOException that also ends the loop.
     */
    @Override
    protected ResultObject duplicateConfigs(String srcUser, List<String> destUsers, List<WorkspaceObject> objects,
            boolean copyDependencies) throws IOException{
        CallableStatement cs = null;
        Connection conn = null;
        ResultObject masterResultObject = new ResultObject();
        try {
            conn = getConnection();
            cs = conn.prepareCall("begin deployment_pkg.duplicateconfig(?, ?, ?, ?, ?); end;");
            for (WorkspaceObject object : objects){
                NameType nameType = getNameType(object);
                for (String destUser : destUsers){
                    try{
                        cs.setString(1, srcUser);                
                        cs.setString(2, destUser);
                        cs.setString(3, nameType.type);
                        cs.setString(4, nameType.name);
                        // The out-parameter is registered before every execute, together with the
                        // four inputs, as the statement is reused for each pair.
                        cs.registerOutParameter(5, Types.VARCHAR);
                        cs.execute();
                        String error = cs.getString(5);
                        if(error != null && error.length() > 0){
                            // A procedure error is turned into an SQLException so the inner catch
                            // records it the same way as a driver error.
                            throw new SQLException("Error in copying the config " + object + " to " + destUser +
                                    " from " + srcUser + " : " + error);
                        }                        
                    } catch (SQLException ex){
                        Log.error(getClass().getName(), "duplicateConfigs", ex.getMessage(), ex);
                        masterResultObject.addException(object, ex);
                    }                    
                }
	        }        
        } catch (SQLException ex){
            Log.error(getClass().getName(), "duplicateConfigs", ex.getMessage(), ex);
            throw new IOException(ex);
        } finally{
            try{
                if (cs != null) cs.close();
                if (conn != null) conn.close();
            } catch (Throwable t){
                // swallow exception
                t.printStackTrace();
            }            
        }
        return masterResultObject;
    }

    /**
     * Removes one config by user, full type and already decoded name through deleteconfig. Returns
     * true whenever no exception is thrown; a non-empty error in parameter 4 or an SQLException
     * becomes an IOException.
     */
    public boolean deleteConfig(String userID, String type, String name) throws IOException{
        CallableStatement cs = null;
        Connection conn = null;
        try{
            conn = getConnection();
            cs = conn.prepareCall("begin deployment_pkg.deleteconfig(?, ?, ?, ?); end;");
            cs.setString(1,userID);
            cs.setString(2, type);
            cs.setString(3, name);
            cs.registerOutParameter(4, Types.VARCHAR);
            cs.execute();
            String error = cs.getString(4);
            if(error != null && error.length() > 0){
                Log.error(getClass().getName(), "deleteConfig", "Error in deleting the config " + name + " : " + error);
                throw new IOException("Error in deleting the config "  + name + " : " + error);
            }
			
        } catch (SQLException e) {
            Log.error(getClass().getName(), "deleteConfig", e.getMessage(), new Object[]{e.getMessage()});
            throw new IOException("Error in deleting the config " + e.getMessage(), e);
        } finally {
            try{
                if (cs != null) cs.close();
                if (conn != null) conn.close();
            }catch (Throwable t){
                //swallow exception
                t.printStackTrace();
            }
        }
        return true;
    }


    /**
     * Lists the subtype folders for which the user has configs. The pattern passed to gettypes is
     * the deployable's DB name followed by "%". Each returned TYPE is cut to the text after its
     * first '.', so "X.Orders" gives folder "Orders"; a TYPE without '.' gives indexOf -1 and
     * keeps the whole string. A HashSet removes duplicates, so folder order is not defined.
     * Returns null, not an empty array, when nothing is found.
     */
    @Override
    public WorkspaceObject[] getAvailableTypes(String userID) throws IOException{
        Connection conn = null;
        CallableStatement cs = null;
        List<WorkspaceObject> layoutWorkspaceObjects = null;

        try {
            conn = getConnection();
            cs = conn.prepareCall("begin ? := deployment_pkg.gettypes(?, ?, ?); end;");
            cs.registerOutParameter(1, OracleTypes.CURSOR);
            cs.setString(2,userID);
            cs.setString(3,getDBNameOfDeployable()+ "%");
            cs.registerOutParameter(4, Types.VARCHAR);
            cs.execute();
            String error = cs.getString(4);
            if (error != null && error.length() > 0){
                Log.error(getClass().getName(), "getAvailableTypes", "Error in executing the query ", new Object[]{error});
                throw new IOException(error);
            }
            ResultSet rs   = (ResultSet)cs.getObject(1);
            layoutWorkspaceObjects = new ArrayList<WorkspaceObject>();
            Set<String> types = new HashSet<String>();
            
            while(rs.next()){
                String fullType = rs.getString("TYPE");
                String subType = fullType.substring(fullType.indexOf('.') + 1); 
                types.add(subType);
            }
            for (String subType: types){
                WorkspaceObject object = getFolderWorkspaceObject(subType);
                layoutWorkspaceObjects.add(object);
            }
                        
        } catch (SQLException sqEx) {
            Log.error(getClass().getName(), "getAvailableTypes", "Error in fetching workspaceObject from the database", sqEx);
            throw new IOException("Error in fetching workspaceObject from the database " + sqEx.getMessage());
        } finally {
            if (cs != null) {
                try {
                    cs.close();
                } catch (Exception e) {
                    //swallow exception
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    //swallow exception
                }
            }
        }
        // layoutWorkspaceObjects can only be null here if an exception was thrown, so reaching
        // this line means the list was built.
        if (layoutWorkspaceObjects.isEmpty()) return null;
        else return layoutWorkspaceObjects.toArray(new WorkspaceObject[0]);

    }
    
    /**
     * Builds the full DB type for a subtype, e.g. DB name "X" and subtype "Orders" give
     * "X.Orders". The reverse step used elsewhere takes the text after the first '.', so a round
     * trip returns the same subtype only when the DB name contains no '.'.
     */
    public String getType(String subType){
        return (getDBNameOfDeployable(subType) + "." + subType);
    }


    /**
     * Lists the configs of one subtype for a user, matching the exact full type from getType. Each
     * cursor row becomes a file object through getWorkspaceObject(fullType, name); returns null
     * when the subtype has no configs.
     */
    @Override
    public WorkspaceObject[] getWorkspaceObjectsForType(String userID, String subType) throws IOException{
        Connection conn = null;
        CallableStatement cs = null;
        List<WorkspaceObject> layoutWorkspaceObjects = null;

        try {
            conn = getConnection();
            cs = conn.prepareCall("begin ? := deployment_pkg.GETWORKSPACEOBJECTFORTYPE(?, ?, ?); end;");
            cs.registerOutParameter(1, OracleTypes.CURSOR);
            cs.setString(2,userID);            
            cs.setString(3,getType(subType));
            cs.registerOutParameter(4, Types.VARCHAR);
            cs.execute();
            String error = cs.getString(4);
            if (error != null && error.length() > 0){
                Log.error(getClass().getName(), "getWorkspaceObjectsForType", "Error in executing the query ", new Object[]{error});
                throw new IOException(error);
            }
            ResultSet rs   = (ResultSet)cs.getObject(1);
            layoutWorkspaceObjects = new ArrayList<WorkspaceObject>();
            
            while(rs.next()){
                String fullType = rs.getString("TYPE");                
                String name = rs.getString("NAME");
                WorkspaceObject workspaceObject = getWorkspaceObject(fullType, name);               
                layoutWorkspaceObjects.add(workspaceObject);                
            }            
        } catch (SQLException sqEx) {
            Log.error(getClass().getName(), "getWorkspaceObjectsForType", "Error in fetching workspace objects from the database", sqEx);
            throw new IOException("Error in fetching workspace objects from the database " + sqEx.getMessage());
        } finally {
            if (cs != null) {
                try {
                    cs.close();
                } catch (Exception e) {
                    //swallow exception
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    //swallow exception
                }
            }
        }
        if (layoutWorkspaceObjects.isEmpty()) return null;
        else return layoutWorkspaceObjects.toArray(new WorkspaceObject[0]);
    }
    
    
    /**
     * Looks up one config from the USERID, SUBTYPE and CONFIGNAME entries of the map. getconfig
     * has no error out-parameter here; only the cursor is read. If it yields at least one row, the
     * object is built from the requested type and name rather than from the row; otherwise null is
     * returned.
     */
    @Override
    public WorkspaceObject getWorkspaceObject(Map<String,Object> criteriaMap) throws IOException{
        String userID = (String)criteriaMap.get(USERID);
        String subType = (String)criteriaMap.get(SUBTYPE);
        String configName = (String)criteriaMap.get(CONFIGNAME);
        Connection conn = null;
        CallableStatement cs = null;
        WorkspaceObject workspaceObject = null;

        try {
            conn = getConnection();
            cs = conn.prepareCall("begin ? := deployment_pkg.getconfig(?, ? , ?); end;");
            cs.registerOutParameter(1, OracleTypes.CURSOR);
            cs.setString(2,userID);
            String fullType = getType(subType);
            cs.setString(3, fullType);
            cs.setString(4, configName);
            cs.execute();
            ResultSet rs   = (ResultSet)cs.getObject(1);
            
            if(rs.next()){
                workspaceObject = getWorkspaceObject(fullType, configName);
            }            
        } catch (SQLException sqEx) {
            Log.error(getClass().getName(), "getWorkspaceObjects", "Error in fetching workspace objects from the database  for criteria map " + criteriaMap, sqEx);
            throw new IOException("Error in fetching workspace objects from the database " +
                    sqEx.getMessage() +
                    " for criteria map " + criteriaMap);
        } finally {
            if (cs != null) {
                try {
                    cs.close();
                } catch (Exception e) {
                    //swallow exception
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    //swallow exception
                }
            }
        }        
        return workspaceObject;
    }

    /**
     * DB type prefix shared by all subtypes of this deployable; used with "%" appended to list
     * every type it owns.
     */
    public abstract String getDBNameOfDeployable();
    
    /**
     * DB type name for one subtype; getType joins it with the subtype to form the full type the
     * procedures store.
     */
    public abstract String getDBNameOfDeployable(String subType);


    /**
     * Lists all configs of the user for this deployable, in cursor order. With returnFolders, a
     * folder object is inserted just before the first config of each subtype not yet seen, so a
     * folder is followed by that config; configs of the same subtype that come later in the cursor
     * are not grouped under it again. Returns null when nothing is found.
     */
    @Override
    public WorkspaceObject[] getWorkspaceObjects(String userID, boolean returnFolders) throws IOException{
        Connection conn = null;
        CallableStatement cs = null;
        List<WorkspaceObject> layoutWorkspaceObjects = null;

        try {
            conn = getConnection();
            cs = conn.prepareCall("begin ? := deployment_pkg.GETWORKSPACEOBJECTSFORUSER(?, ?, ?); end;");
            cs.registerOutParameter(1, OracleTypes.CURSOR);
            cs.setString(2,userID);            
            cs.setString(3,getDBNameOfDeployable()+ "%");
            cs.registerOutParameter(4, Types.VARCHAR);
            cs.execute();
            String error = cs.getString(4);
            if (error != null && error.length() > 0){
                Log.error(getClass().getName(), "getWorkspaceObjects", "Error in executing the query ", new Object[]{error});
                throw new IOException(error);
            }
            Set<String> types = new HashSet<String>();            
            ResultSet rs   = (ResultSet)cs.getObject(1);
            layoutWorkspaceObjects = new ArrayList<WorkspaceObject>();
            
            while(rs.next()){
                String fullType = rs.getString("TYPE");                
                String name = rs.getString("NAME");
                
                if (returnFolders){
                    String subType = fullType.substring(fullType.indexOf('.') + 1);                    
                    if(!types.contains(subType)){
                        types.add(subType);
                        layoutWorkspaceObjects.add(getFolderWorkspaceObject(subType));
                    }
                }                
                WorkspaceObject workspaceObject = getWorkspaceObject(fullType, name);               
                layoutWorkspaceObjects.add(workspaceObject);                
            }            
        } catch (SQLException sqEx) {
            Log.error(getClass().getName(), "getWorkspaceObjects", "Error in fetching workspace objects from the database", sqEx);
            throw new IOException("Error in fetching workspace objects from the database " + sqEx.getMessage());
        } finally {
            if (cs != null) {
                try {
                    cs.close();
                } catch (Exception e) {
                    //swallow exception
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    //swallow exception
                }
            }
        }
        if (layoutWorkspaceObjects.isEmpty()) return null;
        else return layoutWorkspaceObjects.toArray(new WorkspaceObject[0]);
    }
    
    
    /**
     * Turns a stored type and name into a file object. The name is slash-encoded in the path so a
     * name containing '/' stays one segment and the path keeps its four parts; the NAME attribute
     * keeps the raw name. getNameType decodes the segment again.
     */
    @Override
    public WorkspaceObject getWorkspaceObject(String fullType, String name){
        String subType = fullType.substring(fullType.indexOf('.') + 1);        
        String encodedName = SpecialCharHandlerUtil.encodeSlashChars(name);
        String path = "/" + deployable.getName() + "/" + subType + "/" + encodedName;
        WorkspaceObject wObject = new WorkspaceObject(path);
        wObject.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, false);
        wObject.addAttribute(WorkspaceObject.DefaultAttributes.NAME, name);
        addDisplayAttributes(wObject);
        return wObject;
        
    }

    /**
     * Folder objects have a three-segment path; the subtype doubles as their NAME.
     */
    @Override
    public WorkspaceObject getFolderWorkspaceObject(String subType){
        String path = "/" + deployable.getName() + "/" + subType;
       
        WorkspaceObject folderObject = new  WorkspaceObject(path);
        
        folderObject.addAttribute(WorkspaceObject.DefaultAttributes.NAME, subType);
        folderObject.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, true);
        addDisplayAttributes(folderObject);
        
        return folderObject;
    }

    /**
     * Reverses getWorkspaceObject: "/Dep/Orders/cfg" splits into ["", "Dep", "Orders", "cfg"],
     * giving type getType("Orders") and name "cfg" after slash decoding. Null objects and paths
     * without exactly four parts throw IOException, so folders and the root cannot be resolved.
     * The deployable segment is not checked against this manager's name.
     */
    protected NameType getNameType(WorkspaceObject object) throws IOException{
        if (object == null){
            Log.error(getClass().getName(), "getNameType", "Error in getting name and type from WorkspaceObject " + object);
            throw new IOException("Error in getting name and type from WorkspaceObject " + object);
        }
        String filePath = object.getPath();
        String[] pathParts = filePath.split("/");
        
        if (pathParts.length != 4){
            Log.error(getClass().getName(), "getNameType", "Invalid path in the WorkspaceObject " + object);
            throw new IOException("Invalid path in the WorkspaceObject " + object);
        }
        
        String subType = pathParts[2];
        String name = pathParts[3];
        String fullType = getType(subType);        
        
        name = SpecialCharHandlerUtil.decodeSlashChars(name);
        
        return new NameType(fullType, name);
    }
    
               
    /**
     * A null or empty array is a no-op; otherwise each object gets the same single display
     * attribute.
     */
    @Override
    protected void addDisplayAttrbutes(WorkspaceObject[] objects){
        if(objects == null || objects.length == 0) return; 
        for (WorkspaceObject object : objects){
            addDisplayAttributes(object);
        }
    }
    
    /**
     * Adds a NAME display attribute labelled with the deployable's name and holding the object's
     * own name.
     */
    @Override
    protected void addDisplayAttributes(WorkspaceObject workspaceObject){
        workspaceObject.addDisplayAttrubute(new 
                WorkspaceObject.DisplayAttribute(
                WorkspaceObject.DefaultAttributes.NAME, 
                deployable.getName(), 
                workspaceObject.getName()));
        
        
    }
    
    
    /**
     * The root is the one-segment path "/deployableName", marked as a folder with no NAME
     * attribute.
     */
    @Override
    protected WorkspaceObject getRootWorkspaceObject(){
        WorkspaceObject object = new WorkspaceObject("/" + deployable.getName());
        object.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, true);
        return object;
    }
   
   /**
    * Returns the subtype segment of a four-part config path, e.g. "Orders" from "/Dep/Orders/cfg";
    * any other shape throws IOException.
    */
   private String getBlotterName(WorkspaceObject layoutObject) throws IOException{
       String filePath = layoutObject.getPath();
       String[] pathSplits =  filePath.split("/");
       if (pathSplits.length != 4){
           Log.error(getClass().getName(), "getIptsData", "Invalid layout object " + layoutObject);
           throw new IOException("Invalid layout object " + layoutObject);
       }
       return pathSplits[2];
   }
    
   /**
    * Reports in the ResultObject whether userID already has a config with the object's subtype and
    * name, using getconfig and checking only whether the cursor has a row. The name passed is
    * wsObject.getName(), not the decoded path segment that getNameType uses. The early return
    * inside try still runs the finally block that closes statement and connection.
    */
   @Override
   public ResultObject exists(String srcUser, String userID, WorkspaceObject wsObject) throws IOException {
       Connection conn = null;
       CallableStatement cs = null;
       ResultObject resultObject = new ResultObject();
       try {
           conn = getConnection();
           cs = conn.prepareCall("begin ? := deployment_pkg.getconfig(?, ? , ?); end;");
           cs.registerOutParameter(1, OracleTypes.CURSOR);
           cs.setString(2, userID);
           String fullType = getType(getBlotterName(wsObject));
           cs.setString(3, fullType);
           cs.setString(4, wsObject.getName());
           cs.execute();
           ResultSet rs = (ResultSet) cs.getObject(1);

           if (rs.next()) {
               resultObject.setResult(true);
               return resultObject;
           }
       } catch (SQLException sqEx) {
           Log.error(getClass().getName(), "exists", "Error in checking whether the " +
                        wsObject +
                        " exists ", sqEx);
           throw new IOException("Error in checking whether the " + wsObject + " exists " + sqEx.getMessage());
       } finally {
           if (cs != null) {
               try {
                   cs.close();
               } catch (Exception e) {
                   //swallow exception
               }
           }
           if (conn != null) {
               try {
                   conn.close();
               } catch (Exception e) {
                   //swallow exception
               }
           }
       }
       resultObject.setResult(false);
       return resultObject;
   }
   
   /**
    * Copies one config from srcUser to targetUser. A folder source is rejected. A folder target
    * must be a three-part path; a file path is then built under it from the folder name and the
    * source name, e.g. target "/Dep/Orders" and source "cfg" give "/Dep/Orders/cfg".
    */
   @Override
   public boolean copy(String srcUser,
                    WorkspaceObject srcWkspcObject,
                    String targetUser,
                    WorkspaceObject targetWkspcObject) throws IOException {
       if (srcWkspcObject.isFolder()){
           Log.error(getClass().getName(), "Copy", "Cannot copy a folder " + srcWkspcObject);
           throw new IOException("Cannot copy a folder " + srcWkspcObject);
       }
       if (targetWkspcObject.isFolder()){
           String[] pathParts = targetWkspcObject.getPath().split("/");
           if (pathParts.length != 3){
               Log.error(getClass().getName(), "Copy", "Invalid target wkspc Object " + targetWkspcObject);
               throw new IOException("Invalid target wkspc Object " + targetWkspcObject);
           }
           String type = targetWkspcObject.getName();
           WorkspaceObject targetWkspcObjectFile = 
                   new WorkspaceObject("/" + deployable.getName()+ "/" + type + "/" + srcWkspcObject.getName());
           // The new target is built from its path alone, so it takes the source's attributes.
           targetWkspcObjectFile.setAttributeMap(srcWkspcObject.getAttributeMap());
           return copyFile(srcUser, srcWkspcObject, targetUser, targetWkspcObjectFile);
       } else{
           return copyFile(srcUser, srcWkspcObject, targetUser, targetWkspcObject);
       }
       
   }
   
   /**
    * Streams the source content back through the RMI wrapper and saves it under the target user
    * with create, which overwrites or inserts according to saveconfig. The content is fully
    * buffered in memory by getInputStream before the save starts. The stream is closed in finally,
    * and close errors are ignored.
    */
   private boolean copyFile(String srcUser,
                    WorkspaceObject srcWkspcObject,
                    String targetUser,
                    WorkspaceObject targetWkspcObject) throws IOException {
           if (targetWkspcObject.isFolder()){
               Log.error(getClass().getName(), "Copy", "Cannot copy to a folder " + targetWkspcObject);
               throw new IOException("Cannot copy to a folder " + targetWkspcObject);      
           }
           
           InputStream inputStream = 
               RemoteInputStreamClient.wrap(
                   getRMIIOInputStream(srcUser, srcWkspcObject));
           
           try{
               return create(targetUser, targetWkspcObject, inputStream);
           }
           finally{
               if (inputStream != null){
                   try{ 
                       inputStream.close();
                      }
                   catch (Exception ex) {
                       // Swallow the exception if any while closing the resource
                   }
               }
           }
       
   }

    /**
     * Returns two candidate icon files for a toolbar button without checking that they exist: the
     * icon path under the user's workspace image directory, and a file of the same name in its
     * "icon" subfolder. Backslashes in the configured name become the platform separator. On a "/"
     * system, "imgs\a.png" gives <workspace>/<trimmed>/imgs/a.png and
     * <workspace>/<trimmed>/icon/a.png.
     */
    protected File[] getCustomIcons(String srcUser, AlgorithmToolbarConfig.AlgoButton algoButton) {
        List<File> files = new ArrayList<File>();
        String iconPath = algoButton.getIconName().replace("\\",File.separator);
        String deployablePath = FileSystemUtil.getTrimmedDeployablePath("/data/workspace/img");
        String workspaceDir = FileSystemUtil.getWorkSpaceDir(srcUser);
        // Adds a trailing separator only when missing, so the directory and the relative path are
        // not joined without one.
        if(!workspaceDir.endsWith(File.separator)) workspaceDir = workspaceDir+File.separator;
        String completeFilePath = workspaceDir+deployablePath+File.separator+iconPath;
        files.add(new File(completeFilePath));
        String iconName = iconPath.substring(iconPath.lastIndexOf(File.separator)+1);
        String customIconFile = workspaceDir+deployablePath+File.separator+"icon"+File.separator+iconName;
        files.add(new File(customIconFile));
        return files.toArray(new File[files.size()]);
    }


    /**
     * The bulk operations and the filesystem listing below have no database-backed behaviour here;
     * each returns null, not an empty result or array.
     */
    @Override
    public ResultObject bulkCopyOfWorkspaceObjects(String srcUser, List<String> destUsers, boolean copyDependecies) throws IOException{
        return null;
    }

    @Override
    public ResultObject bulkSaveOfWorkspaceObjects(String... toUsers) throws IOException{
        return null;
    }

    @Override
    public ResultObject bulkDeleteOfWorkspaceObjects(String srcUser, boolean deleteDependencies) throws IOException{
        return null;
    }


    @Override
    public WorkspaceObject[] getFileSystemWorkspaceObjects(String userID, WorkspaceObject obj) throws IOException{
        return null;
    }


    /**
     * Converts one user's cached config beans into workspace objects; loadObjects stores the list
     * only when it is not null.
     */
    public abstract List<WorkspaceObject> loadWorkspaceObjects(Set<ConfigUtil.UserConfigBean> configList) throws IOException;

    /**
     * Fills map with the configs of each given user, keyed by user and this deployable. The filter
     * and object arguments are not read. Config beans come from a shared user-to-configs cache in
     * DeploymentUtils, built for all given users when empty and extended one user at a time on a
     * miss. A user with no beans gets an empty list; a null from loadWorkspaceObjects leaves the
     * map unchanged for that user. Database failures are logged and swallowed.
     */
    @Override
    public Map<UserDeployableKey, List<WorkspaceObject>> loadObjects(WorkspaceObject object, FilenameFilter filter,
        Map<UserDeployableKey, List<WorkspaceObject>> map, String... users) throws IOException{
        Log.info(getClass().getName(), "loadObjects", "Entering load Objects");
        long startTime = System.currentTimeMillis(); 
        List<ConfigUtil.UserConfigBean> userConfigBeans = new ArrayList<ConfigUtil.UserConfigBean>();        
        // The cache is global and rebuilt only when empty, so beans loaded by an earlier call,
        // even for another deployable, are reused as is.
        if (DeploymentUtils.getUserToConfigsMap().isEmpty()){
            Log.info(getClass().getName(), "loadObjects", "Updating the UserConfigs cache");
            OneToManyMap<String, ConfigUtil.UserConfigBean> userToConfigsMap = 
                    new OneToManyMap<String, ConfigUtil.UserConfigBean>();
            try{
                // The loop is inside the try, so an SQLException for one user stops loading the
                // remaining users; beans gathered so far are still cached, and the per-user pass
                // below retries the missing users.
                for (String user : users){
                    List<ConfigUtil.UserConfigBean> userConfigBean = ConfigUtilFactory.getInstance().loadObjects(new ArrayList<>(), user);
                    userConfigBeans.addAll(userConfigBean);
                }
            } catch (SQLException e){
                Log.error(getClass().getName(), "loadObjects", e.getMessage());
            }           
            for (ConfigUtil.UserConfigBean bean : userConfigBeans){
                // GLOBAL beans are left out so they never appear in the cache as a user of their
                // own.
                if (isGlobal(bean)) continue;                
                userToConfigsMap.put(bean.getUserId(), bean);
            }
            DeploymentUtils.setUserToConfigsMap(userToConfigsMap);
        }
        
        for (String user : users){
            Set<ConfigUtil.UserConfigBean> configList = DeploymentUtils.getUserToConfigsMap().get(user);
            // Cache miss for this user: only that user's beans are loaded and added to the shared
            // cache, then the lookup is repeated.
            if (configList == null){
                try{
                    List<ConfigUtil.UserConfigBean> userConfigBean = ConfigUtilFactory.getInstance().loadObjects(new ArrayList<>(), user);
                    for (ConfigUtil.UserConfigBean bean : userConfigBean){
                        if (isGlobal(bean)) continue;
                        DeploymentUtils.getUserToConfigsMap().put(bean.getUserId(), bean);
                    }
                    configList = DeploymentUtils.getUserToConfigsMap().get(user);
                } catch (SQLException e){
                    Log.error(getClass().getName(), "loadObjects", e.getMessage());
                }                                
            }
            // A user still missing after the retry (no beans or a failed load) is recorded with an
            // empty list, not left out of the map.
            if (configList == null){
                map.put(new UserDeployableKey(user, getDeployable()), new ArrayList<WorkspaceObject>());
            } else{
                List<WorkspaceObject> objs = loadWorkspaceObjects(configList);
                if (objs != null){ 
                    map.put(new UserDeployableKey(user, getDeployable()), objs);
                }
            }                        
        }
        // Elapsed time is logged in whole seconds by integer division, e.g. 1999 ms is logged as
        // 1.
        long endTime = System.currentTimeMillis();
        Log.info(getClass().getName(), "loadObjects",
                 " Time taken to load the deployable , " + deployable.getName() +
                 " for all the users is , " + (endTime - startTime) / 1000 + "seconds.");
        return map;
    }

    /**
     * Configs can be handled one object at a time, as create, delete and copy do.
     */
    @Override
    public boolean supportSingleObjectOperation() {        
        return true;
    }
    
    /**
     * Matches only the exact, case-sensitive user id "GLOBAL"; a null id gives false.
     */
    private boolean isGlobal(ConfigUtil.UserConfigBean bean){
        if ("GLOBAL".equals(bean.getUserId())) return true;
        else return false;
    }

}
