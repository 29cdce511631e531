/*
 * Chains single-source visitors so callers see one body of rows in the list's order.
 */
package com.dornemex.bos.qing.datasource.spec;

import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.meta.DSMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * Several data files read as one: the first file's meta and the rows of all files in turn.
 */
public class ListSingleDataSourceVisitor extends AbstractSingleDataSourceVisitor {

    private final List<AbstractSingleDataSourceVisitor> visitors;

    public ListSingleDataSourceVisitor(List<AbstractSingleDataSourceVisitor> visitors) {
        this.visitors = visitors;
    }

    public DSMeta getMeta() throws AbstractDataSourceException {
        // An empty list gives an empty meta. The other visitors' metas are never read, so all of
        // them must share the first one's columns.
        return visitors.isEmpty() ? new DSMeta() : visitors.get(0).getMeta();
    }

    @Override
    public List<Object[]> getRows() throws AbstractDataSourceException {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (AbstractSingleDataSourceVisitor visitor : visitors) {
            // Every call asks each visitor again, in list order.
            rows.addAll(visitor.getRows());
        }
        return rows;
    }
}
