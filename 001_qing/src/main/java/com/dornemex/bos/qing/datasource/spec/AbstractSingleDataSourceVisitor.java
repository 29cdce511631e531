package com.dornemex.bos.qing.datasource.spec;

import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;

import java.util.List;

/**
 * Read access to the data of one entity, or of entities already joined into one body of rows.
 */
public abstract class AbstractSingleDataSourceVisitor implements IDataSourceVisitor {

    /**
     * The rows, each in the order of the meta's properties.
     */
    public abstract List<Object[]> getRows() throws AbstractDataSourceException;
}
