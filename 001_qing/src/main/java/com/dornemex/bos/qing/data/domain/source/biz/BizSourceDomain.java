/*
 * Serves the host platform's business entities as a data source. Every method that needs an
 * entity's metadata asks BizDataClient for it afresh, keyed by the current user's id and the
 * entity number, and nothing is cached between calls. A failed host call is turned into the
 * exception type of the check that made it, so a caller can tell a host outage from a plain
 * refusal. Linkage collection needs no host call; it maps entity names to form numbers.
 */
package com.dornemex.bos.qing.data.domain.source.biz;

import com.dornemex.bos.qing.common.cache.LinkageContext;
import com.dornemex.bos.qing.common.cache.LinkageFormInfo;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.data.domain.source.AbstractDataSourceDomain;
import com.dornemex.bos.qing.data.exception.BizDataCallException;
import com.dornemex.bos.qing.data.exception.entity.EntityNotSupportQingAnalysisException;
import com.dornemex.bos.qing.data.exception.entity.EntityPermissionServiceException;
import com.dornemex.bos.qing.data.exception.entity.NoEntityPermissionException;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.designtime.Entity;
import com.dornemex.bos.qing.data.model.designtime.source.BizSource;
import com.dornemex.bos.qing.data.model.vo.DesigntimeDataObject;
import com.dornemex.bos.qing.data.service.BizDataClient;
import com.dornemex.bos.qing.linkage.ILinkageSourceSupporter;

import java.util.List;

/**
 * The host's business data as a source: entities, their checks as the host answers them for the
 * user, and the linkage of each entity's rows to its host form.
 */
public class BizSourceDomain extends AbstractDataSourceDomain<BizSource> implements ILinkageSourceSupporter {

    @Override
    public DesigntimeDataObject getDesigntimeDataObject(QingContext qingContext, BizSource source, String associateName)
            throws BizDataCallException {
        // The entity is looked up under the calling user's id, so the metadata and properties the
        // designer gets are the host's answer for that user.
        BizDataClient.EntityMeta meta = BizDataClient.getEntity(qingContext.getUserId(), associateName);
        DesigntimeDataObject dataObject = new DesigntimeDataObject();
        // The host's number becomes the data object's name and the host's display name its alias.
        dataObject.setName(meta.getNumber());
        dataObject.setAlias(meta.getName());
        // The host's properties are appended to the object's own list, which starts empty on a new
        // object.
        dataObject.getProperties().addAll(meta.getProperties());
        return dataObject;
    }

    @Override
    public void checkEntityPermission(QingContext qingContext, Entity entity) throws NoEntityPermissionException,
            EntityPermissionServiceException {
        BizDataClient.EntityMeta meta;
        try {
            // This check makes its own host call rather than sharing one with
            // checkSupportQingAnalysis, so running both costs two calls for the same entity.
            meta = BizDataClient.getEntity(qingContext.getUserId(), entity.getEntityNumber());
        } catch (BizDataCallException e) {
            // A failed call is reported as a service error, not as a denial, and the entity's full
            // path is kept for the message.
            throw new EntityPermissionServiceException(e.getMessage(), entity.getEntityFullPath());
        }
        if (!meta.isPermitted()) {
            // The text comes from the message key with built-in default text, localised for the
            // context's user.
            throw new NoEntityPermissionException(Messages.getMLS(qingContext, "noEntityPermission", "没有实体的查看权限",
                    Messages.ProjectName.QING_THEME), entity.getEntityFullPath());
        }
    }

    /**
     * An entity whose meta cannot be had counts as not supported.
     */
    @Override
    public void checkSupportQingAnalysis(QingContext qingContext, Entity entity) throws EntityNotSupportQingAnalysisException {
        BizDataClient.EntityMeta meta;
        try {
            meta = BizDataClient.getEntity(qingContext.getUserId(), entity.getEntityNumber());
        } catch (BizDataCallException e) {
            // Unlike the permission check, a failed host call here is reported as the same
            // not-supported exception as a real refusal.
            throw new EntityNotSupportQingAnalysisException(e.getMessage(), entity.getEntityFullPath());
        }
        if (!meta.isSupportQingAnalysis()) {
            throw new EntityNotSupportQingAnalysisException(Messages.getMLS(qingContext, "entityNotSupport",
                    "实体未开启支持轻分析", Messages.ProjectName.QING_THEME), entity.getEntityFullPath());
        }
    }

    /**
     * A plain entity links to the form of its number; a union entity's rows come from several
     * forms and link to none.
     */
    public void collectLinkageFormInfo(QingContext qingContext, LinkageContext linkageContext, List<AbstractEntity> entities) {
        for (AbstractEntity entity : entities) {
            if (entity instanceof Entity) {
                // The key is the entity's name in the model, while the linked form is named by the
                // entity number, which may differ from it.
                linkageContext.addLinkageFormInfo(entity.getName(), new LinkageFormInfo(((Entity) entity).getEntityNumber()));
            }
        }
    }
}
