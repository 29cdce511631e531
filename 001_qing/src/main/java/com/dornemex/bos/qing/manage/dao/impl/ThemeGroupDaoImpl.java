/*
 * Reads and inserts a user's theme groups in T_QING_THEME_GROUP on the executor passed in. Both
 * lookups share one helper that binds the user id, then the key, and maps the first matching row
 * or returns null. Saving runs the name lookup as a duplicate check, then takes a new id from the
 * executor and inserts the row with it.
 */
package com.dornemex.bos.qing.manage.dao.impl;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.manage.dao.IThemeGroupDao;
import com.dornemex.bos.qing.manage.exception.ThemeGroupDuplicateNameException;
import com.dornemex.bos.qing.manage.model.ThemeGroupPO;
import com.dornemex.bos.qing.manage.model.ThemeGroupVO;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * IThemeGroupDao on the program's database.
 */
public class ThemeGroupDaoImpl implements IThemeGroupDao {

    private final IDBExcuter dbExcuter;

    public ThemeGroupDaoImpl(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public ThemeGroupVO loadThemeGroupByGroupId(String userId, String groupId) throws SQLException {
        return load("SELECT FID, FNAME FROM T_QING_THEME_GROUP WHERE FUSERID = ? AND FID = ?", userId, groupId);
    }

    public ThemeGroupVO loadThemeGroupByGroupName(String userId, String groupName) throws SQLException {
        return load("SELECT FID, FNAME FROM T_QING_THEME_GROUP WHERE FUSERID = ? AND FNAME = ?", userId, groupName);
    }

    public String saveThemeGroup(ThemeGroupPO themeGroupPO) throws ThemeGroupDuplicateNameException, SQLException {
        // If the same user already has a group of this name, the save stops here, before an id is
        // generated. Another user's group of that name does not stop it.
        if (loadThemeGroupByGroupName(themeGroupPO.getUserID(), themeGroupPO.getThemeGroupName()) != null) {
            throw new ThemeGroupDuplicateNameException();
        }
        String id = dbExcuter.genStringId("T_QING_THEME_GROUP");
        dbExcuter.execute("INSERT INTO T_QING_THEME_GROUP (FID, FNAME, FUSERID) VALUES (?, ?, ?)",
                new Object[] { id, themeGroupPO.getThemeGroupName(), themeGroupPO.getUserID() });
        return id;
    }

    /**
     * Only FID and FNAME are read, so the VO's other fields stay unset.
     */
    private ThemeGroupVO load(String sql, String userId, String key) throws SQLException {
        return dbExcuter.query(sql, new Object[] { userId, key }, new ResultHandler<ThemeGroupVO>() {
            public ThemeGroupVO handle(ResultSet rs) throws SQLException {
                // When several rows match, only the first one read is mapped.
                if (!rs.next()) {
                    return null;
                }
                ThemeGroupVO vo = new ThemeGroupVO();
                vo.setThemeGroupID(rs.getString("FID"));
                vo.setThemeGroupName(rs.getString("FNAME"));
                return vo;
            }
        });
    }
}
