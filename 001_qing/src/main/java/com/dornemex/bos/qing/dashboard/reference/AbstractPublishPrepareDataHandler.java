package com.dornemex.bos.qing.dashboard.reference;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.imexport.model.PackageMeta;
import com.dornemex.bos.qing.publish.model.PublishPO;

/**
 * Base of the dashboard reference handlers: the executor and user they work with.
 */
public abstract class AbstractPublishPrepareDataHandler {

    protected IDBExcuter dbExcuter;

    protected QingContext context;

    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void setQingContext(QingContext context) {
        this.context = context;
    }

    /**
     * The id that identifies the reference's data within an imported package; null when the
     * reference carries no data of its own.
     */
    public String getQHFPublishUniqueRefId(PublishPO publishPO, PackageMeta packageMeta) {
        return null;
    }
}
