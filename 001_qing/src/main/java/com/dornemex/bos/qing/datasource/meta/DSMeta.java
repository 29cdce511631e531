package com.dornemex.bos.qing.datasource.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * What a data source holds: its entities.
 */
public class DSMeta {

    private final List<DSMetaEntity> entities = new ArrayList<DSMetaEntity>();

    /**
     * The live list.
     */
    public List<DSMetaEntity> getEntities() {
        return entities;
    }
}
