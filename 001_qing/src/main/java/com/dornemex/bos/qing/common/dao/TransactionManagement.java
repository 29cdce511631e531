/*
 * Keeps one transaction per thread on that thread's connection from DBExcuter. The outermost
 * beginRequired turns auto-commit off, inner calls only count levels, and the matching outermost
 * end commits, or rolls back if any level called markRollback. It then turns auto-commit back on.
 */
package com.dornemex.bos.qing.common.dao;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Transactions on the executor's per-thread connection. Levels nest: only the outermost end
 * commits, or rolls back when any level marked the transaction for rollback.
 */
public class TransactionManagement implements ITransactionManagement {

    private final DBExcuter dbExcuter;
    /**
     * A one-slot array so a nested begin or end changes the count in place without setting the
     * thread-local again.
     */
    private final ThreadLocal<int[]> depth = new ThreadLocal<int[]>();
    private final ThreadLocal<Boolean> rollback = new ThreadLocal<Boolean>();

    public TransactionManagement(DBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void beginRequired() {
        int[] level = depth.get();
        if (level == null) {
            try {
                dbExcuter.getConnection().setAutoCommit(false);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            level = new int[1];
            depth.set(level);
            rollback.set(Boolean.FALSE);
        }
        // Example: begin, begin, markRollback, end, end. The first end drops the count to 1 and
        // returns; the second reaches 0 and rolls back.
        level[0]++;
    }

    public void markRollback() {
        // Outside any transaction the mark is ignored, so it cannot doom a later transaction.
        if (depth.get() != null) {
            rollback.set(Boolean.TRUE);
        }
    }

    public void end() {
        int[] level = depth.get();
        // An end with no open transaction does nothing.
        if (level == null || --level[0] > 0) {
            return;
        }
        depth.remove();
        boolean doomed = Boolean.TRUE.equals(rollback.get());
        rollback.remove();
        try {
            Connection conn = dbExcuter.getConnection();
            try {
                if (doomed) {
                    conn.rollback();
                } else {
                    conn.commit();
                }
            } finally {
                // Restored even when the commit or rollback fails, so the connection's next
                // statements auto-commit again.
                conn.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
