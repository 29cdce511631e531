package com.dornemex.bos.qing.preparedata.handler.timingpush.source.impl;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.preparedata.handler.timingpush.AbstractTimingPushPrepareDataHandler;
import com.dornemex.bos.qing.preparedata.handler.timingpush.TimingPushPrepareDataContext;

/**
 * Prepares the data a timed push sends, for one kind of published source.
 */
public abstract class AbstractTimingPushSourcePrepareDataHandler {

    protected final TimingPushPrepareDataContext context;

    protected AbstractTimingPushSourcePrepareDataHandler(TimingPushPrepareDataContext context) {
        this.context = context;
    }

    /**
     * Prepares the data of the source model pTag under the tag, as the user in the data role.
     */
    public abstract void createTimingPushDataSource(String tag, String composeID, int dataRole, String pTag, String userId,
            AbstractTimingPushPrepareDataHandler pushHandler) throws AbstractQingException;
}
