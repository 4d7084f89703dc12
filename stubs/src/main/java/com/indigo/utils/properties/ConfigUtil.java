/* Stand-in for the trading platform's com.indigo.utils.properties.ConfigUtil: only the members the Deployment Manager
   calls. The objects live as XMLEncoder XML in the config / userxconfigtbl rows of the Oracle stand-in, where
   deployment_pkg reads them back. */
package com.indigo.utils.properties;

import com.aldavio.utils.db.connection.ConnectionDetails;
import com.aldavio.utils.db.connection.DirectDBConnectionUtil;
import com.aldavio.utils.db.connection.IDirectDBConnection;
import com.indigo.basketserver.PreferencesNotFoundException;
import com.indigo.utils.Log;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sql.CLOB;

/**
 * The per-user object store on the platform's database. Writes go through deployment_pkg.saveconfig, reads of one
 * object through deployment_pkg.GETDATACOLUMN, and the listings through plain SQL on config / userxconfigtbl.
 */
public class ConfigUtil implements IConfigUtil {

    private static final String CLASS_NAME = ConfigUtil.class.getName();

    private static final String ROWS = "select u.USERID, c.TYPE, c.NAME, c.DATA from CONFIG c "
            + "join USERXCONFIGTBL u on c.ID = u.CONFIGID where ";

    private static ConfigUtil defaultInstance;

    private final String url;

    private final IDirectDBConnection db;

    private ConfigUtil(String url, IDirectDBConnection db) {
        this.url = url;
        this.db = db;
    }

    /**
     * One stored object: its owner, type, name and decoded value.
     */
    public static class UserConfigBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String userId;

        private String type;

        private String name;

        private Object configObject;

        public UserConfigBean() {
        }

        public UserConfigBean(String userId, String type, String name, Object configObject) {
            this.userId = userId;
            this.type = type;
            this.name = name;
            this.configObject = configObject;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Object getConfigObject() {
            return configObject;
        }

        public void setConfigObject(Object configObject) {
            this.configObject = configObject;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof UserConfigBean)) {
                return false;
            }
            UserConfigBean other = (UserConfigBean) o;
            return key().equals(other.key());
        }

        @Override
        public int hashCode() {
            return key().hashCode();
        }

        private String key() {
            return userId + "\u0000" + type + "\u0000" + name;
        }

        @Override
        public String toString() {
            return userId + "/" + type + "/" + name;
        }
    }

    /**
     * Returns a store on the given database.
     */
    public static ConfigUtil getInstance(String dbUrl, String dbUser, String dbPassword) throws SQLException {
        if (dbUrl == null) {
            throw new SQLException("No database URL (DB_URL) given");
        }
        return new ConfigUtil(dbUrl,
                DirectDBConnectionUtil.getDBConnection(new ConnectionDetails(dbUrl, dbUser, dbPassword)));
    }

    /**
     * Returns the store on the database of the process settings DB_URL, DB_User and DB_Password (settings file,
     * else system properties).
     */
    public static synchronized ConfigUtil getDefaultInstance() throws SQLException {
        PropertyFile settings = PropertyFile.getInstance();
        String dbUrl = settings.getString("DB_URL", System.getProperty("DB_URL"));
        if (defaultInstance == null || !defaultInstance.url.equals(dbUrl)) {
            defaultInstance = getInstance(dbUrl, settings.getString("DB_User", System.getProperty("DB_User")),
                    settings.getString("DB_Password", System.getProperty("DB_Password")));
        }
        return defaultInstance;
    }

    /**
     * Returns the users who share the given server login: the settings key "shared.users.&lt;login&gt;", by default
     * every user of the settings key "users".
     */
    public String[] getSharedUsers(String bsUser) throws SQLException {
        List<String> users = new ArrayList<String>();
        PropertyFile settings = PropertyFile.getInstance();
        for (String user : settings.getString("shared.users." + bsUser, settings.getString("users", "")).split(",")) {
            if (user.trim().length() > 0) {
                users.add(user.trim());
            }
        }
        return users.toArray(new String[users.size()]);
    }

    public Object loadObject(String user, String type, String name) throws SQLException {
        byte[] bytes = readBytes(user, type, name);
        return bytes == null ? null : decode(bytes, user + "/" + type + "/" + name);
    }

    public byte[] loadBytes(String user, String type, String name) throws SQLException, PreferencesNotFoundException {
        byte[] bytes = readBytes(user, type, name);
        if (bytes == null) {
            throw new PreferencesNotFoundException("No " + type + " / " + name + " stored for user " + user);
        }
        return bytes;
    }

    public void saveObject(String user, String type, String name, Object value) throws SQLException {
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(xml);
        encoder.writeObject(value);
        encoder.close();
        Connection conn = db.getConnection();
        try {
            CLOB clob = CLOB.createTemporary(conn, true, CLOB.DURATION_SESSION);
            clob.open(CLOB.MODE_READWRITE);
            OutputStream out = clob.getAsciiOutputStream();
            out.write(xml.toByteArray());
            out.close();
            CallableStatement cs = conn.prepareCall("begin deployment_pkg.saveconfig(?, ?, ?, ?, ?); end;");
            cs.setString(1, user);
            cs.setString(2, type);
            cs.setString(3, name);
            cs.setClob(4, clob);
            cs.registerOutParameter(5, Types.VARCHAR);
            cs.execute();
            String error = cs.getString(5);
            cs.close();
            if (error != null && error.length() > 0) {
                Log.error(CLASS_NAME, "saveObject", error);
                throw new SQLException(error);
            }
        } catch (IOException ex) {
            throw new SQLException(ex);
        } finally {
            conn.close();
        }
    }

    public List<UserConfigBean> loadObjects(List<String> excludedTypes, String user) throws SQLException {
        List<UserConfigBean> beans = new ArrayList<UserConfigBean>();
        for (UserConfigBean bean : query(ROWS + "u.USERID = ? order by c.TYPE, c.NAME", user)) {
            if (excludedTypes == null || !excludedTypes.contains(bean.getType())) {
                beans.add(bean);
            }
        }
        return beans;
    }

    public Map<String, UserConfigBean> loadObjectsByTypeAndName(String name, String type) throws SQLException {
        Map<String, UserConfigBean> beans = new HashMap<String, UserConfigBean>();
        for (UserConfigBean bean : query(ROWS + "c.NAME = ? and c.TYPE = ?", name, type)) {
            beans.put(bean.getUserId(), bean);
        }
        return beans;
    }

    private List<UserConfigBean> query(String sql, String... values) throws SQLException {
        List<UserConfigBean> beans = new ArrayList<UserConfigBean>();
        Connection conn = db.getConnection();
        try {
            PreparedStatement ps = conn.prepareStatement(sql);
            for (int i = 0; i < values.length; i++) {
                ps.setString(i + 1, values[i]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String key = rs.getString(1) + "/" + rs.getString(2) + "/" + rs.getString(3);
                byte[] bytes = rs.getString(4).getBytes(StandardCharsets.ISO_8859_1);
                beans.add(new UserConfigBean(rs.getString(1), rs.getString(2), rs.getString(3), decode(bytes, key)));
            }
            ps.close();
        } finally {
            conn.close();
        }
        return beans;
    }

    private byte[] readBytes(String user, String type, String name) throws SQLException {
        Connection conn = db.getConnection();
        try {
            CallableStatement cs = conn.prepareCall("begin ? := deployment_pkg.GETDATACOLUMN(?, ?, ?, ?); end;");
            cs.registerOutParameter(1, Types.CLOB);
            cs.setString(2, user);
            cs.setString(3, type);
            cs.setString(4, name);
            cs.registerOutParameter(5, Types.VARCHAR);
            cs.execute();
            String error = cs.getString(5);
            Clob clob = (Clob) cs.getObject(1);
            cs.close();
            if (error != null && error.length() > 0) {
                throw new SQLException(error);
            }
            if (clob == null) {
                return null;
            }
            InputStream in = clob.getAsciiStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException ex) {
            throw new SQLException(ex);
        } finally {
            conn.close();
        }
    }

    /** Decodes XMLEncoder XML; a value that cannot be decoded is logged and given as null. */
    private static Object decode(byte[] bytes, final String key) {
        if (bytes.length == 0) {
            return null;
        }
        XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(bytes), null, new ExceptionListener() {
            public void exceptionThrown(Exception e) {
                Log.error(CLASS_NAME, "decode", "Cannot decode " + key, e);
            }
        }, ConfigUtil.class.getClassLoader());
        try {
            return decoder.readObject();
        } catch (RuntimeException ex) {
            Log.error(CLASS_NAME, "decode", "Cannot decode " + key, ex);
            return null;
        } finally {
            decoder.close();
        }
    }
}
