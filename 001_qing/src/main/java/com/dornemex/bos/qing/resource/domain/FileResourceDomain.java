package com.dornemex.bos.qing.resource.domain;

import com.dornemex.bos.qing.resource.AbstractResourceManager;
import com.dornemex.bos.qing.resource.exception.ResourceManagementException;

/**
 * Checks whether a user's stored files stay within the file-store quota.
 */
public class FileResourceDomain {

    private final AbstractResourceManager resourceManager;

    public FileResourceDomain(AbstractResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /**
     * Whether the current user can keep the given bytes more.
     */
    public boolean isEnoughFileSize(long fileSize) throws ResourceManagementException {
        return isEnoughFileSize(fileSize, resourceManager.getQingContext().getUserId());
    }

    /**
     * Whether the user can keep the given bytes more.
     */
    public boolean isEnoughFileSize(long fileSize, String userId) throws ResourceManagementException {
        return resourceManager.getUserFileSize(userId) + fileSize <= resourceManager.getUserFileSizeLimit();
    }
}
