package com.dornemex.bos.qing.imexport.model.resource;

import com.dornemex.bos.qing.data.model.designtime.AbstractSource;

/**
 * A database connection that a SQL macro of a package uses: its name and its database source.
 */
public class ExportDBConnInfo {

    private String name;

    private AbstractSource dbSource;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AbstractSource getDbSource() {
        return dbSource;
    }

    public void setDbSource(AbstractSource dbSource) {
        this.dbSource = dbSource;
    }
}
