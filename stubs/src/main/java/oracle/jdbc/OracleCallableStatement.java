/* Stand-in for Oracle's JDBC driver interface oracle.jdbc.OracleCallableStatement: only the members the Deployment
   Manager calls. The served ojdbc8 cannot be used for the five Oracle types of the stand-in (OracleTypes,
   OracleCallableStatement, ARRAY, ArrayDescriptor, CLOB): its ARRAY, ArrayDescriptor and CLOB need a live Oracle
   session. */
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.ARRAY;

/**
 * A callable statement that hands out collection out parameters as {@link ARRAY}.
 */
public interface OracleCallableStatement extends CallableStatement {

    /**
     * Returns the collection out parameter at the given index.
     */
    ARRAY getARRAY(int parameterIndex) throws SQLException;
}
