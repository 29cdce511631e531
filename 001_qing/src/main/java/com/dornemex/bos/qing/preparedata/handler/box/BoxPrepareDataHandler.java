/*
 * Prepares data for a Box model and reuses a cached BoxDataSource when the context allows it. The
 * constructor reads the QingContext, callback, progress model, share tag, box and owner ID from a
 * BoxPrepareDataContext. createDataSource either finishes at once from the session cache or hands
 * these values to a BoxDataExtractor, which does the locking and extraction.
 */
package com.dornemex.bos.qing.preparedata.handler.box;

import com.dornemex.bos.qing.common.cache.BoxDataSource;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.preparedata.cache.ProgressModel;
import com.dornemex.bos.qing.preparedata.exception.PrepareDataException;
import com.dornemex.bos.qing.preparedata.handler.AbstractPrepareDataHandler;
import com.dornemex.bos.qing.preparedata.handler.subject.IMultiFileCallbackFunction;
import com.dornemex.bos.qing.preparedata.preparedatacontext.BoxPrepareDataContext;
import com.dornemex.bos.qing.preparedata.preparedatacontext.IPrepareDataContext;

/**
 * 根据构造的Box模型取数
 */
public class BoxPrepareDataHandler extends AbstractPrepareDataHandler {

    private QingContext qingContext;

    private IMultiFileCallbackFunction callBackFunction;

    private ProgressModel progressModel;

    private String shareTag;

    private Box box;

    private String ownerId;

    /**
     * The context must be a BoxPrepareDataContext, since any other IPrepareDataContext fails the
     * cast with a ClassCastException.
     */
    public BoxPrepareDataHandler(IPrepareDataContext extractContext) {
        super(extractContext);
        BoxPrepareDataContext prepareDataContext = (BoxPrepareDataContext) getPrepareContext();
        qingContext = prepareDataContext.getQingContext();
        callBackFunction = prepareDataContext.getPrepareDataCallBackImpl();
        progressModel = prepareDataContext.getProgressModel();
        shareTag = prepareDataContext.getShareTag();
        box = prepareDataContext.getBox();
        ownerId = prepareDataContext.getOwnerId();
    }

    @Override
    public void createDataSource() throws PrepareDataException {
        boolean isFirstFromCache = getPrepareContext().isFirstFromCache();
        String tag = progressModel.getTag();
        // The cache is checked only when isFirstFromCache is set, using the key derived from the
        // progress model's tag. A hit finishes with no error and skips extraction. A miss, or a
        // disabled check, falls through.
        if (isFirstFromCache) {
            String cacheKey = BoxDataSource.getCacheKey(tag);
            BoxDataSource datasourceCache = QingSessionUtil.getCache(cacheKey, BoxDataSource.class);
            if (datasourceCache != null) {
                callBackFunction.finishAll(null);
                return;
            }
        }
        // The extractor receives the context's tag rather than the progress model's. The callback
        // is set before extract, which calls it on failure.
        BoxDataExtractor extractor = new BoxDataExtractor(qingContext, progressModel, getPrepareContext().getTag(), shareTag, box, ownerId);
        extractor.setCallBackFunction(callBackFunction);
        extractor.extract();
    }

}
