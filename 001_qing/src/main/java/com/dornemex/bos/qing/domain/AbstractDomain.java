package com.dornemex.bos.qing.domain;

import com.dornemex.bos.qing.common.i18n.II18nContext;
import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.spec.IDataSourceVisitor;

/**
 * Base of the domains that execute analysis models, in the language of the request.
 */
public abstract class AbstractDomain {

    /**
     * Makes the data sources a model is executed against (the host's data access).
     */
    public interface IDataSourceCreator {

        IDataSourceVisitor createDataSourceVisitor() throws AbstractDataSourceException;
    }

    private II18nContext i18nContext;

    public void setI18nContext(II18nContext i18nContext) {
        this.i18nContext = i18nContext;
    }
}
