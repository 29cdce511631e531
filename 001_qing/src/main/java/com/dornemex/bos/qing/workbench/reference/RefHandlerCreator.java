/*
 * Gives callers a ready handler for a reference type: the type is mapped to a handler type, an
 * instance is built through RefHandlerFactory, and its refType is set before it is returned.
 */
package com.dornemex.bos.qing.workbench.reference;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.workbench.exception.UnsupportedRefHandlerTypeException;
import com.dornemex.bos.qing.workbench.model.RefHandlerType;
import com.dornemex.bos.qing.workbench.model.RefTypeEnum;
import com.dornemex.bos.qing.workbench.utils.RefTypeConverter;

public class RefHandlerCreator {
    public static IRefHandler getRefHandler(QingContext context, IDBExcuter dbExcuter, ITransactionManagement tx, RefTypeEnum refType) throws AbstractQingException {
        RefHandlerType handlerType = RefTypeConverter.intoRefHandlerType(refType);
        AbstractRefHandler handler = RefHandlerFactory.newRefHandler(context, dbExcuter, tx, handlerType);
        // An unregistered handler type comes back as null and is reported as
        // UnsupportedRefHandlerTypeException.
        if (handler == null) {
            throw new UnsupportedRefHandlerTypeException();
        }
        // This must follow construction, since buildReferenceMap reads refType.
        handler.setRefType(refType);
        return handler;
    }
}
