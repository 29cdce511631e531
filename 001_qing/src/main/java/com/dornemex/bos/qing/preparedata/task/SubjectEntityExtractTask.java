/*
 * Extracts one entity of a subject. The constructor copies the subject's theme id, box relations,
 * inner entity relations of unions, entity-name map, owner id and sources map. It then builds an
 * extraction context from them. The context also carries a ConvertQSHandleDomain as the subject
 * extract callback; that domain is made from the inherited DB executor and a new transaction from
 * getTx. doEntityExecute passes the context to the data service the factory chooses for the
 * entity.
 */
package com.dornemex.bos.qing.preparedata.task;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.lock.QingLockRequireException;
import com.dornemex.bos.qing.data.domain.unionsource.EntityExtractContext;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.designtime.BizUnionInnerEntityRelations;
import com.dornemex.bos.qing.data.model.runtime.IMultiFilePrepareDataCallBack;
import com.dornemex.bos.qing.data.service.EntityDataServiceFactory;
import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.manage.handler.convertQSHandler.domain.ConvertQSHandleDomain;
import com.dornemex.bos.qing.subject.model.SubjectBO;

import java.util.List;

public class SubjectEntityExtractTask extends AbstractMultiFileExtractTask {
    private String themeID;

    private List<BizUnionInnerEntityRelations> bizUnionInnerEntityRelations;

    public SubjectEntityExtractTask(QingContext qingContext, AbstractEntity entity, SubjectBO subjectBO,
            IQingFile finalDataFile, IMultiFilePrepareDataCallBack backFunction) {
        // The superclass sets qingContext and dbExcuter first, and buildContext below needs both.
        super(qingContext, entity, finalDataFile, backFunction);
        this.themeID = subjectBO.getThemeID();
        this.relations = subjectBO.getBox().getRelations();
        this.bizUnionInnerEntityRelations = subjectBO.getBox().getBizUnionInnerEntityRelations();
        this.entityNamesMap = subjectBO.getEntityNamesMap();
        this.ownerId = subjectBO.getOwnerId();
        // Replaces the empty map the superclass created with the map obtained from the subject.
        this.sourcesMap = subjectBO.getSourcesMap();
        // Built last because it reads every field assigned above.
        this.context = buildContext();
    }

    private EntityExtractContext buildContext() {
        EntityExtractContext context = new EntityExtractContext();
        context.setDataFile(finalDataFile);
        context.setEntityNamesMap(entityNamesMap);
        context.setSourcesMap(sourcesMap);
        context.setRelations(relations);
        context.setQingContext(qingContext);
        context.setCallBackFunction(backFunction);
        context.setThemeId(themeID);
        context.setOwnerId(ownerId);
        context.setBizUnionInnerEntityRelations(bizUnionInnerEntityRelations);

        // getTx creates a new transaction management object, so each subject task gets its own
        // transaction for this domain.
        ConvertQSHandleDomain handleDomain = new ConvertQSHandleDomain(dbExcuter, getTx(), qingContext);
        context.setSubjectEntityExtractDataCallBack(handleDomain);
        return context;
    }

    @Override
    protected String doEntityExecute(EntityExtractContext context) throws InterruptedException, AbstractSourceException,
            AbstractQingIntegratedException, AbstractDataSourceException, QingLockRequireException {
        // A new data service is created for each call, based on the entity passed to the
        // constructor.
        return EntityDataServiceFactory.newDataService(entity).extractEntityData(context);
    }
}
