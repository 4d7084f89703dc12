/* Stand-in for the procedures of the trading platform's Oracle package deployment_pkg: only
   the procedures the Deployment Manager calls, carried out on the H2 tables of
   deployment-schema.sql with bound parameters. */
package com.aldavio.utils.db.connection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLOutput;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.CLOB;

/**
 * The callable statement behind {@code begin [? :=] deployment_pkg.NAME(?, ...); end;}. Binds are kept until
 * {@code execute()}, which runs procedure NAME on the H2 connection and keeps its out values (error text, cursor,
 * CLOB, error array) for the getters. A statement may be executed again with new binds.
 */
class DeploymentPkg implements InvocationHandler {

    private static final Pattern CALL = Pattern.compile(
            "begin(\\?:=)?deployment_pkg\\.(\\w+)\\(([?,]*)\\);end;?");

    private static final String USER_CONFIGS = "select c.ID, c.TYPE, c.NAME, c.DATA from CONFIG c "
            + "join USERXCONFIGTBL u on c.ID = u.CONFIGID where u.USERID = ?";

    private static final String CC_COLUMNS = "select SUBID, COMPID, IPTSDATA, COLUMNNAME, COLUMNNO, CLASSNAME, "
            + "TYPE, FORMULA, DECIMALPLACES, SUMMABLE, PREFIX, TOOLTIP, SUMTYPE, GROUPFORMULA, REFCOLUMN, ABSVALUE "
            + "from CUSTOMCOLUMN";

    /** Columns a custom-column copy takes over from its source row. */
    private static final String[] CC_ATTRIBUTES = { "COLUMNNO", "TYPE", "FORMULA", "DECIMALPLACES", "SUMMABLE",
            "PREFIX", "TOOLTIP", "SUMTYPE", "GROUPFORMULA", "REFCOLUMN", "ABSVALUE" };

    private final Connection h2;

    private final String name;

    private final boolean function;

    private final int argCount;

    private final Map<Integer, Object> binds = new HashMap<Integer, Object>();

    private final Map<Integer, Object> outs = new HashMap<Integer, Object>();

    private final List<Statement> cursors = new ArrayList<Statement>();

    private boolean closed;

    private DeploymentPkg(Connection h2, String name, boolean function, int argCount) {
        this.h2 = h2;
        this.name = name;
        this.function = function;
        this.argCount = argCount;
    }

    private static String normalise(String sql) {
        return sql == null ? "" : sql.replaceAll("\\s+", "").toLowerCase();
    }

    static boolean isPackageCall(String sql) {
        return CALL.matcher(normalise(sql)).matches();
    }

    static CallableStatement prepare(Connection h2, String sql) throws SQLException {
        Matcher m = CALL.matcher(normalise(sql));
        if (!m.matches()) {
            throw new SQLException("Not a deployment_pkg call: " + sql);
        }
        int args = m.group(3).length() == 0 ? 0 : m.group(3).split(",").length;
        DeploymentPkg pkg = new DeploymentPkg(h2, m.group(2), m.group(1) != null, args);
        return (CallableStatement) Proxy.newProxyInstance(DeploymentPkg.class.getClassLoader(),
                new Class<?>[] { OracleCallableStatement.class }, pkg);
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String m = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            if ("equals".equals(m)) {
                return proxy == args[0];
            }
            if ("hashCode".equals(m)) {
                return System.identityHashCode(proxy);
            }
            return "deployment_pkg." + name;
        }
        if ("close".equals(m)) {
            closeCursors();
            closed = true;
            return null;
        }
        if ("isClosed".equals(m)) {
            return closed;
        }
        if (closed) {
            throw new SQLException("Statement deployment_pkg." + name + " is closed");
        }
        if ("setNull".equals(m)) {
            binds.put((Integer) args[0], null);
            return null;
        }
        if (m.startsWith("set") && args != null && args.length == 2 && args[0] instanceof Integer) {
            binds.put((Integer) args[0], args[1]);
            return null;
        }
        if ("registerOutParameter".equals(m) && args[0] instanceof Integer) {
            // The SQL type given here is ignored in this stub: getString, getObject, getArray or
            // getARRAY return whatever execute stored under that index, whether a String, a
            // ResultSet, a CLOB or an ARRAY. The Oracle driver instead returns the out value
            // according to the registered type.
            outs.put((Integer) args[0], null);
            return null;
        }
        if ("execute".equals(m) && args == null) {
            execute();
            return Boolean.FALSE;
        }
        if (("getString".equals(m) || "getObject".equals(m) || "getARRAY".equals(m) || "getArray".equals(m))
                && args.length == 1 && args[0] instanceof Integer) {
            if (!outs.containsKey(args[0])) {
                throw new SQLException("Parameter " + args[0] + " is not an out parameter of " + name);
            }
            return outs.get(args[0]);
        }
        // Every other call fails here with SQLFeatureNotSupportedException in this stub. That
        // includes executeUpdate, getInt, wasNull and setObject with a target type. The Oracle
        // driver's callable statement supports these calls.
        throw new SQLFeatureNotSupportedException(m + " is not supported by the deployment_pkg stand-in");
    }

    private Object in(int argument) {
        return binds.get(Integer.valueOf(argument + (function ? 1 : 0)));
    }

    private String inString(int argument) {
        Object value = in(argument);
        return value == null ? null : value.toString();
    }

    private void out(int parameter, Object value) {
        outs.put(Integer.valueOf(parameter), value);
    }

    private void execute() throws SQLException {
        closeCursors();
        String proc = name;
        if ("saveconfig".equals(proc)) {
            out(5, saveConfig(inString(1), inString(2), inString(3), (Clob) in(4)));
        } else if ("getdatacolumn".equals(proc)) {
            String error = checkKey(inString(1), inString(2), inString(3));
            out(5, error);
            out(1, error == null ? readData(inString(1), inString(2), inString(3)) : null);
        } else if ("duplicateconfig".equals(proc)) {
            out(5, duplicateConfig(inString(1), inString(2), inString(3), inString(4)));
        } else if ("deleteconfig".equals(proc)) {
            out(4, deleteConfig(inString(1), inString(2), inString(3)));
        } else if ("gettypes".equals(proc)) {
            userCursor("select distinct c.TYPE from CONFIG c join USERXCONFIGTBL u on c.ID = u.CONFIGID "
                    + "where u.USERID = ? and c.TYPE like ? escape '' order by c.TYPE", inString(1), inString(2));
        } else if ("getworkspaceobjectfortype".equals(proc)) {
            userCursor(USER_CONFIGS + " and c.TYPE = ? order by c.NAME", inString(1), inString(2));
        } else if ("getworkspaceobjectsforuser".equals(proc)) {
            userCursor(USER_CONFIGS + " and c.TYPE like ? escape '' order by c.TYPE, c.NAME", inString(1),
                    inString(2));
        } else if ("getconfig".equals(proc)) {
            out(1, cursor(USER_CONFIGS + " and c.TYPE = ? and c.NAME = ?", inString(1), inString(2), inString(3)));
        } else if ("getconfigsbyuser".equals(proc)) {
            getConfigsByUser(inString(1), (Array) in(2));
        } else if ("getcustomcolumndetails".equals(proc) && argCount == 1) {
            out(1, inString(1) == null ? cursor(CC_COLUMNS + " order by SUBID, CLASSNAME, COLUMNNAME")
                    : cursor(CC_COLUMNS + " where SUBID = ? order by CLASSNAME, COLUMNNAME", inString(1)));
        } else if ("getcustomcolumndetails".equals(proc) && argCount == 3) {
            out(1, cursor(CC_COLUMNS + " where SUBID = ? and IPTSDATA = ? and COLUMNKEY = UPPER(?)", inString(1),
                    in(2), inString(3)));
        } else if ("getcustomcolumnsfortype".equals(proc)) {
            out(1, cursor(CC_COLUMNS + " where SUBID = ? and CLASSNAME like ? escape '' order by COLUMNNAME",
                    inString(1), inString(2)));
        } else if ("deletecustomcolumnsfortype".equals(proc)) {
            update("delete from CUSTOMCOLUMN where SUBID = ? and CLASSNAME like ? escape ''", inString(1),
                    inString(2));
        } else if ("deletecustomcolumn".equals(proc)) {
            for (List<Object> obj : attributes((Array) in(1))) {
                update("delete from CUSTOMCOLUMN where SUBID = ? and IPTSDATA = ? and COLUMNKEY = UPPER(?)",
                        obj.get(0), obj.get(1), obj.get(2));
            }
        } else if ("savecustomcolumn".equals(proc)) {
            out(2, saveCustomColumns(attributes((Array) in(1))));
        } else if ("duplicatecustomcolumn".equals(proc)) {
            out(2, duplicateCustomColumns(attributes((Array) in(1))));
        } else if ("duplicatecustomcolumns".equals(proc)) {
            duplicateAllCustomColumns(inString(1), inString(2));
        } else {
            throw new SQLException("PLS-00302: component '" + name.toUpperCase() + "' must be declared");
        }
    }

    // ----- configs -----

    private static String checkKey(String user, String type, String name) {
        if (user == null || type == null || name == null) {
            return "User, type and name are required (user " + user + ", type " + type + ", name " + name + ")";
        }
        return null;
    }

    /** Runs a cursor function that has an error parameter (4) and needs a user. */
    private void userCursor(String sql, String user, String pattern) throws SQLException {
        if (user == null || pattern == null) {
            out(4, "User and type are required");
            out(1, null);
            return;
        }
        out(4, null);
        out(1, cursor(sql, user, pattern));
    }

    private Long findConfigId(String user, String type, String name) throws SQLException {
        PreparedStatement ps = bind(h2.prepareStatement(USER_CONFIGS + " and c.TYPE = ? and c.NAME = ?"), user, type,
                name);
        try {
            ResultSet rs = ps.executeQuery();
            return rs.next() ? Long.valueOf(rs.getLong("ID")) : null;
        } finally {
            ps.close();
        }
    }

    private CLOB readData(String user, String type, String name) throws SQLException {
        PreparedStatement ps = bind(h2.prepareStatement(USER_CONFIGS + " and c.TYPE = ? and c.NAME = ?"), user, type,
                name);
        try {
            ResultSet rs = ps.executeQuery();
            return rs.next() ? toCLOB(rs.getString("DATA")) : null;
        } finally {
            ps.close();
        }
    }

    private String saveConfig(String user, String type, String name, Clob data) throws SQLException {
        String error = checkKey(user, type, name);
        if (error != null) {
            return error;
        }
        upsertConfig(user, type, name, data == null ? "" : data.getSubString(1, (int) data.length()));
        return null;
    }

    private void upsertConfig(String user, String type, String name, String data) throws SQLException {
        Long id = findConfigId(user, type, name);
        if (id != null) {
            update("update CONFIG set DATA = ? where ID = ?", data, id);
            return;
        }
        PreparedStatement ps = bind(h2.prepareStatement("insert into CONFIG (TYPE, NAME, DATA) values (?, ?, ?)",
                Statement.RETURN_GENERATED_KEYS), type, name, data);
        try {
            ps.executeUpdate();
            ResultSet keys = ps.getGeneratedKeys();
            keys.next();
            id = Long.valueOf(keys.getLong(1));
        } finally {
            ps.close();
        }
        update("insert into USERXCONFIGTBL (USERID, CONFIGID) values (?, ?)", user, id);
    }

    private String duplicateConfig(String srcUser, String destUser, String type, String name) throws SQLException {
        String error = checkKey(srcUser, type, name);
        if (error != null || destUser == null) {
            return error != null ? error : "Destination user is required";
        }
        CLOB data = readData(srcUser, type, name);
        if (data == null) {
            return "Config " + type + " / " + name + " not found for user " + srcUser;
        }
        upsertConfig(destUser, type, name, data.getSubString(1, (int) data.length()));
        return null;
    }

    private String deleteConfig(String user, String type, String name) throws SQLException {
        String error = checkKey(user, type, name);
        if (error != null) {
            return error;
        }
        Long id = findConfigId(user, type, name);
        if (id != null) {
            update("delete from USERXCONFIGTBL where CONFIGID = ?", id);
            update("delete from CONFIG where ID = ?", id);
        }
        return null;
    }

    private void getConfigsByUser(String user, Array configInfos) throws SQLException {
        if (user == null || configInfos == null) {
            out(4, "User and config info array are required");
            out(1, null);
            return;
        }
        StringBuilder sql = new StringBuilder("select distinct c.TYPE, c.NAME from CONFIG c join USERXCONFIGTBL u "
                + "on c.ID = u.CONFIGID where u.USERID = ? and (1 = 0");
        List<Object> values = new ArrayList<Object>();
        values.add(user);
        for (List<Object> info : attributes(configInfos)) {
            sql.append(" or (c.TYPE = ?");
            values.add(info.get(0));
            Object[] names = info.get(1) == null ? null : (Object[]) ((Array) info.get(1)).getArray();
            if (names != null && names.length > 0) {
                sql.append(" and c.NAME in (");
                for (int i = 0; i < names.length; i++) {
                    sql.append(i == 0 ? "?" : ", ?");
                    // the caller doubles quotes as for an SQL literal; the stored names have single ones
                    values.add(names[i] == null ? null : names[i].toString().replace("''", "'"));
                }
                sql.append(')');
            }
            sql.append(')');
        }
        sql.append(") order by c.TYPE, c.NAME");
        out(4, null);
        out(1, cursor(sql.toString(), values.toArray()));
    }

    // ----- custom columns -----

    private ARRAY saveCustomColumns(List<List<Object>> objects) throws SQLException {
        List<String> errors = new ArrayList<String>();
        for (List<Object> o : objects) {
            try {
                Map<String, Object> row = new HashMap<String, Object>();
                row.put("COLUMNNO", o.get(3));
                row.put("TYPE", o.get(5));
                row.put("FORMULA", text(o.get(6)));
                row.put("DECIMALPLACES", o.get(7));
                row.put("SUMMABLE", o.get(8));
                row.put("PREFIX", o.get(9));
                row.put("TOOLTIP", o.get(10));
                row.put("SUMTYPE", o.get(11));
                row.put("GROUPFORMULA", text(o.get(12)));
                row.put("REFCOLUMN", o.get(13));
                row.put("ABSVALUE", o.get(14));
                upsertCustomColumn((String) o.get(0), o.get(1), (String) o.get(2), (String) o.get(4), null, row,
                        false);
            } catch (SQLException ex) {
                errors.add("ERROR: " + o.get(0) + " " + o.get(2) + ": " + ex.getMessage());
            }
        }
        return result(objects.size(), errors);
    }

    private ARRAY duplicateCustomColumns(List<List<Object>> objects) throws SQLException {
        List<String> errors = new ArrayList<String>();
        for (List<Object> o : objects) {
            try {
                Map<String, Object> source = readCustomColumn((String) o.get(2), o.get(3), (String) o.get(4));
                if (source == null) {
                    errors.add("ERROR: custom column " + o.get(4) + " (" + o.get(3) + ") not found for user "
                            + o.get(2));
                } else {
                    copyCustomColumn(source, (String) o.get(0));
                }
            } catch (SQLException ex) {
                errors.add("ERROR: " + o.get(0) + " " + o.get(4) + ": " + ex.getMessage());
            }
        }
        return result(objects.size(), errors);
    }

    private void duplicateAllCustomColumns(String srcUser, String destUser) throws SQLException {
        if (srcUser == null || destUser == null) {
            throw new SQLException("Source and destination user are required");
        }
        PreparedStatement ps = bind(h2.prepareStatement(CC_COLUMNS + " where SUBID = ?"), srcUser);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        try {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                rows.add(row(rs));
            }
        } finally {
            ps.close();
        }
        for (Map<String, Object> source : rows) {
            copyCustomColumn(source, destUser);
        }
    }

    /** The CUSTOMCOLUMN_ERR_TYPE out value: one success line, or a summary plus one line per failure. */
    private ARRAY result(int count, List<String> errors) throws SQLException {
        String[] lines;
        if (errors.isEmpty()) {
            lines = new String[] { "SUCCESS: " + count + " row(s)" };
        } else {
            errors.add(0, "FAILED: " + errors.size() + " of " + count + " row(s)");
            lines = errors.toArray(new String[errors.size()]);
        }
        return new ARRAY(ArrayDescriptor.createDescriptor("CUSTOMCOLUMN_ERR_TYPE", h2), h2, lines);
    }

    private void copyCustomColumn(Map<String, Object> source, String destUser) throws SQLException {
        Map<String, Object> attributes = new HashMap<String, Object>();
        for (String column : CC_ATTRIBUTES) {
            attributes.put(column, source.get(column));
        }
        upsertCustomColumn(destUser, source.get("IPTSDATA"), (String) source.get("COLUMNNAME"),
                (String) source.get("CLASSNAME"), (String) source.get("COMPID"), attributes, true);
    }

    /**
     * Updates the user's column with the same IPTSDATA and (case-insensitive) name, keeping its COMPID, and with
     * keepNames its COLUMNNAME and CLASSNAME spelling; inserts it when there is none.
     */
    private void upsertCustomColumn(String user, Object iptsData, String columnName, String className, String compId,
            Map<String, Object> attributes, boolean keepNames) throws SQLException {
        if (user == null || iptsData == null || columnName == null || className == null) {
            throw new SQLException("User, iptsdata, column name and class name are required");
        }
        List<String> columns = new ArrayList<String>(attributes.keySet());
        List<Object> values = new ArrayList<Object>();
        for (String column : columns) {
            values.add(attributes.get(column));
        }
        if (readCustomColumn(user, iptsData, columnName) != null) {
            StringBuilder sql = new StringBuilder("update CUSTOMCOLUMN set ");
            for (String column : columns) {
                sql.append(column).append(" = ?, ");
            }
            if (!keepNames) {
                sql.append("COLUMNNAME = ?, CLASSNAME = ?, ");
                values.add(columnName);
                values.add(className);
            }
            sql.setLength(sql.length() - 2);
            sql.append(" where SUBID = ? and IPTSDATA = ? and COLUMNKEY = UPPER(?)");
            values.add(user);
            values.add(iptsData);
            values.add(columnName);
            update(sql.toString(), values.toArray());
            return;
        }
        if (compId == null) {
            compId = user;
            PreparedStatement ps = bind(h2.prepareStatement("select COMPID from CUSTOMCOLUMN where SUBID = ? "
                    + "and COMPID is not null"), user);
            try {
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    compId = rs.getString(1);
                }
            } finally {
                ps.close();
            }
        }
        StringBuilder sql = new StringBuilder("insert into CUSTOMCOLUMN (");
        StringBuilder marks = new StringBuilder();
        for (String column : columns) {
            sql.append(column).append(", ");
            marks.append("?, ");
        }
        sql.append("SUBID, IPTSDATA, COLUMNNAME, CLASSNAME, COMPID) values (").append(marks).append("?, ?, ?, ?, ?)");
        values.add(user);
        values.add(iptsData);
        values.add(columnName);
        values.add(className);
        values.add(compId);
        update(sql.toString(), values.toArray());
    }

    private Map<String, Object> readCustomColumn(String user, Object iptsData, String columnName)
            throws SQLException {
        PreparedStatement ps = bind(h2.prepareStatement(CC_COLUMNS
                + " where SUBID = ? and IPTSDATA = ? and COLUMNKEY = UPPER(?)"), user, iptsData, columnName);
        try {
            ResultSet rs = ps.executeQuery();
            return rs.next() ? row(rs) : null;
        } finally {
            ps.close();
        }
    }

    private static Map<String, Object> row(ResultSet rs) throws SQLException {
        Map<String, Object> row = new HashMap<String, Object>();
        int count = rs.getMetaData().getColumnCount();
        for (int i = 1; i <= count; i++) {
            Object value = rs.getObject(i);
            row.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), value instanceof Clob ? rs.getString(i) : value);
        }
        return row;
    }

    // ----- JDBC helpers -----

    private static String text(Object clob) throws SQLException {
        if (clob == null) {
            return null;
        }
        Clob c = (Clob) clob;
        return c.getSubString(1, (int) c.length());
    }

    private CLOB toCLOB(String content) throws SQLException {
        CLOB clob = CLOB.createTemporary(h2, true, CLOB.DURATION_SESSION);
        clob.setString(1, content == null ? "" : content);
        return clob;
    }

    private static PreparedStatement bind(PreparedStatement ps, Object... values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
        return ps;
    }

    private void update(String sql, Object... values) throws SQLException {
        PreparedStatement ps = bind(h2.prepareStatement(sql), values);
        try {
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /** Runs a query whose result set is handed to the caller as a cursor; closed with this statement. */
    private ResultSet cursor(String sql, Object... values) throws SQLException {
        PreparedStatement ps = bind(h2.prepareStatement(sql), values);
        cursors.add(ps);
        final ResultSet rs = ps.executeQuery();
        return (ResultSet) Proxy.newProxyInstance(DeploymentPkg.class.getClassLoader(),
                new Class<?>[] { ResultSet.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if ("getClob".equals(method.getName())) {
                            // in memory, so that it stays readable and its ASCII stream gives back the bytes
                            String content = args[0] instanceof Integer ? rs.getString((Integer) args[0])
                                    : rs.getString((String) args[0]);
                            return content == null ? null : toCLOB(content);
                        }
                        try {
                            return method.invoke(rs, args);
                        } catch (InvocationTargetException ex) {
                            throw ex.getCause();
                        }
                    }
                });
    }

    private void closeCursors() {
        for (Statement stmt : cursors) {
            try {
                stmt.close();
            } catch (SQLException ex) {
                // already closed with its connection
            }
        }
        cursors.clear();
    }

    /**
     * Returns the attributes of each SQLData element of the collection, in the order its writeSQL writes them.
     */
    private static List<List<Object>> attributes(Array array) throws SQLException {
        List<List<Object>> result = new ArrayList<List<Object>>();
        Object[] elements = array == null ? null : (Object[]) array.getArray();
        if (elements == null) {
            return result;
        }
        for (Object element : elements) {
            final List<Object> values = new ArrayList<Object>();
            SQLOutput recorder = (SQLOutput) Proxy.newProxyInstance(DeploymentPkg.class.getClassLoader(),
                    new Class<?>[] { SQLOutput.class }, new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            values.add(args == null || args.length == 0 ? null : args[0]);
                            return null;
                        }
                    });
            ((SQLData) element).writeSQL(recorder);
            result.add(values);
        }
        return result;
    }
}
