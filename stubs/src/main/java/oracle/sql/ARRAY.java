/* Stand-in for Oracle's JDBC driver class oracle.sql.ARRAY: only the members the Deployment Manager calls (plus the
   abstract members of java.sql.Array, which it must have). The served ojdbc8 cannot be used for the five Oracle types
   of the stand-in (OracleTypes, OracleCallableStatement, ARRAY, ArrayDescriptor, CLOB): its ARRAY, ArrayDescriptor and
   CLOB need a live Oracle session. */
package oracle.sql;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.Map;

/**
 * A SQL collection value held in memory: the elements given to the constructor.
 */
public class ARRAY implements Array {

    private final ArrayDescriptor descriptor;

    private final Object elements;

    /**
     * Creates a collection of the descriptor's type holding the given Java array.
     */
    public ARRAY(ArrayDescriptor descriptor, Connection conn, Object elements) throws SQLException {
        if (descriptor == null) {
            throw new SQLException("No ArrayDescriptor given");
        }
        if (elements != null && !elements.getClass().isArray()) {
            throw new SQLException("Not an array: " + elements.getClass().getName());
        }
        this.descriptor = descriptor;
        this.elements = elements;
    }

    /**
     * Returns the Java array given to the constructor.
     */
    public Object getArray() throws SQLException {
        return elements;
    }

    public String getBaseTypeName() throws SQLException {
        return descriptor.sqlTypeName;
    }

    public int getBaseType() throws SQLException {
        return Types.OTHER;
    }

    public Object getArray(Map<String, Class<?>> map) throws SQLException {
        return getArray();
    }

    public Object getArray(long index, int count) throws SQLException {
        throw new SQLFeatureNotSupportedException("getArray(long, int)");
    }

    public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException("getArray(long, int, Map)");
    }

    public ResultSet getResultSet() throws SQLException {
        throw new SQLFeatureNotSupportedException("getResultSet");
    }

    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException("getResultSet");
    }

    public ResultSet getResultSet(long index, int count) throws SQLException {
        throw new SQLFeatureNotSupportedException("getResultSet");
    }

    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException("getResultSet");
    }

    public void free() throws SQLException {
        // nothing held outside the Java heap
    }
}
