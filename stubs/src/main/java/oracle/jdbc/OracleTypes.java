/* Stand-in for Oracle's JDBC driver class oracle.jdbc.OracleTypes: only the members the Deployment Manager calls.
   The served ojdbc8 cannot be used for the five Oracle types of the stand-in (OracleTypes, OracleCallableStatement,
   ARRAY, ArrayDescriptor, CLOB): its ARRAY, ArrayDescriptor and CLOB need a live Oracle session. */
package oracle.jdbc;

/**
 * Oracle-specific SQL type codes (values as in the Oracle driver).
 */
public class OracleTypes {

    /** Type code of a REF CURSOR out parameter. */
    public static final int CURSOR = -10;

    /** Type code of a collection (VARRAY / nested table) parameter. */
    public static final int ARRAY = 2003;
}
