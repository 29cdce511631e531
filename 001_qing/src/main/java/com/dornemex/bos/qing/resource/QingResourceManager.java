/*
 * Answers the two quota questions of AbstractResourceManager. The limit comes from a JVM system
 * property, and the usage is one aggregate query through the injected executor. A JDBC failure is
 * wrapped in ResourceManagementException, so callers see a single checked type.
 */
package com.dornemex.bos.qing.resource;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.resource.exception.ResourceManagementException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The program's resource manager: a user keeps the files T_QING_FILE_RESOURCE registers under
 * them, up to the quota of the setting qing.filestore.user.quota (bytes, default 10 GiB).
 */
public class QingResourceManager extends AbstractResourceManager {

    /**
     * 10 × 1024³ = 10,737,418,240 bytes; the L suffix makes the product a long, so it cannot
     * overflow int.
     */
    private static final long DEFAULT_USER_QUOTA = 10L * 1024 * 1024 * 1024;

    private final IDBExcuter dbExcuter;

    public QingResourceManager(QingContext qingContext, IDBExcuter dbExcuter) {
        super(qingContext);
        this.dbExcuter = dbExcuter;
    }

    @Override
    public long getUserFileSizeLimit() {
        // Long.getLong reads the system property again on every call; a missing or unparsable
        // value yields the default.
        return Long.getLong("qing.filestore.user.quota", DEFAULT_USER_QUOTA);
    }

    @Override
    public long getUserFileSize(String userId) throws ResourceManagementException {
        try {
            return dbExcuter.query("SELECT SUM(FFILESIZE) AS FSIZE FROM T_QING_FILE_RESOURCE WHERE FUSERID = ?",
                    new Object[] { userId }, new ResultHandler<Long>() {
                        public Long handle(ResultSet rs) throws SQLException {
                            // SUM over no rows gives one row holding SQL NULL, which getLong reads
                            // as 0, so a user with no files uses 0 bytes.
                            return rs.next() ? rs.getLong("FSIZE") : 0L;
                        }
                    });
        } catch (SQLException e) {
            throw new ResourceManagementException(e);
        }
    }
}
