package com.dornemex.bos.qing.common.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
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

    /**
     * Runs a script of statements separated by ';' at line ends, as the schema script is written.
     */
    public void executeScript(String script) throws SQLException {
        for (String statement : script.split(";\\s*(\\r?\\n|$)")) {
            if (statement.trim().length() > 0) {
                prepare(statement, null).execute();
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
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                Object param = params[i];
                if (param instanceof java.util.Date && !(param instanceof Timestamp)) {
                    param = new Timestamp(((java.util.Date) param).getTime());
                }
                statement.setObject(i + 1, param);
            }
        }
        return statement;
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
