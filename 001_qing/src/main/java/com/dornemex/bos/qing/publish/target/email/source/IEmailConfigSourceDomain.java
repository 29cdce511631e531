package com.dornemex.bos.qing.publish.target.email.source;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.dashboard.exception.PersistentModelParseException;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.publish.model.AbstractPublishSourceModel;
import com.dornemex.bos.qing.publish.target.email.model.EmailConfig;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The content an email push config sends, kept per kind of source: stored with the config and
 * loaded as the source model of each send's publish (encrypted content needs the licence).
 */
public interface IEmailConfigSourceDomain {

    void insert(String tag, EmailConfig emailConfig, String sceneModelJson) throws AbstractQingIntegratedException, SQLException;

    void delete(String configId) throws AbstractQingIntegratedException, SQLException;

    AbstractPublishSourceModel loadPublishModel(EmailConfig emailConfig) throws AbstractQingIntegratedException, SQLException,
            PersistentModelTooModernException, XmlParsingException, IOException, EncryptedLicenseCheckException,
            PersistentModelParseException;
}
