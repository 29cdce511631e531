package com.dornemex.bos.qing.dashboard.reference.impl;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.dashboard.reference.AbstractRefHandler;
import com.dornemex.bos.qing.dashboard.reference.IRefHandler;

/**
 * Creates the dashboard reference handler of a reference type: pictures have their own; sources
 * this build has no handler for are carried as unsupported widget sources.
 */
public class RefHandlerFactory {

    private RefHandlerFactory() {
    }

    public static IRefHandler createHandler(RefTypeEnum refType, IDBExcuter dbExcuter, QingContext context,
            ITransactionManagement tx) {
        AbstractRefHandler handler;
        if (refType == RefTypeEnum.picture) {
            handler = new PictureHandler();
        } else {
            handler = new UnsupportedWidgetSourceHandler();
        }
        handler.setDbExcuter(dbExcuter);
        handler.setQingContext(context);
        handler.setTx(tx);
        return handler;
    }
}
