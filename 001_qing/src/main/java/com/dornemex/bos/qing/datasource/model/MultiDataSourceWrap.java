package com.dornemex.bos.qing.datasource.model;

import com.dornemex.bos.qing.datasource.spec.AbstractSingleDataSourceVisitor;
import com.dornemex.bos.qing.datasource.spec.IDataSourceVisitor;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * The data of a multi-file data source: one visitor per set of entity names (one entity, or
 * entities whose joined rows were cached in files).
 */
public class MultiDataSourceWrap {

    /**
     * Told when the joined rows of several entities have been cached in data files.
     */
    public interface CacheListener {
        void addCache(Set<String> cachedEntityNames, IDataSourceVisitor orgDataSourceVisitor, IQingFile... dataFiles);
    }

    private final Map<Set<String>, AbstractSingleDataSourceVisitor> visitors;

    public MultiDataSourceWrap(Map<Set<String>, AbstractSingleDataSourceVisitor> visitors) {
        this.visitors = visitors;
    }

    /**
     * The visitor of exactly these entities; null when there is none.
     */
    public AbstractSingleDataSourceVisitor get(Set<String> entityNames) {
        return visitors.get(entityNames);
    }

    public Collection<AbstractSingleDataSourceVisitor> getAll() {
        return visitors.values();
    }
}
