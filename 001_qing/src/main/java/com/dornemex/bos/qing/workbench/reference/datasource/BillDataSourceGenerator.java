/*
 * Builds the data source for a bill-type publish from the model book's own metadata tables rather
 * than from a stored subject model. It then attaches the card and tags the source with the
 * publish's tag id, the bill source type and the workbench scene.
 */
package com.dornemex.bos.qing.workbench.reference.datasource;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.workbench.model.gpt.SceneType;
import com.dornemex.bos.qing.workbench.model.gpt.SourceType;
import com.dornemex.bos.qing.workbench.model.gpt.WorkbenchDataSource;

import java.sql.SQLException;

public class BillDataSourceGenerator extends AbstractPublishDataSourceGenerator {

    public BillDataSourceGenerator(QingContext qingContext, IDBExcuter dbExcuter, ITransactionManagement tx) {
        super(qingContext, dbExcuter, tx);
    }

    @Override
    public WorkbenchDataSource createPublishDataSource(String refUid, PublishPO publishPO, ModelBook modelBook) throws AbstractQingException, SQLException {
        // This is null when the model book is null or has no metadata tables, and that null is
        // passed straight back to the caller.
        WorkbenchDataSource ds = DataSourceBuilder.buildDataSourceFromModelBook(modelBook);
        if (ds == null) {
            return null;
        }

        // The card is built only after the tables exist, because matching used fields and
        // user-created fields looks the fields up in ds's tables.
        buildCard(refUid, publishPO, modelBook, ds);
        ds.setId(publishPO.getTagId());
        ds.setSourceType(SourceType.bill);
        ds.setSceneType(SceneType.workbench);
        return ds;
    }
}
