package com.dornemex.bos.qing.common.dao;

/**
 * A transaction on the executor's connection. beginRequired joins the running transaction or
 * starts one; markRollback dooms it; end closes the level begun last, committing or rolling back
 * when the outermost level ends.
 */
public interface ITransactionManagement {

    void beginRequired();

    void markRollback();

    void end();
}
