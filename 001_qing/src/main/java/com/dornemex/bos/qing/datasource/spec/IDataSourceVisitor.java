package com.dornemex.bos.qing.datasource.spec;

import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.meta.DSMeta;

/**
 * Read access to a data source's data.
 */
public interface IDataSourceVisitor {

    DSMeta getMeta() throws AbstractDataSourceException;
}
