/*
 * Stores and loads the dashboard content of email push configs in the timed-push dashboard tables,
 * keyed by config id and source type. insert decodes the client's JSON into a DashboardModel,
 * writes its XML as bytes, then writes one row per outside reference. delete clears by config id
 * and type. loadPublishModel reads back through DsbTimingPushDomain with the same key.
 */
package com.dornemex.bos.qing.publish.target.email.source;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.dashboard.exception.PersistentModelParseException;
import com.dornemex.bos.qing.dashboard.model.DashboardModel;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.publish.model.AbstractPublishSourceModel;
import com.dornemex.bos.qing.publish.target.dsbtimingpush.dao.DsbTimingPushDao;
import com.dornemex.bos.qing.publish.target.dsbtimingpush.domain.DsbTimingPushDomain;
import com.dornemex.bos.qing.publish.target.email.model.EmailConfig;
import com.dornemex.bos.qing.util.JsonUtil;

import java.sql.SQLException;

/**
 * The content of email pushes made from a dashboard, kept as timed-push dashboard content (source type 6).
 */
public class DashboardEmailConfigSourceDomain implements IEmailConfigSourceDomain {

    /**
     * Separates email-push rows from other rows in the shared timed-push tables; insert, delete
     * and loadPublishModel all pass it, so changing it strands rows already stored.
     */
    private static final int EMAIL_SOURCE_TYPE = 6;

    private DsbTimingPushDao dsbTimingPushDao;

    private DsbTimingPushDomain dsbTimingPushDomain;

    public DashboardEmailConfigSourceDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
        // Both helpers use the same executor, so their reads and writes go through one connection
        // source.
        this.dsbTimingPushDao = new DsbTimingPushDao(dbExcuter);
        this.dsbTimingPushDomain = new DsbTimingPushDomain(dbExcuter, qingContext, tx);
    }

    /**
     * Stores the client's dashboard (its document text and outside references).
     */
    public void insert(String tag, EmailConfig emailConfig, String sceneModelJson) throws AbstractQingIntegratedException, SQLException {
        // The JSON must describe a DashboardModel; only its XML form is stored, never this JSON
        // text.
        DashboardModel dashboardModel = JsonUtil.decodeFromString(sceneModelJson, DashboardModel.class);
        // Keyed by the config id, so the EmailConfig must already carry its id when insert is
        // called.
        dsbTimingPushDao.saveContent(emailConfig.getId(), EMAIL_SOURCE_TYPE, XmlUtil.toByteArray(dashboardModel.toXml()));
        // A dashboard with no outside references writes only the content row.
        for (ReferenceMap ref : dashboardModel.pickReferences()) {
            dsbTimingPushDao.saveRefInfo(emailConfig.getId(), EMAIL_SOURCE_TYPE, ref);
        }
    }

    public void delete(String configId) throws AbstractQingIntegratedException, SQLException {
        // Takes the same config id that insert keyed its rows by.
        dsbTimingPushDao.deleteAll(configId, EMAIL_SOURCE_TYPE);
    }

    public AbstractPublishSourceModel loadPublishModel(EmailConfig emailConfig) throws SQLException, PersistentModelParseException,
            EncryptedLicenseCheckException {
        // Reads with the same id and type that insert wrote, so content saved under another type
        // is not found here.
        return dsbTimingPushDomain.loadPublishDashboardModel(emailConfig.getId(), EMAIL_SOURCE_TYPE);
    }
}
