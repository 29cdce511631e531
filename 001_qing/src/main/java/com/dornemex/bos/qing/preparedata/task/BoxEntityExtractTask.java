/*
 * Extracts one entity that belongs to a box. The constructor indexes the box's sources by name,
 * takes its relations and the owner id, and builds an extraction context that also holds the
 * target data file, the Qing context and the callback. doEntityExecute passes that context to the
 * data service the factory chooses for the entity.
 */
package com.dornemex.bos.qing.preparedata.task;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.common.lock.QingLockRequireException;
import com.dornemex.bos.qing.common.trace.TracerUtil;
import com.dornemex.bos.qing.data.domain.unionsource.EntityExtractContext;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.runtime.IMultiFilePrepareDataCallBack;
import com.dornemex.bos.qing.data.service.EntityDataServiceFactory;
import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;

import java.util.List;

public class BoxEntityExtractTask extends AbstractMultiFileExtractTask {

    public BoxEntityExtractTask(QingContext qingContext, AbstractEntity entity, Box box, String ownerId,
            IQingFile finalDataFile, IMultiFilePrepareDataCallBack backFunction) {
        super(qingContext, entity, finalDataFile, backFunction);
        this.relations = box.getRelations();
        this.ownerId = ownerId;
        // Repeats on the same thread the two captures the superclass constructor has just made.
        this.serverRequestInvokeContext = ServerRequestInvokeContext.get();
        this.currentTraceSpan = TracerUtil.getCurrentTraceSpan();
        List<AbstractSource> sourceList = box.getSources();
        // Sources are keyed by name, so with duplicate names the later one wins: two sources named
        // "s" leave only the second in the map.
        for (AbstractSource source : sourceList) {
            sourcesMap.put(source.getName(), source);
        }
        // Built last because it reads relations, sourcesMap and ownerId, all set above.
        context = buildContext();
    }

    /**
     * Unlike the subject task, this context has no entity-name map, theme id or subject extract
     * callback.
     */
    private EntityExtractContext buildContext() {
        EntityExtractContext context = new EntityExtractContext();
        context.setDataFile(finalDataFile);
        context.setRelations(relations);
        context.setQingContext(qingContext);
        context.setCallBackFunction(backFunction);
        context.setSourcesMap(sourcesMap);
        context.setOwnerId(ownerId);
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
