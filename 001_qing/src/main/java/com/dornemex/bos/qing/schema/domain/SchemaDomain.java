package com.dornemex.bos.qing.schema.domain;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.util.StringUtils;

import java.util.List;

/**
 * Schemas as the designer uses them.
 */
public class SchemaDomain {

    private IDBExcuter dbExcuter;

    private ITransactionManagement tx;

    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    /**
     * Names each outside reference kept by full path after the last part of its path, the name
     * of what it refers to.
     */
    public void setOutSideRefName(List<OutsideReference> outsideRefs) {
        for (OutsideReference outsideRef : outsideRefs) {
            String fullPath = outsideRef.getRefToFullPath();
            if (StringUtils.isNotBlank(fullPath)) {
                outsideRef.setRefName(fullPath.substring(fullPath.lastIndexOf('/') + 1));
            }
        }
    }
}
