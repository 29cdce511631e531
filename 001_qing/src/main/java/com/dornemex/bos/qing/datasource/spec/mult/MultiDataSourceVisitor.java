/*
 * Presents the single-source visitors that a MultiDataSourceWrap holds as one data source whose
 * meta lists each entity name once.
 */
package com.dornemex.bos.qing.datasource.spec.mult;

import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.meta.DSMeta;
import com.dornemex.bos.qing.datasource.meta.DSMetaEntity;
import com.dornemex.bos.qing.datasource.model.MultiDataSourceWrap;
import com.dornemex.bos.qing.datasource.spec.AbstractSingleDataSourceVisitor;
import com.dornemex.bos.qing.datasource.spec.IDataSourceVisitor;

import java.util.HashSet;
import java.util.Set;

/**
 * Read access to a data source of several entities, each in its own data.
 */
public class MultiDataSourceVisitor implements IDataSourceVisitor {

    private final MultiDataSourceWrap multiDataSourceWrap;

    public MultiDataSourceVisitor(MultiDataSourceWrap multiDataSourceWrap) {
        this.multiDataSourceWrap = multiDataSourceWrap;
    }

    /**
     * Lets callers reach one visitor through the wrap by its set of entity names.
     */
    public MultiDataSourceWrap getMultiDataSourceWrap() {
        return multiDataSourceWrap;
    }

    /**
     * The entities of all the data, each once.
     */
    public DSMeta getMeta() throws AbstractDataSourceException {
        DSMeta meta = new DSMeta();
        // Names already seen are skipped, so when entity sets overlap, the entity from the first
        // visitor met wins; that order is the wrap map's value order.
        Set<String> names = new HashSet<String>();
        for (AbstractSingleDataSourceVisitor visitor : multiDataSourceWrap.getAll()) {
            for (DSMetaEntity entity : visitor.getMeta().getEntities()) {
                if (names.add(entity.getName())) {
                    // The visitors' own entity objects are added as they are returned.
                    meta.getEntities().add(entity);
                }
            }
        }
        return meta;
    }
}
