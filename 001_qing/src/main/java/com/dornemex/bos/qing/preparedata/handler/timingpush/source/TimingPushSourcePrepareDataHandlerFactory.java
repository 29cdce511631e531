package com.dornemex.bos.qing.preparedata.handler.timingpush.source;

import com.dornemex.bos.qing.preparedata.exception.ErrorCode;
import com.dornemex.bos.qing.preparedata.exception.PrepareDataException;
import com.dornemex.bos.qing.preparedata.handler.timingpush.TimingPushPrepareDataContext;
import com.dornemex.bos.qing.preparedata.handler.timingpush.source.impl.AbstractTimingPushSourcePrepareDataHandler;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;

/**
 * Gives the timed push's data handler of a published source's kind. This build has none for any
 * kind, so every call is refused.
 */
public class TimingPushSourcePrepareDataHandlerFactory {

    public static AbstractTimingPushSourcePrepareDataHandler createHandler(PublishSourceEnum publishSource,
            TimingPushPrepareDataContext context) throws PrepareDataException {
        throw new PrepareDataException("No timed-push data preparation for " + publishSource, ErrorCode.PREPAREDATA);
    }
}
