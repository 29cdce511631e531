package com.dornemex.bos.qing.schema.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;

/**
 * The schema DAO as the external-report parts of a published dashboard use it.
 */
public class ExtReportSchemaManageDao extends SchemaManageDao {

    public ExtReportSchemaManageDao(IDBExcuter dbExcuter) {
        super(dbExcuter);
    }
}
