/*
 * Holds the state every image library service shares. The executor, transaction handle and context
 * arrive through the setters, and each subclass supplies the domain.
 */
package com.dornemex.bos.qing.imagelibrary;

import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.imagelibrary.domian.ImageLibraryDomain;

/**
 * Base of the image library services: the injected executor, transaction and context, and the
 * domain the service works through.
 */
public abstract class AbstractImageLibraryService implements IDBAccessable, IQingContextable {

    /**
     * Never assigned in this class; a subclass either fills it or returns a domain from
     * getImageLibraryDomain.
     */
    protected ImageLibraryDomain imageLibraryDomain;
    protected IDBExcuter dbExcuter;
    protected ITransactionManagement tx;
    protected QingContext context;

    /**
     * These setters only store what they are given. A subclass that reads a field before it is
     * injected sees null.
     */
    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setQingContext(QingContext qingContext) {
        this.context = qingContext;
    }

    protected abstract ImageLibraryDomain getImageLibraryDomain();
}
