package com.dornemex.bos.qing.preparedata.handler;

import com.dornemex.bos.qing.preparedata.exception.ErrorCode;
import com.dornemex.bos.qing.preparedata.exception.PrepareDataException;
import com.dornemex.bos.qing.preparedata.handler.box.BoxPrepareDataHandler;
import com.dornemex.bos.qing.preparedata.handler.subject.SubjectPrepareDataHandler;
import com.dornemex.bos.qing.preparedata.preparedatacontext.IPrepareDataContext;
import com.dornemex.bos.qing.preparedata.task.FromType;

/**
 * Gives the handler that prepares the data of the kind a preparation started from.
 */
public class PrepareDataHandlerFactory {

    /**
     * Throws for a kind this build has no handler for.
     */
    public static AbstractPrepareDataHandler newPrepareHandlerInstance(FromType fromType, IPrepareDataContext context)
            throws PrepareDataException {
        if (fromType == FromType.box) {
            return new BoxPrepareDataHandler(context);
        }
        if (fromType == FromType.subject) {
            return new SubjectPrepareDataHandler(context);
        }
        throw new PrepareDataException("No data preparation for " + fromType, ErrorCode.PREPAREDATA);
    }
}
