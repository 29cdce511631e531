package com.dornemex.bos.qing.preparedata.handler.timingpush;

import com.dornemex.bos.qing.preparedata.preparedatacontext.AbstractPrepareDataContext;

/**
 * What the data preparation of a timed push (e-mail, robot) works with.
 */
public class TimingPushPrepareDataContext extends AbstractPrepareDataContext {
}
