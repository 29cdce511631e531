package com.dornemex.bos.qing.dashboard.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.dashboard.cache.DashboardModelBookCache;
import com.dornemex.bos.qing.dashboard.exception.ModelBookTemporaryStorageException;
import com.dornemex.bos.qing.dashboard.exception.NotSelectMapException;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.dashboard.reference.impl.RefHandlerFactory;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * Widget schema work shared by the dashboard designers: naming a schema's outside references and
 * keeping edited schemas in the temporary store.
 */
public class CommonDsbDesignDomain {

    private QingContext context;
    private ITransactionManagement tx;
    private IDBExcuter dbExcuter;
    private IScheduleEngine scheduleEngine;

    public CommonDsbDesignDomain(QingContext context, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
        this.context = context;
        this.tx = tx;
        this.dbExcuter = dbExcuter;
        this.scheduleEngine = scheduleEngine;
    }

    /**
     * Gives each reference the name of its target as the user sees it, where its handler finds
     * one.
     */
    public void fixOutSideRefName(List<OutsideReference> outsideRefs) throws AbstractQingIntegratedException, SQLException {
        for (OutsideReference outsideRef : outsideRefs) {
            ReferenceMap ref = new ReferenceMap();
            ref.setUid(outsideRef.getUid());
            ref.setRefType(outsideRef.getRefType());
            ref.setRefToId(outsideRef.getRefToId());
            ref.setRefToFullPath(outsideRef.getRefToFullPath());
            String name = RefHandlerFactory.createHandler(RefTypeEnum.valueOf(outsideRef.getRefType()), dbExcuter, context, tx)
                    .loadRefFullPath(ref, context.getUserId());
            if (name != null) {
                outsideRef.setRefName(name);
            }
        }
    }

    /**
     * Keeps the edited schema of a square widget, under the
     * reference's file key.
     */
    public void cacheSquareSchema(ReferenceMap referenceMap, ModelBook modelBook) throws ModelBookTemporaryStorageException,
            NotSelectMapException {
        cacheSchema(referenceMap, modelBook);
    }

    /**
     * Keeps the edited schema of a longer widget, under the
     * reference's file key.
     */
    public void cacheLongerSchema(ReferenceMap referenceMap, ModelBook modelBook) throws ModelBookTemporaryStorageException {
        cacheSchema(referenceMap, modelBook);
    }

    private void cacheSchema(ReferenceMap referenceMap, ModelBook modelBook) throws ModelBookTemporaryStorageException {
        DashboardModelBookCache cache = new DashboardModelBookCache(referenceMap.getFileKey());
        cache.setValue(XmlUtil.toByteArray(modelBook.toXml()));
        try {
            cache.save();
        } catch (IOException e) {
            throw new ModelBookTemporaryStorageException(e);
        }
    }
}
