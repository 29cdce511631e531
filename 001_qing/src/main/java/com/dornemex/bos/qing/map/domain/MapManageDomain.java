/*
 * Holds the context, transaction manager and database executor set through its setters, and
 * removes a user's map groups that hold no map by way of a fresh MapManageDao.
 */
package com.dornemex.bos.qing.map.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.map.dao.MapManageDao;

import java.sql.SQLException;

/**
 * Management of the map library's groups.
 */
public class MapManageDomain {

    private QingContext qingContext;

    private ITransactionManagement tx;

    private IDBExcuter dbExcuter;

    public void setQingContext(QingContext qingContext) {
        this.qingContext = qingContext;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * Removes the user's groups that hold no map.
     */
    public void cleanEmptyGroupByUserId(String userId) throws AbstractQingIntegratedException, SQLException {
        // A new DAO is built on each call and is given only the executor, so setDbExcuter must be
        // called first; this method begins no transaction of its own.
        MapManageDao dao = new MapManageDao();
        dao.setDbExcuter(dbExcuter);
        dao.deleteEmptyGroups(userId);
    }
}
