/*
 * Keeps one version row per package directory and file name in T_QING_PRESET_VERSION, through the
 * given IDBExcuter using positional parameters. getVersions reads a directory's rows, and insert,
 * update and remove each change rows for a single directory and file pair.
 */
package com.dornemex.bos.qing.preset.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The versions of the preset packages imported (T_QING_PRESET_VERSION), by package directory and
 * file name.
 */
public class PresetManageDao {

    private IDBExcuter dbExcuter;

    public PresetManageDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * The imported version of each file of the directory.
     */
    public Map<String, Long> getVersions(String directory) throws AbstractQingIntegratedException, SQLException {
        // Returns an empty map when the directory has no rows. If the same file name appears
        // twice, the row read later replaces the earlier one in the map.
        return dbExcuter.query("SELECT FFILENAME, FVERSION FROM T_QING_PRESET_VERSION WHERE FDIRECTORY = ?", new Object[] { directory },
                new ResultHandler<Map<String, Long>>() {
                    public Map<String, Long> handle(ResultSet rs) throws SQLException {
                        Map<String, Long> versions = new HashMap<String, Long>();
                        while (rs.next()) {
                            // By JDBC rules, getLong gives 0 when FVERSION is SQL NULL.
                            versions.put(rs.getString("FFILENAME"), rs.getLong("FVERSION"));
                        }
                        return versions;
                    }
                });
    }

    public void insert(String directory, String fileName, long version) throws AbstractQingIntegratedException, SQLException {
        // Always adds a new row with a fresh UUID as FID. It does not look for an existing row
        // with the same directory and file first.
        dbExcuter.execute("INSERT INTO T_QING_PRESET_VERSION (FID, FDIRECTORY, FFILENAME, FVERSION) VALUES (?, ?, ?, ?)",
                new Object[] { dbExcuter.genUUID(), directory, fileName, version });
    }

    public void update(String directory, String fileName, long version) throws AbstractQingIntegratedException, SQLException {
        // Matches on directory and file name only, so it sets the version on every row of that
        // pair, and changes nothing when the pair has no row.
        dbExcuter.execute("UPDATE T_QING_PRESET_VERSION SET FVERSION = ? WHERE FDIRECTORY = ? AND FFILENAME = ?",
                new Object[] { version, directory, fileName });
    }

    public void remove(String directory, String fileName, long version) throws AbstractQingIntegratedException, SQLException {
        // The version must match too. For example, remove("d", "a.xml", 3) leaves a row that
        // stores version 4.
        dbExcuter.execute("DELETE FROM T_QING_PRESET_VERSION WHERE FDIRECTORY = ? AND FFILENAME = ? AND FVERSION = ?",
                new Object[] { directory, fileName, version });
    }
}
