package com.dornemex.bos.qing.data.service;

import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;

/**
 * Gives the service that extracts an entity's data.
 */
public class EntityDataServiceFactory {

    public static EntityDataService newDataService(AbstractEntity entity) {
        return new EntityDataService(entity);
    }
}
