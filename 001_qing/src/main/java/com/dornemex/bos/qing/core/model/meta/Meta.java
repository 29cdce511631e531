package com.dornemex.bos.qing.core.model.meta;

import java.util.List;

/**
 * The data description of a model: its tables.
 */
public class Meta {

    private List<MetaTable> tables;

    public List<MetaTable> getTables() {
        return tables;
    }

    public void setTables(List<MetaTable> tables) {
        this.tables = tables;
    }
}
