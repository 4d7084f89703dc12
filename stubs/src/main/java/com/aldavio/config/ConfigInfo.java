/* Stand-in for the trading platform's com.aldavio.config.ConfigInfo (the CONFIG_OBJ element of the Oracle collection
   CONFIG_OBJ_VARRAY): only the members the Deployment Manager calls, plus the SQLData members. */
package com.aldavio.config;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

/**
 * Selects configs of one type: those with the given names, or all of them when names is null or empty.
 */
public class ConfigInfo implements SQLData, Serializable {

    private static final long serialVersionUID = 1L;

    private String type;

    private String[] names;

    private transient Connection conn;

    public ConfigInfo(String type, String[] names) {
        this.type = type;
        this.names = names;
    }

    /**
     * Sets the connection on which the names collection is built when this object is written.
     */
    public void setConnection(Connection conn) {
        this.conn = conn;
    }

    public String getSQLTypeName() throws SQLException {
        return "CONFIG_OBJ";
    }

    public void readSQL(SQLInput stream, String typeName) throws SQLException {
        type = stream.readString();
        java.sql.Array array = stream.readArray();
        names = array == null ? null : (String[]) array.getArray();
    }

    /**
     * Writes the type, then the names as a CONFIG_NAME_VARRAY collection (null when no names are given).
     */
    public void writeSQL(SQLOutput stream) throws SQLException {
        stream.writeString(type);
        stream.writeArray(names == null ? null
                : new ARRAY(ArrayDescriptor.createDescriptor("CONFIG_NAME_VARRAY", conn), conn, names));
    }
}
