/*
 * Stores an analysis model schema as an email push's content and serves it back at send time. The
 * client's JSON model book is decoded, converted to XML bytes and kept through
 * EmailSchemaContentDao, one row per config. loadPublishModel parses those bytes back into a
 * ModelBook and wraps it for publishing. updateSchema replaces the stored schema inside a
 * transaction. It then re-checks the config's warning rule against the new schema and adjusts the
 * warning flag, schedule switch and scheduled job to match.
 */
package com.dornemex.bos.qing.publish.target.email.source;

import com.dornemex.bos.qing.core.model.ModelJsonDecoder;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.publish.model.AbstractPublishSourceModel;
import com.dornemex.bos.qing.publish.target.email.dao.EmailConfigDao;
import com.dornemex.bos.qing.publish.target.email.dao.EmailSchemaContentDao;
import com.dornemex.bos.qing.publish.target.email.domain.EmailConfigManageDomain;
import com.dornemex.bos.qing.publish.target.email.exception.NotFoundEmailConfigException;
import com.dornemex.bos.qing.publish.target.email.model.EmailConfig;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schedule.exception.ScheduleEngineException;
import com.dornemex.bos.qing.util.JsonUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Email push content that is an analysis model schema: the client's JSON model book is stored
 * with the config as XML and published as it stands at each send.
 */
public abstract class AbstractQingModelSchemaConfigSourceDomain implements IEmailConfigSourceDomain {

    protected QingContext qingContext;

    protected ITransactionManagement tx;

    protected IDBExcuter dbExcuter;

    /**
     * Created once in the constructor and bound to the same executor as the other fields.
     */
    private EmailSchemaContentDao emailSchemaContentDao;

    protected AbstractQingModelSchemaConfigSourceDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
        this.qingContext = qingContext;
        this.tx = tx;
        this.dbExcuter = dbExcuter;
        this.emailSchemaContentDao = new EmailSchemaContentDao(dbExcuter);
    }

    public void insert(String tag, EmailConfig emailConfig, String sceneModelJson) throws AbstractQingIntegratedException, SQLException {
        // The JSON is decoded before anything is stored; the table keeps XML, not JSON. The tag
        // argument is not used here, and no transaction is opened.
        ModelBook modelBook = ModelJsonDecoder.decode(sceneModelJson);
        emailSchemaContentDao.saveSchema(emailConfig.getId(), XmlUtil.toByteArray(modelBook.toXml()));
    }

    public void delete(String configId) throws AbstractQingIntegratedException, SQLException {
        emailSchemaContentDao.deleteSchema(configId);
    }

    public AbstractPublishSourceModel loadPublishModel(EmailConfig emailConfig) throws AbstractQingIntegratedException, SQLException,
            PersistentModelTooModernException, XmlParsingException, IOException {
        // When no schema is stored, the model wraps a null schema.
        return new EmailSchemaSourceModel(loadSchema(emailConfig.getId()));
    }

    /**
     * The stored schema, or null when the config has none.
     */
    public ModelBook loadSchema(String configId) throws AbstractQingIntegratedException, SQLException,
            PersistentModelTooModernException, XmlParsingException, IOException {
        byte[] content = emailSchemaContentDao.loadSchema(configId);
        // No row means nothing to parse, so null is returned directly.
        if (content == null) {
            return null;
        }
        ModelBook modelBook = new ModelBook();
        modelBook.fromXml(XmlUtil.loadRootElement(new ByteArrayInputStream(content)));
        return modelBook;
    }

    /**
     * Replaces the config's schema with the client's JSON model book and checks its warning rule
     * again: a rule that holds again turns the warning on; a rule the schema no longer has turns
     * schedule and warning off and removes the job.
     */
    public void updateSchema(String configId, String jsonModel, IScheduleEngine scheduleEngine) throws AbstractQingIntegratedException,
            SQLException, NotFoundEmailConfigException, ScheduleEngineException {
        // Decoded before the transaction opens, so a model that cannot be decoded fails without
        // touching the database.
        ModelBook modelBook = ModelJsonDecoder.decode(jsonModel);
        EmailConfigDao emailConfigDao = new EmailConfigDao(qingContext, dbExcuter);
        try {
            // All reads and writes below run between beginRequired and the end call in finally.
            tx.beginRequired();
            EmailConfig emailConfig = emailConfigDao.getEmailConfigById(configId);
            if (emailConfig == null) {
                throw new NotFoundEmailConfigException();
            }
            // Delete then save, so the config keeps a single schema row.
            emailSchemaContentDao.deleteSchema(configId);
            emailSchemaContentDao.saveSchema(configId, XmlUtil.toByteArray(modelBook.toXml()));
            // The rule is checked against the new schema, not the stored config's.
            boolean warningRuleStatus = EmailConfigManageDomain.checkWarningRuleStatus(emailConfig, modelBook);
            // The warning is switched on only when it was off and the rule now holds; a warning
            // that is already on is left alone.
            if (!emailConfig.getWarningRuleStatus() && warningRuleStatus) {
                emailConfigDao.updateWarningStatus(configId, true);
            }
            // A rule that fails turns both the schedule and the warning off and removes the job. A
            // rule that holds leaves the schedule switch as it was.
            if (!warningRuleStatus) {
                emailConfigDao.updateScheduleSwitchAndWarningStatus(configId, false, false);
                scheduleEngine.deleteJob(qingContext, null, configId);
            }
        } catch (AbstractQingIntegratedException e) {
            // Only these four exception types mark the transaction for rollback before rethrowing.
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } catch (NotFoundEmailConfigException e) {
            tx.markRollback();
            throw e;
        } catch (ScheduleEngineException e) {
            tx.markRollback();
            throw e;
        } finally {
            // Runs on success and on every failure, after any rollback mark.
            tx.end();
        }
    }
}
