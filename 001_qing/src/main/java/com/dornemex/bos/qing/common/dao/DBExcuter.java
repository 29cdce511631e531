package com.dornemex.bos.qing.common.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The JDBC executor. Each thread works on one connection, opened on first use and closed by
 * release; TransactionManagement runs its transactions on that same connection. The SQL runs as
 * written, except for the platform's paging clause "SELECT TOP n,m" (n rows after skipping m),
 * which becomes the standard OFFSET m ROWS FETCH NEXT n ROWS ONLY at the end of the same SELECT.
 */
public class DBExcuter implements IDBExcuter {

    private static final Pattern TOP = Pattern.compile("(?i)\\bTOP\\s+(\\d+)\\s*,\\s*(\\d+)\\s+");

    private final String url;
    private final ThreadLocal<Connection> connection = new ThreadLocal<Connection>();

    public DBExcuter(String url) {
        this.url = url;
    }

    public <T> T query(String sql, Object[] params, ResultHandler<T> handler) throws SQLException {
        PreparedStatement statement = prepare(sql, params);
        try {
            ResultSet rs = statement.executeQuery();
            try {
                return handler.handle(rs);
            } finally {
                rs.close();
            }
        } finally {
            statement.close();
        }
    }

    public int execute(String sql, Object[] params) throws SQLException {
        PreparedStatement statement = prepare(sql, params);
        try {
            return statement.executeUpdate();
        } finally {
            statement.close();
        }
    }

    public void executeBatch(String sql, List<Object[]> params) throws SQLException {
        PreparedStatement statement = getConnection().prepareStatement(translate(sql));
        try {
            for (Object[] row : params) {
                bind(statement, row);
                statement.addBatch();
            }
            statement.executeBatch();
        } finally {
            statement.close();
        }
    }

    /**
     * Ids are random UUIDs in their 32-digit form, unique across every table.
     */
    public String genStringId(String tableName) {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public String[] genStringId(String tableName, int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genStringId(tableName);
        }
        return ids;
    }

    public String genUUID() {
        return UUID.randomUUID().toString();
    }

    public Object createSqlParameterBytes(byte[] content, int offset, int length) {
        return Arrays.copyOfRange(content, offset, offset + length);
    }

    /**
     * Runs a script of statements separated by ';' at line ends, as the schema script is written.
     */
    public void executeScript(String script) throws SQLException {
        for (String statement : script.split(";\\s*(\\r?\\n|$)")) {
            if (statement.trim().length() > 0) {
                execute(statement, null);
            }
        }
    }

    Connection getConnection() throws SQLException {
        Connection conn = connection.get();
        if (conn == null || conn.isClosed()) {
            conn = DriverManager.getConnection(url);
            connection.set(conn);
        }
        return conn;
    }

    /**
     * Closes this thread's connection, if it has one.
     */
    public void release() {
        Connection conn = connection.get();
        connection.remove();
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                // the connection is dropped either way
            }
        }
    }

    private PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement statement = getConnection().prepareStatement(translate(sql));
        boolean bound = false;
        try {
            bind(statement, params);
            bound = true;
        } finally {
            if (!bound) {
                statement.close();
            }
        }
        return statement;
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                Object param = params[i];
                if (param instanceof java.util.Date && !(param instanceof Timestamp)) {
                    param = new Timestamp(((java.util.Date) param).getTime());
                }
                statement.setObject(i + 1, param);
            }
        }
    }

    /**
     * Rewrites each "TOP n,m" into an OFFSET/FETCH clause placed where its SELECT ends: at the
     * parenthesis that closes the sub-query, or at the end of the statement.
     */
    static String translate(String sql) {
        Matcher matcher = TOP.matcher(sql);
        while (matcher.find()) {
            String clause = " OFFSET " + matcher.group(2) + " ROWS FETCH NEXT " + matcher.group(1) + " ROWS ONLY ";
            int end = endOfSelect(sql, matcher.end());
            sql = sql.substring(0, matcher.start()) + sql.substring(matcher.end(), end) + clause + sql.substring(end);
            matcher = TOP.matcher(sql);
        }
        return sql;
    }

    private static int endOfSelect(String sql, int from) {
        int depth = 0;
        boolean quoted = false;
        for (int i = from; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                if (depth == 0) {
                    return i;
                }
                depth--;
            }
        }
        return sql.length();
    }
}
