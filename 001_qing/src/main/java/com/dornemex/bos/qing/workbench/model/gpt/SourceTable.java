package com.dornemex.bos.qing.workbench.model.gpt;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of a data source: its name, display name and fields (none until set).
 */
public class SourceTable {

    private String name;

    private String alias;

    private List<Field> fields = new ArrayList<Field>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    /**
     * A table of the same name and display name, without fields.
     */
    public SourceTable cloneEmptyTable() {
        SourceTable table = new SourceTable();
        table.setName(name);
        table.setAlias(alias);
        return table;
    }
}
