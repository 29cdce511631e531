package com.dornemex.bos.qing.resource.domain;

import com.dornemex.bos.qing.resource.AbstractResourceManager;

/**
 * The resource information of a resource manager; its file part checks the file-store quota.
 */
public class ResourceInfoDomain {

    private final AbstractResourceManager resourceManager;
    private FileResourceDomain fileResourceDomain;

    public ResourceInfoDomain(AbstractResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public FileResourceDomain getFileResourceDomain() {
        if (fileResourceDomain == null) {
            fileResourceDomain = new FileResourceDomain(resourceManager);
        }
        return fileResourceDomain;
    }
}
