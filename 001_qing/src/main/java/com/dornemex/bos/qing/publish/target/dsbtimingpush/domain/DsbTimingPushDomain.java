/*
 * Reads the dashboard content stored for one timed-push source and turns it into a publish source
 * model. One query returns the content rows for the source id and type. Its handler joins the
 * FCONTENT bytes of every row into one array. That array is deserialised through
 * DashboardSerializationUtil into a dashboard model and wrapped as a PublishDashboardModel. Only
 * the executor is kept from the constructor arguments.
 */
package com.dornemex.bos.qing.publish.target.dsbtimingpush.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.dashboard.dao.DashboardSerializationUtil;
import com.dornemex.bos.qing.dashboard.exception.PersistentModelParseException;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.publish.model.PublishDashboardModel;
import com.dornemex.bos.qing.publish.target.dsbtimingpush.dao.DsbTimingPushSqlContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The dashboards that timed pushes (email 6, robot 2) send, kept per push config in
 * T_QING_TP_DSB_CONTENT.
 */
public class DsbTimingPushDomain {

    /**
     * The only collaborator used; every read goes through it.
     */
    private IDBExcuter dbExcuter;

    public DsbTimingPushDomain(IDBExcuter dbExcuter, QingContext qingContext, ITransactionManagement tx) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * The dashboard that the push config of the source type sends, as a publish source.
     */
    public PublishDashboardModel loadPublishDashboardModel(String sourceId, int sourceType) throws SQLException,
            PersistentModelParseException, EncryptedLicenseCheckException {
        // The content may be split over several rows, so the handler collects them all rather than
        // reading one. When no row matches, the result is an empty array and the parser is given
        // an empty stream.
        byte[] content = dbExcuter.query(DsbTimingPushSqlContent.SELECT_TP_DSB_CONTENT, new Object[] { sourceId, sourceType },
                new ResultHandler<byte[]>() {
                    public byte[] handle(ResultSet rs) throws SQLException {
                        ByteArrayOutputStream content = new ByteArrayOutputStream();
                        // Chunks are appended in the order the result set yields its rows, so that
                        // order decides the byte layout. For example, chunks of 3 and 5 bytes give
                        // one 8-byte array with the first row's bytes at the front.
                        while (rs.next()) {
                            byte[] chunk = rs.getBytes("FCONTENT");
                            content.write(chunk, 0, chunk.length);
                        }
                        return content.toByteArray();
                    }
                });
        // The bytes are wrapped in memory, so no stream needs closing here.
        return new PublishDashboardModel(DashboardSerializationUtil.toModel(new ByteArrayInputStream(content)));
    }
}
