package com.dornemex.bos.qing.publish.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;

/**
 * Data access for the subject models kept with publishes.
 */
public class PublishSubjectModelDao {

    private IDBExcuter dbExcuter;

    public PublishSubjectModelDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }
}
