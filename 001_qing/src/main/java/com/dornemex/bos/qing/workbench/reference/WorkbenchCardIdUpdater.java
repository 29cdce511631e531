/*
 * Repoints workbench card references after a preset import republishes cards. update walks the
 * inherited oldAndNewPublishIdMap and, for each old-to-new pair, rewrites the T_QING_WB_REF rows
 * of card type that point at the old id.
 */
package com.dornemex.bos.qing.workbench.reference;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.preset.domain.PresetManageDomain;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.workbench.model.RefTypeEnum;

import java.sql.SQLException;
import java.util.Map;

/**
 * Keeps the workbenches' card references pointing at cards that a preset package import
 * published again under new ids.
 */
public class WorkbenchCardIdUpdater extends PresetManageDomain.CardIdCollectAndUpdater {

    private final IDBExcuter dbExcuter;

    public WorkbenchCardIdUpdater(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    @Override
    public void update() {
        for (Map.Entry<String, String> ids : oldAndNewPublishIdMap.entrySet()) {
            try {
                dbExcuter.execute("UPDATE T_QING_WB_REF SET FREFTOID = ? WHERE FREFTOID = ? AND FREFTYPE = ?",
                        new Object[] { ids.getValue(), ids.getKey(), RefTypeEnum.card.toPersistence() });
            } catch (SQLException e) {
                // A failing pair is only logged, so the remaining pairs are still updated and no
                // exception reaches the caller.
                LogUtil.error("card reference not updated: " + ids.getKey(), e);
            }
        }
    }
}
