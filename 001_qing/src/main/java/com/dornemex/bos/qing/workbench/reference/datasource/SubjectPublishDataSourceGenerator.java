/*
 * Builds the data source for a subject-type publish from the subject's stored designtime model. It
 * looks up the theme by the publish tag id, loads the Box model for that theme's user and tag, and
 * copies its entities and relations into a new data source. It then attaches a card built from the
 * model book. A missing theme or an empty model raises an exception instead of returning null.
 * Both domain helpers are created on first use and reused for later calls on the same instance.
 */
package com.dornemex.bos.qing.workbench.reference.datasource;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.manage.domain.ThemeDomain;
import com.dornemex.bos.qing.manage.domain.impl.SubjectManageDomain;
import com.dornemex.bos.qing.manage.model.ThemePO;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.workbench.exception.SubjectModelNotDefinedException;
import com.dornemex.bos.qing.workbench.exception.ThemeNotFoundException;
import com.dornemex.bos.qing.workbench.model.gpt.SceneType;
import com.dornemex.bos.qing.workbench.model.gpt.SourceType;
import com.dornemex.bos.qing.workbench.model.gpt.WorkbenchDataSource;

import java.sql.SQLException;

public class SubjectPublishDataSourceGenerator extends AbstractPublishDataSourceGenerator {
    private ThemeDomain themeDomain;
    private SubjectManageDomain subjectManageDomain;

    public SubjectPublishDataSourceGenerator(QingContext context, IDBExcuter dbExcuter, ITransactionManagement tx) {
        super(context, dbExcuter, tx);
    }

    /**
     * The first call creates the domain from the inherited context and executor, and later calls
     * return that same object.
     */
    public ThemeDomain getThemeDomain() {
        if(themeDomain == null) {
            themeDomain = new ThemeDomain(qingContext,dbExcuter);
        }
        return themeDomain;
    }

    /**
     * The first call creates the domain from the inherited context, transaction and executor, and
     * later calls reuse it.
     */
    public SubjectManageDomain getSubjectManageDomain() {
        if(subjectManageDomain == null) {
            subjectManageDomain = new SubjectManageDomain(qingContext,tx,dbExcuter,null);
        }
        return subjectManageDomain;
    }

    @Override
    public WorkbenchDataSource createPublishDataSource(String refUid, PublishPO publishPO, ModelBook modelBook) throws AbstractQingException, SQLException {
        // A publish whose source type is not subject gets null, so this generator serves subject
        // publishes only.
        if(PublishSourceEnum.subject != publishPO.getPublishSourceType()) {
            return null;
        }

        ThemePO themePO = getThemeDomain().getThemeByID(publishPO.getTagId());
        if(themePO == null) {
            throw new ThemeNotFoundException();
        }

        // The model is loaded with the theme's user id together with the publish tag id, and a
        // null box or a box without entities is treated as undefined.
        Box box = getSubjectManageDomain().loadModel(themePO.getUserID(),publishPO.getTagId());
        if(box == null || CollectionUtils.isEmpty(box.getEntities())) {
            throw new SubjectModelNotDefinedException();
        }

        WorkbenchDataSource ds = new WorkbenchDataSource();
        ds.setId(publishPO.getTagId());
        ds.setSceneType(SceneType.workbench);
        ds.setSourceType(SourceType.subject);
        DataSourceBuilder.buildDataSourceFrom(box,ds);

        // The card is built after buildDataSourceFrom, so its field matching sees the entity
        // tables.
        buildCard(refUid, publishPO, modelBook,ds);
        ds.setId(publishPO.getTagId());
        ds.setSourceType(SourceType.subject);
        return ds;
    }
}
