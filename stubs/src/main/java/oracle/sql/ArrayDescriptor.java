/* Stand-in for Oracle's JDBC driver class oracle.sql.ArrayDescriptor: only the members the Deployment Manager calls.
   The served ojdbc8 cannot be used for the five Oracle types of the stand-in (OracleTypes, OracleCallableStatement,
   ARRAY, ArrayDescriptor, CLOB): its ARRAY, ArrayDescriptor and CLOB need a live Oracle session. */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Names the SQL collection type of an {@link ARRAY}.
 */
public class ArrayDescriptor {

    final String sqlTypeName;

    private ArrayDescriptor(String sqlTypeName) {
        this.sqlTypeName = sqlTypeName;
    }

    /**
     * Returns the descriptor of the named collection type.
     */
    public static ArrayDescriptor createDescriptor(String sqlTypeName, Connection conn) throws SQLException {
        if (sqlTypeName == null || sqlTypeName.trim().length() == 0) {
            throw new SQLException("Invalid collection type name: " + sqlTypeName);
        }
        return new ArrayDescriptor(sqlTypeName.trim().toUpperCase());
    }
}
