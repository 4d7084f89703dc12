/* Stand-in for the trading platform's com.indigo.utils.properties.IConfigUtil: only the members the Deployment
   Manager calls. */
package com.indigo.utils.properties;

import com.indigo.basketserver.PreferencesNotFoundException;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * The platform's per-user object store, keyed by (user, type, name). Objects are kept as XMLEncoder XML.
 */
public interface IConfigUtil {

    /** Returns the decoded object, or null when there is none. */
    Object loadObject(String user, String type, String name) throws SQLException;

    /** Stores the object as XMLEncoder XML, replacing any earlier one. */
    void saveObject(String user, String type, String name, Object value) throws SQLException;

    /** Returns the stored bytes as they are. */
    byte[] loadBytes(String user, String type, String name) throws SQLException, PreferencesNotFoundException;

    /** Returns all objects of the user whose type is not excluded. */
    List<ConfigUtil.UserConfigBean> loadObjects(List<String> excludedTypes, String user) throws SQLException;

    /** Returns, per user id, the object with this name and type (note the argument order). */
    Map<String, ConfigUtil.UserConfigBean> loadObjectsByTypeAndName(String name, String type) throws SQLException;
}
