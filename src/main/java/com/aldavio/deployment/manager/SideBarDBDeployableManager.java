package com.aldavio.deployment.manager;

import com.indigo.utils.Log;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.utils.IOUtils;
import com.aldavio.deployment.utils.PathExtracts;
import com.aldavio.deployment.utils.SpecialCharHandlerUtil;
import com.aldavio.generic.blotter.gui.sidebar.uidata.SideBarData;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import oracle.jdbc.OracleTypes;

/**
 * Handles the sidebar layouts. <br>
 * Will get the sidebarLayout and then put it in to the DB for the user.
 */
public abstract class SideBarDBDeployableManager extends GenericConfigDBDeployableManager
{
    /**
     * The constructor.
     * 
     * @param deployable the deployable this manager represents
     */
    public SideBarDBDeployableManager(Deployable deployable)
    {
        super(deployable);
    }

    /**
     * For the Sidebar, will restrict the list of types to those starting with the name of the
     * current deployable.
     * 
     * @see com.aldavio.deployment.manager.GenericConfigDBDeployableManager#isValidType(java.lang.String)
     */
    @Override
    protected boolean isValidType(String type)
    {
        if (type.startsWith(deployable.getName()))
            return true;
        return false;
    }

    /**
     * Will save the workspace object, the file-content will be the XML-encoded sidebar data.
     * <p> The sidebar id is stored as the "SideBarId" attribute of the workspace object. </p>
     */
    public boolean save(String userID, WorkspaceObject workspaceObj, SideBarData sidebarData)
        throws IOException
    {
        workspaceObj.addAttribute("SideBarId", sidebarData.getID());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(baos);
        encoder.writeObject(sidebarData);
        encoder.flush();
        encoder.close();
        InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
        return create(userID, workspaceObj, inputStream);
    }

    /**
     * Will get the name and type for the file.
     * 
     * @param workspaceObject the WorkspaceObject
     * @return the NameTypeObject which contains the name and the type
     * @throws IOException thrown when there is an error in processing the request
     */
    @Override
    public NameType getNameType(WorkspaceObject workspaceObject)
        throws IOException
    {
        if (workspaceObject == null)
        {
            Log.error(getClass().getName(), "getNameType",
                    "Error in getting name and type from WorkspaceObject " + workspaceObject);
            throw new IOException("Error in getting name and type from WorkspaceObject "
                    + workspaceObject);
        }
        String filePath = workspaceObject.getPath();
        PathExtracts pathExtracts = new PathExtracts(filePath);
        String name = new String();
        if (pathExtracts.category != null)
        {
            if (pathExtracts.length < 3)
            {
                Log.error(getClass().getName(), "getNameType", "Invalid path in the WorkspaceObject "
                        + workspaceObject);
                throw new IOException("Invalid path in the WorkspaceObject " + workspaceObject);
            }
            name = pathExtracts.category;
            if (workspaceObject.getAttribute("SideBarId") != null)
            {
                name = workspaceObject.getAttribute("SideBarId").toString();
            }
        }
        if (name == null || name.isEmpty())
        {
            throw new IOException("Invalid path in the WorkspaceObject " + workspaceObject);
        }
        String type = pathExtracts.type;
        if (name.endsWith("-Copy"))
            name = name.substring(0, name.lastIndexOf('-'));
        name = SpecialCharHandlerUtil.decodeSlashChars(name);
        return new NameType(type, name);
    }

    /**
     * Will load the SideBar for users.
     * 
     * @param userID the userID
     * @return the map which contains the name to object map.
     */
    public Map<String, SideBarData> loadSidebarsForUsers(String userID)
        throws IOException
    {
        Log.info(getClass().getName(), "loadSidebarsForUsers", "Loading Sidebar data for user: "
                + userID);
        Connection conn = null;
        CallableStatement cs = null;
        ResultSet rs = null;
        Map<String, SideBarData> nameToObjectMap = new HashMap<String, SideBarData>();
        try
        {
            conn = getConnection();
            cs = conn.prepareCall("begin ? := deployment_pkg"
                    + ".GETWORKSPACEOBJECTFORTYPE(?, ?, ?); end;");
            cs.registerOutParameter(1, OracleTypes.CURSOR);
            cs.setString(2, userID);
            cs.setString(3, "SideBarData");
            cs.registerOutParameter(4, Types.VARCHAR);
            cs.execute();
            String error = cs.getString(4);
            if (error != null && error.length() > 0)
            {
                Log.error(getClass().getName(), "getWorkspaceObjectsForType",
                        "Error in executing the query ", new Object[] { error });
                throw new IOException(error);
            }
            rs = (ResultSet) cs.getObject(1);
            while (rs.next())
            {
                String name = rs.getString("NAME");
                Clob clob = rs.getClob("DATA");
                nameToObjectMap.put(name, decodeClob(clob.getAsciiStream()));
                Log.info(getClass().getName(), "loadSidebarsForUsers", "Loaded: " + name);
            }
        } catch (SQLException sqEx)
        {
            Log.error(getClass().getName(), "getWorkspaceObjectsForType",
                    "Error in fetching workspace objects from the database", sqEx);
            throw new IOException("Error in fetching workspace objects from the database "
                    + sqEx.getMessage());
        } finally
        {
            if (rs != null)
                try
                {
                    rs.close();
                } catch (Exception e)
                {
                }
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
        return nameToObjectMap;
    }

    /**
     * Decodes the clob.
     * 
     * @param stream the data stream.
     * @return the SideBarData, or null if it cannot be decoded.
     * @throws IOException
     */
    public SideBarData decodeClob(InputStream stream)
        throws IOException
    {
        SideBarData data = null;
        if (stream != null)
        {
            XMLDecoder decoder = null;
            try
            {
                decoder = new XMLDecoder(IOUtils.readBeanXml(stream));
                data = (SideBarData) decoder.readObject();
            } catch (Exception e)
            {
                Log.error(getClass().getName(), "exceptionThrown",
                        "Error in decoding sidebar objects: " + e.getLocalizedMessage());
            } finally
            {
                if (decoder != null)
                    decoder.close();
                if (stream != null)
                    stream.close();
            }
        }
        return data;
    }
}
