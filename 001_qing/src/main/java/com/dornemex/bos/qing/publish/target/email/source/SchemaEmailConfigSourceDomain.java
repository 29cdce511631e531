package com.dornemex.bos.qing.publish.target.email.source;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;

/**
 * The content of email pushes made from an analysis of a theme, a bill or a report.
 */
public class SchemaEmailConfigSourceDomain extends AbstractQingModelSchemaConfigSourceDomain {

    public SchemaEmailConfigSourceDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
        super(qingContext, tx, dbExcuter);
    }
}
