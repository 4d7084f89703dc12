/*
 * Lists a user's configurations from an Oracle database as workspace objects, for deployables
 * stored as configs. getConfigInfoArray reads the user's distinct (type, name) pairs, keeps only
 * types that isValidType accepts, groups the names by type and wraps each group in a ConfigInfo
 * bound to the open connection. getAvailableTypes and getWorkspaceObjects pass that array as a
 * CONFIG_OBJ_VARRAY to deployment_pkg.getconfigsbyuser and turn the returned cursor rows into type
 * folders or named objects. isValidType returns false here, so a subclass must override it or
 * getConfigInfoArray before any config can be listed.
 */
package com.aldavio.deployment.manager;

import com.indigo.utils.Log;
import com.aldavio.config.ConfigInfo;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.utils.SpecialCharHandlerUtil;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

public abstract class GenericConfigDBDeployableManager extends ConfigDBDeployableManager
{
    public GenericConfigDBDeployableManager(Deployable deployable)
    {
        super(deployable);
    }

    /**
     * Returns null; since this is a generic class, the derived classes must give the
     * implementation.
     * 
     * @return null
     */
    @Override
    public String getDBNameOfDeployable()
    {
        return null;
    }

    /**
     * Delegates to {@link #getDBNameOfDeployable()}, ignoring the blotter name.
     * 
     * @return the result of getDBNameOfDeployable()
     */
    @Override
    public String getDBNameOfDeployable(String blotterName)
    {
        return getDBNameOfDeployable();
    }

    /**
     * Returns the type of the workspace object.
     */
    @Override
    public String getType(String subType)
    {
        return subType;
    }

    /**
     * Returns the types of workspace objects
     */
    @Override
    public WorkspaceObject[] getAvailableTypes(String userID)
        throws IOException
    {
        Connection conn = null;
        CallableStatement cs = null;
        List<WorkspaceObject> viewWorkspaceObjects = null;
        try
        {
            conn = getConnection();
            // Parameter 1 is the function result, a ref cursor. Parameter 2 is the user id, 3 is
            // the ConfigInfo array, and 4 is an out error text. The indexes set below must match
            // these positions.
            cs = conn.prepareCall("begin ? := deployment_pkg.getconfigsbyuser(?,?, ?); end;");
            cs.registerOutParameter(1, OracleTypes.CURSOR);
            cs.setString(2, userID);
            // The array is built on the same connection before the call, because each ConfigInfo
            // keeps a reference to the connection it was made with.
            ConfigInfo[] configInfoArray = getConfigInfoArray(conn, userID);
            // Here an empty array is an error and raises IOException. getWorkspaceObjects treats
            // the same case as a warning and returns null.
            if (configInfoArray == null || configInfoArray.length == 0)
            {
                String msg = "Config Info array cannot be null/empty";
                Log.error(getClass().getName(), "getAvailableTypes", msg);
                throw new IOException(msg + " ");
            }
            // The descriptor is looked up by name on this connection, so the CONFIG_OBJ_VARRAY
            // type must exist in the schema. Each ConfigInfo must be convertible by the driver to
            // that type's element.
            ArrayDescriptor arraydesc = ArrayDescriptor.createDescriptor("CONFIG_OBJ_VARRAY", conn);
            ARRAY array = new ARRAY(arraydesc, conn, configInfoArray);
            cs.setArray(3, array);
            cs.registerOutParameter(4, Types.VARCHAR);
            cs.execute();
            // A non-empty fourth parameter marks a failure reported by the procedure. In that case
            // the cursor in parameter 1 is never read.
            String error = cs.getString(4);
            if (error != null && error.length() > 0)
            {
                Log.error(getClass().getName(), "getAvailableTypes",
                        "Error in executing the query ", new Object[] { error });
                throw new IOException(error);
            }
            ResultSet rs = (ResultSet) cs.getObject(1);
            viewWorkspaceObjects = new ArrayList<WorkspaceObject>();
            // The set drops repeated TYPE values, so each type yields exactly one folder. For
            // example, rows A, A and B give two folders, A and B, in no fixed order because
            // HashSet iteration order is unspecified.
            Set<String> types = new HashSet<String>();
            while (rs.next())
            {
                String type = rs.getString("TYPE");
                types.add(type);
            }
            for (String type : types)
            {
                WorkspaceObject object = getFolderWorkspaceObject(type);
                viewWorkspaceObjects.add(object);
            }
        } catch (SQLException sqEx)
        {
            Log.error(getClass().getName(), "getAvailableTypes",
                    "Error in fetching workspaceObject from the database", sqEx);
            throw new IOException("Error in fetching workspaceObject from the database "
                    + sqEx.getMessage());
        } finally
        {
            // Close failures are swallowed so they cannot replace the result or an exception
            // already propagating from the try block.
            if (cs != null)
                try
                {
                    cs.close();
                } catch (Exception e)
                {
                }
            if (conn != null)
                try
                {
                    conn.close();
                } catch (Exception e)
                {
                }
        }
        // No rows gives null rather than an empty array, so callers must check for null.
        if (viewWorkspaceObjects == null || viewWorkspaceObjects.isEmpty())
            return null;
        return viewWorkspaceObjects.toArray(new WorkspaceObject[0]);
    }

    /**
     * Returns the workspace objects of the user, optionally preceded by their type folders.
     */
    @Override
    public WorkspaceObject[] getWorkspaceObjects(String userID, boolean returnFolders)
        throws IOException
    {
        Connection conn = null;
        CallableStatement cs = null;
        List<WorkspaceObject> viewWorkspaceObjects = null;
        try
        {
            conn = getConnection();
            cs = conn.prepareCall("begin ? := deployment_pkg.getconfigsbyuser(?,?, ?); end;");
            cs.registerOutParameter(1, OracleTypes.CURSOR);
            cs.setString(2, userID);
            ConfigInfo[] configInfoArray = getConfigInfoArray(conn, userID);
            if (configInfoArray == null || configInfoArray.length == 0)
            {
                String msg = "Config Info array cannot be null/empty";
                Log.warning(getClass().getName(), "getAvailableTypes", msg);
                // Returning inside try still runs the finally block, so the statement and
                // connection are closed.
                return null;
            }
            ArrayDescriptor arraydesc = ArrayDescriptor.createDescriptor("CONFIG_OBJ_VARRAY", conn);
            ARRAY array = new ARRAY(arraydesc, conn, configInfoArray);
            cs.setArray(3, array);
            cs.registerOutParameter(4, Types.VARCHAR);
            cs.execute();
            String error = cs.getString(4);
            if (error != null && error.length() > 0)
            {
                Log.error(getClass().getName(), "getWorkspaceObjects",
                        "Error in executing the query ", new Object[] { error });
                throw new IOException(error);
            }
            Set<String> types = new HashSet<String>();
            ResultSet rs = (ResultSet) cs.getObject(1);
            viewWorkspaceObjects = new ArrayList<WorkspaceObject>();
            while (rs.next())
            {
                String type = rs.getString("TYPE");
                String name = rs.getString("NAME");
                // A type's folder is added just before that type's first object, in cursor order.
                // For rows A/x, A/y, B/z with returnFolders true, the result is [A folder, A/x,
                // A/y, B folder, B/z]. With it false, the result is [A/x, A/y, B/z]. If A appears
                // again after B, it gets no second folder.
                if (returnFolders && !types.contains(type))
                {
                    types.add(type);
                    viewWorkspaceObjects.add(getFolderWorkspaceObject(type));
                }
                WorkspaceObject workspaceObject = getWorkspaceObject(type, name);
                viewWorkspaceObjects.add(workspaceObject);
            }
        } catch (SQLException sqEx)
        {
            Log.error(getClass().getName(), "getWorkspaceObjects",
                    "Error in fetching workspace objects from the database", sqEx);
            throw new IOException("Error in fetching workspace objects from the database "
                    + sqEx.getMessage());
        } finally
        {
            if (cs != null)
                try
                {
                    cs.close();
                } catch (Exception e)
                {
                }
            if (conn != null)
                try
                {
                    conn.close();
                } catch (Exception e)
                {
                }
        }
        if (viewWorkspaceObjects == null || viewWorkspaceObjects.isEmpty())
            return null;
        return viewWorkspaceObjects.toArray(new WorkspaceObject[0]);
    }

    /**
     * @param conn the connection to the database
     * @param userID the id of the user
     * @return the configinfo array
     * @throws IOException if the configs cannot be read from the database
     */
    protected ConfigInfo[] getConfigInfoArray(Connection conn, String userID) throws IOException
    {
        PreparedStatement pstmt = null;
        Map<String, List<String>> typeNamesMap = new HashMap<String, List<String>>();
        try
        {
            // DISTINCT collapses repeated links between the user and the same config, so a (type,
            // name) pair appears once.
            pstmt = conn
                    .prepareStatement("select distinct config.type,config.name from config,"
                            + "userxconfigtbl where config.ID = userxconfigtbl.CONFIGID and "
                            + "userxconfigtbl.USERID = ? ");
            pstmt.setString(1, userID);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next())
            {
                String type = rs.getString(1);
                // Rows are filtered by type before the name is read. With the default isValidType,
                // every row is skipped.
                if (!isValidType(type))
                    continue;
                String name = rs.getString(2);
                // Names are escaped before grouping, so the ConfigInfo carries escaped names,
                // while getWorkspaceObject applies a separate slash encoding to raw names.
                name = SpecialCharHandlerUtil.addEscapeCharacters(name);
                // Names are grouped by type. For example, rows (T,a), (T,b), (U,c) produce T→[a,b]
                // and U→[c], which becomes two ConfigInfo objects.
                List<String> names = typeNamesMap.get(type);
                if (names == null)
                {
                    names = new ArrayList<String>();
                    typeNamesMap.put(type, names);
                }
                names.add(name);
            }
        } catch (SQLException ex)
        {
            Log.error(getClass().getName(), "getConfigInfoArray",
                    "Error in retrieving the configs from the DB ", ex);
            // The SQLException is kept as the cause, unlike the other methods here, which keep
            // only its message.
            throw new IOException("Error in retrieving the configs from the DB " + ex.getMessage(), ex);
        } finally
        {
            // The statement is closed even when the query failed. A close failure is only logged,
            // so it never hides the original exception.
            if (pstmt != null)
                try
                {
                    pstmt.close();
                } catch (SQLException ex)
                {
                    Log.error(getClass().getName(), "getConfigInfoArray",
                            "Error in closing the prepared statement ", ex);
                }
        }
        // The ConfigInfo objects are built after the statement is closed, but the connection must
        // still be open because getConfigInfo stores it. If no rows passed the filter, this
        // returns an empty array, not null.
        List<ConfigInfo> configInfoList = new ArrayList<ConfigInfo>();
        Set<Map.Entry<String, List<String>>> entries = typeNamesMap.entrySet();
        for (Map.Entry<String, List<String>> entry : entries)
        {
            configInfoList.add(getConfigInfo(entry.getKey(),
                    entry.getValue().toArray(new String[0]), conn));
        }
        return configInfoList.toArray(new ConfigInfo[configInfoList.size()]);
    }

    /**
     * By default no type is valid; derived classes decide which types to accept.
     * 
     * @param type the type
     * @return true if the type is valid else false
     */
    protected boolean isValidType(String type)
    {
        // Returning false by default makes getConfigInfoArray return an empty array, which
        // getAvailableTypes then rejects with an IOException.
        return false;
    }

    /**
     * Returns the config Info.
     * 
     * @param type the type
     * @param names the name array
     * @param conn the connection
     * @return the config Info
     */
    protected ConfigInfo getConfigInfo(String type, String[] names, Connection conn)
    {
        ConfigInfo configInfo = new ConfigInfo(type, names);
        // The ConfigInfo holds the caller's connection, so it is only usable until the caller
        // closes that connection in its finally block.
        configInfo.setConnection(conn);
        return configInfo;
    }

    /**
     * Builds the workspace object for the given type and name.
     * 
     * @param type the type of the workspace object
     * @param name the name of the workspace object
     * @return the WorkspaceObject
     */
    @Override
    public WorkspaceObject getWorkspaceObject(String type, String name)
    {
        // Escape the name , if it has the Slashes
        String encodedName = SpecialCharHandlerUtil.encodeSlashChars(name);
        // The path has the form /deployableName/type/encodedName. The encoded name stays in one
        // path segment, while the NAME attribute below keeps the raw name. For example, deployable
        // D, type T and name "a/b" give a path under /D/T/ with NAME "a/b".
        String path = "/" + deployable.getName()
                + "/" + type + "/"
                + encodedName;
        WorkspaceObject wObject = new WorkspaceObject(path);
        wObject.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, false);
        wObject.addAttribute(WorkspaceObject.DefaultAttributes.NAME, name);
        // It will add the specific keys needed for the displaying
        addDisplayAttributes(wObject);
        return wObject;
    }
}
