package com.dornemex.bos.qing.macro.model.vo;

import com.dornemex.bos.qing.dbmanage.model.DBConnection;

/**
 * A macro whose content is a SQL query, run on the database connection of the hash code it
 * refers to.
 */
public class SQLMacro extends Macro {

    private String refDBHashCode;
    private DBConnection dbInfo;

    public String getRefDBHashCode() {
        return refDBHashCode;
    }

    public void setRefDBHashCode(String refDBHashCode) {
        this.refDBHashCode = refDBHashCode;
    }

    public DBConnection getDBInfo() {
        return dbInfo;
    }

    public void setDBInfo(DBConnection dbInfo) {
        this.dbInfo = dbInfo;
    }
}
