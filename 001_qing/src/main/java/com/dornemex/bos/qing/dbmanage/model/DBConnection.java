package com.dornemex.bos.qing.dbmanage.model;

/**
 * A database connection kept for data sources and SQL macros: its id and name.
 */
public class DBConnection {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
