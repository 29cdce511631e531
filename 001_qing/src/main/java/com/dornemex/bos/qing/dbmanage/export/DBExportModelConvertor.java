package com.dornemex.bos.qing.dbmanage.export;

import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.imexport.model.resource.ExportDBConnInfo;

/**
 * Turns the database connections a package carries into connections of this server.
 */
public class DBExportModelConvertor {

    private DBExportModelConvertor() {
    }

    /**
     * A new connection, not yet stored, with the carried connection's name.
     */
    public static DBConnection convertExportModelToDBConn(ExportDBConnInfo dbConnInfo) {
        DBConnection dbConnection = new DBConnection();
        dbConnection.setName(dbConnInfo.getName());
        return dbConnection;
    }
}
