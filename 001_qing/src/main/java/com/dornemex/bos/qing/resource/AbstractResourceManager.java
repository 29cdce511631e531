package com.dornemex.bos.qing.resource;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.resource.exception.ResourceManagementException;

/**
 * Knows how many bytes of stored files each user may keep and how many a user keeps now, for
 * the caller's context.
 */
public abstract class AbstractResourceManager {

    private final QingContext qingContext;

    protected AbstractResourceManager(QingContext qingContext) {
        this.qingContext = qingContext;
    }

    public QingContext getQingContext() {
        return qingContext;
    }

    /**
     * The most bytes of stored files one user may keep.
     */
    public abstract long getUserFileSizeLimit();

    /**
     * The bytes of stored files the user keeps now.
     */
    public abstract long getUserFileSize(String userId) throws ResourceManagementException;
}
