package com.dornemex.bos.qing.publish.target.card.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import java.sql.SQLException;

/**
 * The card library as its users browse it: the groups of card publishes.
 */
public class CardRuntimeDomain {

    private IDBExcuter dbExcuter;

    public CardRuntimeDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * Removes the user's card groups that hold no publish.
     */
    public void cleanEmptyGroupByUserId(String userId) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute("DELETE FROM T_QING_PUBLISH_GROUP WHERE FUSERID = ? AND NOT EXISTS"
                + " (SELECT 1 FROM T_QING_PUBLISH P WHERE P.FPATH = T_QING_PUBLISH_GROUP.FID)", new Object[] { userId });
    }
}
