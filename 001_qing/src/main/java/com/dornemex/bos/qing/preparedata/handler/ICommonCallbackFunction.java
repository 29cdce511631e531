package com.dornemex.bos.qing.preparedata.handler;

import com.dornemex.bos.qing.common.exception.AbstractQingException;

/**
 * Told when a data preparation ends, and asked how it ended.
 */
public interface ICommonCallbackFunction {

    /**
     * The failure the preparation ended with; null for success or while it runs.
     */
    AbstractQingException getException();

    /**
     * The preparation ended, failed when the exception is not null.
     */
    void finishAll(AbstractQingException exception);
}
