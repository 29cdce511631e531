package com.dornemex.bos.qing.common.dao;

/**
 * A service that is handed the database executor and the transaction manager.
 */
public interface IDBAccessable {

    void setDbExcuter(IDBExcuter dbExcuter);

    void setTx(ITransactionManagement tx);
}
