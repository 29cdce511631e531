package com.dornemex.bos.qing.dashboard.reference.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;

/**
 * Access to external reports that dashboard references point at.
 */
public class ExtReportDao {

    private IDBExcuter dbExcuter;

    public ExtReportDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }
}
