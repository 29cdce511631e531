package com.dornemex.bos.qing.dashboard.dao;

import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.dashboard.exception.PersistentModelParseException;
import com.dornemex.bos.qing.dashboard.model.DashboardModel;
import com.dornemex.bos.qing.dashboard.model.DashboardModelUtil;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;

import java.io.InputStream;

/**
 * Turns a dashboard into the bytes stored for it and back.
 */
public class DashboardSerializationUtil {

    private DashboardSerializationUtil() {
    }

    /**
     * The stored form of the dashboard; null for no dashboard. The original and stored streams
     * matter only for encrypted content, which this build does not write.
     */
    public static byte[] toBytes(DashboardModel model, InputStream originalStream, InputStream dbStream)
            throws PersistentModelParseException, EncryptedLicenseCheckException {
        return model == null ? null : XmlUtil.toByteArray(model.toXml());
    }

    public static DashboardModel toModel(InputStream stream) throws PersistentModelParseException, EncryptedLicenseCheckException {
        return DashboardModelUtil.byteToDashboardModel(stream);
    }
}
