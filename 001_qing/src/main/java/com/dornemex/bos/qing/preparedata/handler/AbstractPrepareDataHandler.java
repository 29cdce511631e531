package com.dornemex.bos.qing.preparedata.handler;

import com.dornemex.bos.qing.preparedata.exception.PrepareDataException;
import com.dornemex.bos.qing.preparedata.preparedatacontext.IPrepareDataContext;

/**
 * Prepares the data of one kind of source (a subject, a box, ...) as its context describes.
 */
public abstract class AbstractPrepareDataHandler {

    private final IPrepareDataContext prepareContext;

    protected AbstractPrepareDataHandler(IPrepareDataContext prepareContext) {
        this.prepareContext = prepareContext;
    }

    public IPrepareDataContext getPrepareContext() {
        return prepareContext;
    }

    /**
     * Prepares the data and leaves it in the session; a failure is either thrown or recorded in
     * the context's callback.
     */
    public abstract void createDataSource() throws PrepareDataException;
}
