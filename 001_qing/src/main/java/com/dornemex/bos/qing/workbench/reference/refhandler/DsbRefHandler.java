/*
 * Handles references whose only stored data is the reference record itself. It replaces that
 * record when the reference is saved, and it contributes no data source to the workbench.
 */
package com.dornemex.bos.qing.workbench.reference.refhandler;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.workbench.model.ReferenceMap;
import com.dornemex.bos.qing.workbench.model.gpt.WorkbenchDataSource;
import com.dornemex.bos.qing.workbench.reference.AbstractRefHandler;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class DsbRefHandler extends AbstractRefHandler {

    public DsbRefHandler(QingContext context, IDBExcuter dbExcuter, ITransactionManagement tx) {
        super(context, dbExcuter, tx);
    }

    @Override
    public void saveOrUpdateReference(String workbenchId, ReferenceMap refMap) throws AbstractQingException, SQLException {
        // The delete comes before the save, so a repeated save for the same workbench and
        // reference uid replaces the earlier record instead of adding a second one.
        getWorkbenchReferenceDao().deleteWorkbenchRef(workbenchId, refMap.getUid());
        getWorkbenchReferenceDao().saveRefInfo(workbenchId, refMap);
    }

    @Override
    public List<WorkbenchDataSource> getDataSource(String workbenchId, ReferenceMap referenceMap) {
        // This returns an empty list and does not fall back to the base handler, so these
        // references add no data source.
        return Collections.emptyList();
    }
}
