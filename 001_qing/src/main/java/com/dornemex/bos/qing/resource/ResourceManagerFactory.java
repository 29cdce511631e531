package com.dornemex.bos.qing.resource;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;

/**
 * Creates the resource manager for a caller; the start gives it the database executor once.
 */
public class ResourceManagerFactory {

    private static IDBExcuter dbExcuter;

    private ResourceManagerFactory() {
    }

    public static void setDbExcuter(IDBExcuter dbExcuter) {
        ResourceManagerFactory.dbExcuter = dbExcuter;
    }

    public static AbstractResourceManager createResourceManager(QingContext qingContext) {
        return new QingResourceManager(qingContext, dbExcuter);
    }
}
