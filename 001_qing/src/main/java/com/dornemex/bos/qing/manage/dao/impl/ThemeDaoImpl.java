/*
 * Reads and writes theme rows in T_QING_Theme through the injected IDBExcuter. It also runs joined
 * lookups into theme groups, publish entries, dashboard references, file resources and schedule
 * execution logs. Values are mostly bound as statement parameters, and each query passes its
 * ResultSet to an anonymous ResultHandler that maps rows into ThemeVO, ThemePO or another view
 * object. Many lookups accept either the caller's user ID or the preset user ID from
 * IntegratedHelper, and many mappers mark a row as preset when its FUserID equals that preset ID.
 * saveOrUpdateTheme and moveTheme call checkThemeNameExist first, so a name clash aborts them
 * before anything is written. Many theme queries keep only rows with FIsDelete = '0', while
 * deleteTheme removes the row outright.
 */
package com.dornemex.bos.qing.manage.dao.impl;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.data.model.runtime.compare.sqlcondition.InSqlConditionBuilder;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.integrated.IIntegratedHelperStrategy;
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;
import com.dornemex.bos.qing.manage.dao.IThemeDao;
import com.dornemex.bos.qing.manage.exception.ThemeNameDuplicateException;
import com.dornemex.bos.qing.manage.model.DashboardVO;
import com.dornemex.bos.qing.manage.model.ThemeDetailVO;
import com.dornemex.bos.qing.manage.model.ThemePO;
import com.dornemex.bos.qing.manage.model.ThemeVO;
import com.dornemex.bos.qing.publish.model.PublishVO;
import com.dornemex.bos.qing.schedule.model.ScheduleExecuteVO;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Holds no state besides the executor and caches no rows, so every call reads the database afresh.
 */
public class ThemeDaoImpl implements IThemeDao {
    /**
     * Table name used where SQL is built by concatenation; several statements below spell
     * T_QING_THEME or T_QING_Theme literally, so changing this constant alone does not retarget
     * them.
     */
    public static final String T_QING_THEME = "T_QING_Theme";

    /**
     * Set once in the constructor; every method hands SQL execution, ID generation and result
     * iteration to it.
     */
    private IDBExcuter dbExcuter;

    public ThemeDaoImpl(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    @Override
    public void updateModifyDate(String themeID, String userID) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute(
                "UPDATE T_QING_Theme SET FModifyDate=? WHERE FID=? and FUserID=?",
                new Object[] { new Date(), themeID, userID });
    }

    @Override
    public String saveOrUpdateTheme(ThemePO themePO) throws ThemeNameDuplicateException,
            AbstractQingIntegratedException, SQLException {
        // The ID decides the path below: null means insert, anything else means an update of an
        // existing row.
        String themeID = themePO.getThemeID();
        String groupID = themePO.getGroupID();
        String userID = themePO.getUserID();
        String themeName = themePO.getThemeName();
        String themeType = themePO.getThemeType();
        // The duplicate check runs before an ID is generated, so a clash writes nothing. With a
        // null themeID any row with the same user, group, name and type counts as a clash; with an
        // ID, only a row with a different FID does.
        if (checkThemeNameExist(userID, groupID, themeName, themeID, themeType)) {
            throw new ThemeNameDuplicateException();
        }

        String sql = null;
        Object[] params = null;
        if (themeID == null) { // insert
            sql = "INSERT INTO " + T_QING_THEME + " (FID, FThemeGroupID, FUserID, FName, FDescription,FCreateDate,FModifyDate,FIsDelete,FType,FOrderID)"
                    + " VALUES(?,?,?,?,?,?,?,?,?,?)";

            params = new Object[10];
            // The new ID comes from the executor, keyed on the table name, and reaches the caller
            // only through the return value; themePO itself is not updated with it.
            themeID = dbExcuter.genStringId(T_QING_THEME);
            // Values must follow the column list above: ID, group, user, name, description, create
            // date, modify date, delete flag, type, order.
            int idx = 0;
            params[idx++] = themeID;
            params[idx++] = groupID;
            params[idx++] = userID;
            params[idx++] = themeName;
            params[idx++] = themePO.getDescription();
            // A missing timestamp falls back to the current time. The two dates come from separate
            // new Date() calls, so they may differ by a millisecond.
            params[idx++] = themePO.getCreateTime() != null ? themePO.getCreateTime() : new Date();
            params[idx++] = themePO.getUpdateTime() != null ? themePO.getUpdateTime() : new Date();
            // The char '0' marks the row as not deleted, which is the value the FIsDelete = '0'
            // filters in the reads match.
            params[idx++] = '0';
            params[idx++] = themePO.getThemeType();
            // New themes start at order 0; updateThemeForOrder changes it later. Listings sort on
            // FOrderID ascending, then newest creation first.
            params[idx++] = 0;
        } else {
            // Only name and description change; group, type, dates and order stay as stored. The
            // row must match ID, group and user, so a group change is done by moveTheme instead.
            sql = "UPDATE " + T_QING_THEME + " SET FName=?, FDescription=? "
                    + " WHERE FID=? and FThemeGroupID=? and FUserID=?";
            params = new Object[5];
            int idx = 0;
            params[idx++] = themeName;
            params[idx++] = themePO.getDescription();
            // Same value as themeID, which is non-null in this branch.
            params[idx++] = themePO.getThemeID();
            params[idx++] = groupID;
            params[idx++] = userID;
        }
        dbExcuter.execute(sql, params);
        // For an insert this is the newly generated ID; for an update it is the ID passed in.
        return themeID;
    }

    @Override
    public void deleteTheme(String userID, String themeID) throws AbstractQingIntegratedException, SQLException {
        // Removes the row physically rather than setting FIsDelete, and only when FUserID matches,
        // so another user's ID cannot delete a preset theme here.
        String sql = "delete from " + T_QING_THEME + " WHERE FID=? and FUserID=?";
        dbExcuter.execute(sql, new Object[] { themeID, userID });
    }
    
    @Override
    public boolean checkDirExist(String groupID) throws AbstractQingIntegratedException, SQLException {
        // Queries the theme group table directly; the name column is read only to count the rows.
        String sql = "select fname from t_qing_theme_group where fid = ?";
        Object[] params = new Object[] {groupID};
        return dbExcuter.query(sql, params, new ResultHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws SQLException {
                List<String> groupName = new ArrayList<String>(10);
                while (rs.next()) {
                    groupName.add(rs.getString("fname"));
                }
                // True when at least one group row has the ID; an unknown ID gives false.
                return !groupName.isEmpty();
            }
        });
    }

    @Override
    public List<ThemeVO> listThemes(String userID, String groupID) throws AbstractQingIntegratedException, SQLException {
        // Lists only the caller's own themes in one group, so preset themes are left out, unlike
        // listThemesUnionPreset. Sorting is by FOrderID ascending, then newest FCreateDate first.
        String sql = " SELECT FID, FThemeGroupID, FName, FDescription, FType, FUserID, FOrderID, FEncryptedStatus" + " FROM " + T_QING_THEME
                + "  WHERE FUserID=? AND FThemeGroupID = ? AND FIsDelete = '0' "
                + " ORDER BY FOrderID ASC, FCreateDate DESC";
        Object[] params = { userID, groupID };
        return dbExcuter.query(sql, params, new ResultHandler<List<ThemeVO>>() {
            @Override
            public List<ThemeVO> handle(ResultSet rs) throws SQLException {
                List<ThemeVO> voList = new ArrayList<ThemeVO>(10);
                while (rs.next()) {
                    ThemeVO vo = new ThemeVO();
                    vo.setThemeID(rs.getString("FID"));
                    vo.setThemeGroupID(rs.getString("FThemeGroupID"));
                    vo.setThemeName(rs.getString("FName"));
                    vo.setDescription(rs.getString("FDescription"));
                    vo.setThemeType(rs.getString("FType"));
                    // FUserID always equals userID in this query, so the preset flag is true only
                    // when userID is itself the preset ID.
                    vo.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FUserID")));
                    // JDBC getBoolean returns false for SQL NULL, so a theme whose status was
                    // never set reads as not encrypted.
                    vo.setEncrypted(rs.getBoolean("FEncryptedStatus") ? true : false);
                    voList.add(vo);
                }
                return voList;
            }
        });
    }

    @Override
    public ThemeVO loadThemeIncludePreset(String userID, String themeID) throws AbstractQingIntegratedException, SQLException {
        // Loads one theme owned either by userID or by the preset user, so shared preset themes
        // are found too. The dates are read with getString, so their text format depends on the
        // JDBC driver.
        String sql = "SELECT FID, FThemeGroupID, FName, FDescription, FType, FUserID, FEncryptedStatus,FCREATEDATE,FMODIFYDATE" + " FROM " + T_QING_THEME
                + "  WHERE (FUserID=? or FUserID=?) AND FID =? AND FIsDelete = '0'";
        // The preset ID is fetched at call time and bound as the second owner value.
        return dbExcuter.query(sql, new Object[] { userID, IntegratedHelper.getPresetUserId(), themeID }, new ResultHandler<ThemeVO>() {
            @Override
            public ThemeVO handle(ResultSet rs) throws SQLException {
                // Only the first row is mapped; null means no live theme with this ID is visible
                // to the user.
                if (rs.next()) {
                    ThemeVO vo = new ThemeVO();
                    vo.setThemeID(rs.getString("FID"));
                    vo.setThemeGroupID(rs.getString("FThemeGroupID"));
                    vo.setThemeName(rs.getString("FName"));
                    vo.setDescription(rs.getString("FDescription"));
                    vo.setThemeType(rs.getString("FType"));
                    vo.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FUserID")));
                    vo.setEncrypted(rs.getBoolean("FEncryptedStatus") ? true : false);
                    vo.setCreateDate(rs.getString("FCREATEDATE"));
                    vo.setModifyDate(rs.getString("FMODIFYDATE"));
                    return vo;
                }
                return null;
            }
        });
    }

    @Override
    public ThemeVO loadThemeByName(String userID, String themeGroupID, String themeName, String themeType)
            throws AbstractQingIntegratedException, SQLException {
        // Exact match on user, group, name and type. Unlike the list queries it selects no FType,
        // so the VO's theme type stays unset.
        String sql = "SELECT FID, FThemeGroupID, FName, FDescription, FUserID, FEncryptedStatus" + " FROM " + T_QING_THEME
                + " WHERE FUserID = ? AND FThemeGroupID = ? AND FName =? AND FType = ? AND FIsDelete = '0'";
        return dbExcuter.query(sql, new Object[] { userID, themeGroupID, themeName, themeType }, new ResultHandler<ThemeVO>() {
            @Override
            public ThemeVO handle(ResultSet rs) throws SQLException {
                // Returns the first match, or null when there is none.
                if (rs.next()) {
                    ThemeVO vo = new ThemeVO();
                    vo.setThemeID(rs.getString("FID"));
                    vo.setThemeGroupID(rs.getString("FThemeGroupID"));
                    vo.setThemeName(rs.getString("FName"));
                    vo.setDescription(rs.getString("FDescription"));
                    vo.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FUserID")));
                    vo.setEncrypted(rs.getBoolean("FEncryptedStatus") ? true : false);
                    return vo;
                }
                return null;
            }
        });
    }

    @Override
	public ThemeVO loadThemeByNameAndGroupNameAndType(String userID, String themeGroupName, String themeName, String themeType)
            throws AbstractQingIntegratedException, SQLException {
        // The LEFT JOIN acts like an inner join because the WHERE clause tests g.FNAME, so a theme
        // whose group row is missing is never returned. The group is matched by name, not by ID.
        String sql = "SELECT t.FID, t.FThemeGroupID, t.FName, t.FDescription, t.FUserID, FEncryptedStatus" + " FROM " + T_QING_THEME + " t "
                + "LEFT JOIN T_QING_THEME_GROUP g on t.FTHEMEGROUPID = g.FID "
                + " WHERE t.FUSERID= ? AND t.FNAME = ? AND t.FTYPE = ? AND t.FISDELETE = '0' AND g.FNAME = ?";
        return dbExcuter.query(sql, new Object[] { userID, themeName, themeType, themeGroupName }, new ResultHandler<ThemeVO>() {
            @Override
            public ThemeVO handle(ResultSet rs) throws SQLException {
                // First matching row only; null when the user has no such theme.
                if (rs.next()) {
                    ThemeVO vo = new ThemeVO();
                    vo.setThemeID(rs.getString("FID"));
                    vo.setThemeGroupID(rs.getString("FThemeGroupID"));
                    vo.setThemeName(rs.getString("FName"));
                    vo.setDescription(rs.getString("FDescription"));
                    vo.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FUserID")));
                    vo.setEncrypted(rs.getBoolean("FEncryptedStatus") ? true : false);
                    return vo;
                }
                return null;
            }
        });
    }

    @Override
    public ThemePO getThemeByID(String themeId) throws AbstractQingIntegratedException, SQLException {
        // Looks the theme up by ID alone, with no owner filter, and adds the group name through
        // the join. A missing group row gives a null group name rather than dropping the theme.
        String sql = "SELECT T.FID, TG.FNAME AS FThemeGroupName, T.FThemeGroupID, "
                + "T.FUserID, T.FName, T.FDescription, "
                + "T.FCreateDate, T.FModifyDate, T.FType, T.FEncryptedStatus "
                + "FROM T_QING_THEME T "
                + "LEFT JOIN T_QING_THEME_GROUP TG ON T.FTHEMEGROUPID = TG.FID "
                + "WHERE T.FID=? AND T.FISDELETE='0'";
        return dbExcuter.query(sql, new Object[] { themeId }, new ResultHandler<ThemePO>() {
            @Override
            public ThemePO handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    ThemePO po = new ThemePO();
                    po.setThemeID(rs.getString("FID"));
                    po.setGroupID(rs.getString("FThemeGroupID"));
                    po.setThemeName(rs.getString("FName"));
                    po.setThemeGroupName(rs.getString("FThemeGroupName"));
                    po.setDescription(rs.getString("FDescription"));
                    // Dates are kept as Timestamp values here, unlike loadThemeIncludePreset,
                    // which reads them as strings.
                    po.setCreateTime(rs.getTimestamp("FCreateDate"));
                    po.setUpdateTime(rs.getTimestamp("FModifyDate"));
                    po.setUserID(rs.getString("FUserID"));
                    po.setThemeType(rs.getString("FType"));
                    po.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FUserID")));
                    po.setEncrypted(rs.getBoolean("FEncryptedStatus") ? true : false);
                    return po;
                }
                return null;
            }
        });
    }

    /**
     * 根据多个id来获取其对应的主题详细信息列表
     * @param themeIds 主题ids
     */
    @Override
    public List<ThemePO> getThemeList(Set<String> themeIds) throws AbstractQingIntegratedException, SQLException {
        // Returns early on an empty set because "IN ()" is not valid SQL; the result is a new
        // mutable ArrayList.
        if (themeIds.isEmpty()) {
            return new ArrayList<ThemePO>();
        }

        // Builds one placeholder per ID, so three IDs give "?,?,?". The set's array form supplies
        // the values in the same iteration order.
        StringBuilder sqlInIdBuilder = new StringBuilder();
        sqlInIdBuilder.append("?");
        for (int i = 1; i < themeIds.size(); i++) {
            sqlInIdBuilder.append(",?");
        }
        String sqlInId = sqlInIdBuilder.toString();

        String sql = "SELECT FID, FThemeGroupID, FUserID, FName, FDescription, FCreateDate, FModifyDate, FType, FEncryptedStatus FROM T_QING_THEME WHERE FID IN ("
                + sqlInId + ") and FISDELETE='0'";
        // No owner filter is applied: any live theme whose ID is in the set is returned. The query
        // has no ORDER BY, so the result order is not guaranteed.
        return dbExcuter.query(sql, themeIds.toArray(), new ResultHandler<List<ThemePO>>() {
            @Override
            public List<ThemePO> handle(ResultSet rs) throws SQLException {
                List<ThemePO> themePOs = new ArrayList<ThemePO>(10);
                while (rs.next()) {
                    ThemePO po = new ThemePO();
                    po.setThemeID(rs.getString("FID"));
                    po.setGroupID(rs.getString("FThemeGroupID"));
                    po.setThemeName(rs.getString("FName"));
                    po.setDescription(rs.getString("FDescription"));
                    po.setCreateTime(rs.getTimestamp("FCreateDate"));
                    po.setUpdateTime(rs.getTimestamp("FModifyDate"));
                    po.setUserID(rs.getString("FUserID"));
                    po.setThemeType(rs.getString("FType"));
                    po.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FUserID")));
                    po.setEncrypted(rs.getBoolean("FEncryptedStatus") ? true : false);
                    themePOs.add(po);
                }
                return themePOs;
            }
        });
    }

    /**
     * 获取主题创建时间与抽取时间
     */
    @Override
    public String[] getSubDateIncludePreset(String userId, String themeID) throws AbstractQingIntegratedException, SQLException {
        // Pairs the theme's creation date with the FCREATEDATE of its T_QING_THEME_DATA row,
        // aliased EXTRACTTIME. The LEFT JOIN keeps the theme when no data row exists, leaving that
        // value null, and FIsDelete is not checked.
        String sql = "SELECT T.FCREATEDATE,D.FCREATEDATE AS EXTRACTTIME FROM T_QING_THEME T LEFT JOIN T_QING_THEME_DATA D "
                + "ON D.FTHEMEID= T.FID WHERE (T.FUSERID = ? OR T.FUSERID = ?) AND T.FID = ? ";
        Object[] params = { userId, IntegratedHelper.getPresetUserId(), themeID };
        return dbExcuter.query(sql, params, new ResultHandler<String[]>() {
            @Override
            public String[] handle(ResultSet rs) throws SQLException {
                // Index 0 holds the creation date and index 1 the extraction date, both as
                // driver-formatted strings. Only the first joined row is used, and null is
                // returned when the theme is not visible to the user.
                String[] dateArr = new String[2];
                if (rs.next()) {
                    dateArr[0] = rs.getString("FCREATEDATE");
                    dateArr[1] = rs.getString("EXTRACTTIME");
                    return dateArr;
                }
                return null;
            }
        });
    }

    @Override
    public ThemeDetailVO getSubjectRefInDsb(String userId, String themeID) throws AbstractQingIntegratedException, SQLException {
        // Finds themes of the user or the preset user that T_QING_DSB_REF links to the given theme
        // through FREFTOID. GROUP BY on theme and group name collapses repeated references into
        // one entry, and the inner joins drop references whose theme or group row is gone.
        String sql = "SELECT THEME.FNAME,TGROUP.FNAME AS GROUPNAME FROM T_QING_DSB_REF DSBREF INNER JOIN T_QING_THEME THEME ON DSBREF.FDSBID = THEME.FID  INNER JOIN T_QING_THEME_GROUP TGROUP ON TGROUP.FID= THEME.FTHEMEGROUPID WHERE (THEME.FUSERID = ? OR THEME.FUSERID = ?) AND DSBREF.FREFTOID = ? GROUP BY THEME.FNAME,TGROUP.FNAME";
        Object[] params = { userId, IntegratedHelper.getPresetUserId(), themeID };
        return dbExcuter.query(sql, params, new ResultHandler<ThemeDetailVO>() {
            @Override
            public ThemeDetailVO handle(ResultSet rs) throws SQLException {
                // Always returns a non-null VO; the list is empty when nothing refers to the
                // theme.
                ThemeDetailVO themeDetailVO = new ThemeDetailVO();
                List<String> list = new ArrayList<String>(10);
                while (rs.next()) {
                    // Each entry reads "group/theme"; for example, group "Finance" and theme "Q1"
                    // give "Finance/Q1".
                    String str = rs.getString("GROUPNAME") + "/" + rs.getString("FNAME");
                    list.add(str);
                }
                themeDetailVO.setSubjectRefInDsb(list);
                return themeDetailVO;
            }
        });
    }

    @Override
    public List<PublishVO> getPublishInfos(String userId, String themeID) throws AbstractQingIntegratedException, SQLException {
        // Returns publish entries created by the user or the preset user and tagged with this
        // theme, excluding FTYPE '6'. The LEFT JOIN combined with RE.FPUBLISHID IS NULL keeps only
        // entries that have no push record.
        String sql = "SELECT PUB.FID,PUB.FNAME,PUB.FTYPE,PUB.FPATH  FROM T_QING_PUBLISH PUB LEFT JOIN T_QING_PUSH_RECORD RE ON PUB.FID = RE.FPUBLISHID  WHERE (FCREATORID = ? OR FCREATORID = ?) AND FTAGID = ? AND FTYPE <>'6' AND RE.FPUBLISHID IS NULL ";
        Object[] params = { userId, IntegratedHelper.getPresetUserId(), themeID };
        return dbExcuter.query(sql, params, new ResultHandler<List<PublishVO>>() {
            @Override
            public List<PublishVO> handle(ResultSet rs) throws SQLException {
                List<PublishVO> list = new ArrayList<PublishVO>(10);
                while (rs.next()) {
                    PublishVO publishVO = new PublishVO();
                    publishVO.setId(rs.getString("FID"));
                    publishVO.setName(rs.getString("FNAME"));
                    // getInt converts FTYPE into the numeric publish target type, even though the
                    // filter above compares the column with the string '6'.
                    publishVO.setPublishTargetType(rs.getInt("FTYPE"));
                    publishVO.setPath(rs.getString("FPATH"));
                    list.add(publishVO);
                }
                return list;
            }
        });
    }

    @Override
    public void moveTheme(String userID, String groupID, String themeID) throws AbstractQingIntegratedException,
            ThemeNameDuplicateException, SQLException {
        // The theme is looked up with preset visibility, but the update below requires FUserID to
        // equal userID. A preset theme therefore matches no row unless userID is the preset ID.
        ThemeVO themeVO = loadThemeIncludePreset(userID, themeID);
        if (themeVO == null) {
            // An unknown or deleted theme ends the call silently instead of throwing.
            return;
        }
        // Checks the name against the target group using the theme's own ID. Another theme with
        // the same name and type already there aborts the move; a move within the same group finds
        // only itself and passes.
        if (checkThemeNameExist(userID, groupID, themeVO.getThemeName(), themeID, themeVO.getThemeType())) {
            throw new ThemeNameDuplicateException();
        }
        String sql = "UPDATE " + T_QING_THEME + " SET FThemeGroupID = ? WHERE FID=? AND FUserID=?";
        Object[] params = new Object[3];
        params[0] = groupID;
        params[1] = themeID;
        params[2] = userID;
        dbExcuter.execute(sql, params);
    }

    @Override
    public List<ThemeVO> listThemesUnionPreset(String userID, String groupID) throws AbstractQingIntegratedException,
            SQLException {
        // Delegates with a null type, which selects the query without a type filter.
        return listThemesUnionPreset(userID, groupID, null);
    }

    @Override
    public List<ThemeVO> listThemesUnionPreset(String userID, String groupID, String themeType)
            throws AbstractQingIntegratedException, SQLException {
        // Default query, used when themeType is null: the user's and the preset user's live themes
        // in the group, ordered as in listThemes.
        String sql = " SELECT FID, FThemeGroupID, FName, FDescription, FType, FUserID, FEncryptedStatus" + " FROM " + T_QING_THEME
                + "  WHERE (FUserID=? or FUserID=?) AND FThemeGroupID = ? AND FIsDelete = '0' "
                + " ORDER BY FOrderID ASC, FCreateDate DESC";
        Object[] params = { userID, IntegratedHelper.getPresetUserId(), groupID };
        // A non-null type switches to a variant with an extra FType condition and a fourth
        // parameter; an empty string still counts as a type and is filtered on.
        if (themeType != null) {
            sql = "SELECT FID, FThemeGroupID, FName, FDescription, FType, FUserID, FEncryptedStatus" + " FROM " + T_QING_THEME
                    + "  WHERE (FUserID=? or FUserID=?) AND FThemeGroupID = ? AND FIsDelete = '0' AND FType = ?"
                    + " ORDER BY FOrderID ASC, FCreateDate DESC";
            params = new Object[] { userID, IntegratedHelper.getPresetUserId(), groupID, themeType };
        }
        return dbExcuter.query(sql, params, new ResultHandler<List<ThemeVO>>() {
            @Override
            public List<ThemeVO> handle(ResultSet rs) throws SQLException {
                List<ThemeVO> voList = new ArrayList<ThemeVO>(10);
                while (rs.next()) {
                    ThemeVO vo = new ThemeVO();
                    vo.setThemeID(rs.getString("FID"));
                    vo.setThemeGroupID(rs.getString("FThemeGroupID"));
                    vo.setThemeName(rs.getString("FName"));
                    vo.setDescription(rs.getString("FDescription"));
                    vo.setThemeType(rs.getString("FType"));
                    vo.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FUserID")));
                    vo.setEncrypted(rs.getBoolean("FEncryptedStatus") ? true : false);
                    voList.add(vo);
                }
                return voList;
            }
        });
    }

    @Override
    public boolean checkThemeNameExist(String userID, String groupID, final String themeName, final String themeId, String themeType)
            throws AbstractQingIntegratedException, SQLException {
        // Looks for a live theme with the same owner, group, name and type, so other users' themes
        // and other types never clash.
        String sql = "SELECT FName, FID FROM " + T_QING_THEME
                + " WHERE FUserID = ? AND FThemeGroupID = ? AND FName = ? AND FIsDelete = '0' AND FType = ?";
        return dbExcuter.query(sql, new Object[] { userID, groupID, themeName, themeType }, new ResultHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws SQLException {
                // Only the first returned row is compared. For a new theme (themeId null), any
                // match gives true. When editing theme A, a first match of A itself gives false,
                // and a first match of B gives true.
                if (rs.next()) {
                    // 新建主题要判新名称是否重复
                    if (themeId == null) {
                        return Boolean.TRUE;
                    }
                    // 编辑主题是ID不一样才要判断名称是否重复
                    else if (!rs.getString("FID").equals(themeId)) {
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            }
        });
    }

    @Override
    public List<ThemeVO> listAllThemes(String userID, List<String> groupIDList) throws AbstractQingIntegratedException,
            SQLException {
        // Placeholder text for the group IDs. A null or empty list yields the literal null, making
        // the clause IN (null), which matches no row.
        String sqlInGroupID = getListParamStrInSQL(groupIDList);
        ArrayList<Object> queryValue = new ArrayList<Object>();
        queryValue.add(userID);
        // Values are bound in placeholder order: userID first, then each group ID.
        queryValue.addAll(groupIDList);

        String sql = " SELECT FID, FThemeGroupID, FName, FDescription, FType, FUserID, FEncryptedStatus FROM " + T_QING_THEME
                + "  WHERE FUserID=? AND FThemeGroupID IN (" + sqlInGroupID + ")  AND FIsDelete = '0' "
                + " ORDER BY FOrderID ASC, FCreateDate DESC";
        return dbExcuter.query(sql, queryValue.toArray(), new ResultHandler<List<ThemeVO>>() {
            @Override
            public List<ThemeVO> handle(ResultSet rs) throws SQLException {
                List<ThemeVO> voList = new ArrayList<ThemeVO>(10);
                while (rs.next()) {
                    ThemeVO vo = new ThemeVO();
                    vo.setThemeID(rs.getString("FID"));
                    vo.setThemeGroupID(rs.getString("FThemeGroupID"));
                    vo.setThemeName(rs.getString("FName"));
                    vo.setDescription(rs.getString("FDescription"));
                    vo.setThemeType(rs.getString("FType"));
                    vo.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FUserID")));
                    vo.setEncrypted(rs.getBoolean("FEncryptedStatus") ? true : false);
                    voList.add(vo);
                }
                return voList;
            }
        });
    }

    @Override
    public List<ThemeVO> listAllThemesUnionPreset(String userID, List<String> groupIDList) throws AbstractQingIntegratedException,
            SQLException {
        String sqlInGroupID = getListParamStrInSQL(groupIDList);
        ArrayList<Object> queryValue = new ArrayList<Object>();
        queryValue.add(userID);
        // The preset ID comes second so that it lines up with the second placeholder in (FUserID=?
        // or FUserID=?); the group IDs follow it.
        queryValue.add(IntegratedHelper.getPresetUserId());
        queryValue.addAll(groupIDList);

        String sql = " SELECT FID, FThemeGroupID, FName, FDescription, FType, FUserID, FEncryptedStatus FROM " + T_QING_THEME
                + "  WHERE (FUserID=? or FUserID=?) AND FThemeGroupID IN (" + sqlInGroupID + ") AND FIsDelete = '0' "
                + " ORDER BY FOrderID ASC, FCreateDate DESC";
        return dbExcuter.query(sql, queryValue.toArray(), new ResultHandler<List<ThemeVO>>() {
            @Override
            public List<ThemeVO> handle(ResultSet rs) throws SQLException {
                List<ThemeVO> voList = new ArrayList<ThemeVO>(10);
                while (rs.next()) {
                    ThemeVO vo = new ThemeVO();
                    vo.setThemeID(rs.getString("FID"));
                    vo.setThemeGroupID(rs.getString("FThemeGroupID"));
                    vo.setThemeName(rs.getString("FName"));
                    vo.setDescription(rs.getString("FDescription"));
                    vo.setThemeType(rs.getString("FType"));
                    vo.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FUserID")));
                    vo.setEncrypted(rs.getBoolean("FEncryptedStatus") ? true : false);
                    voList.add(vo);
                }
                return voList;
            }
        });
    }

    /**
     * 修改排序字段
     */
    @Override
    public void updateThemeForOrder(ThemePO themePO) throws AbstractQingIntegratedException, SQLException {
        // Only FOrderID changes, and a row matches only when the theme belongs to the PO's user.
        List<Object> params = new ArrayList<Object>(3);
        String sql = "UPDATE " + T_QING_THEME + " SET FOrderID = ?  WHERE FID= ? AND FUserID=?";
        params.add(themePO.getOrderID());
        params.add(themePO.getThemeID());
        params.add(themePO.getUserID());
        dbExcuter.execute(sql, params.toArray());
    }

    /**
     * 获取sql中in后面的查询值
     */
    private String getListParamStrInSQL(List<String> paramList) {
        // Default for a null or empty list. Written as IN (null), it matches nothing in SQL, and
        // the caller then binds no group values.
        String sqlInParam = "null";
        if (paramList == null || paramList.isEmpty()) {
            return sqlInParam;
        }
        StringBuilder sqlInParamBuilder = new StringBuilder();
        // One "?" per element; for example, a list of 4 gives "?,?,?,?".
        sqlInParamBuilder.append("?");
        for (int i = 1; i < paramList.size(); i++) {
            sqlInParamBuilder.append(",?");
        }
        sqlInParam = sqlInParamBuilder.toString();
        return sqlInParam;
    }

    @Override
    public int queryCount(String userId, String themeId) throws AbstractQingIntegratedException, SQLException {
        // Counts live rows with this ID owned by the user or the preset user; a missing ID gives
        // 0.
        String sql = "SELECT COUNT(1) AS COUNT FROM T_QING_THEME T WHERE (T.FUSERID = ? OR T.FUSERID = ?) AND T.FID = ? AND T.FISDELETE = '0'";
        return dbExcuter.query(sql, new Object[] { userId, IntegratedHelper.getPresetUserId(), themeId }, new ResultHandler<Integer>() {
            @Override
            public Integer handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getInt("COUNT");
                }
                // Fallback for an empty result set; a COUNT query normally returns exactly one
                // row.
                return 0;
            }
        });
    }

    @Override
    public List<ThemeVO> listThemesLikeName(String userID, String groupID, String themeName, String themeType) throws AbstractQingIntegratedException,
            SQLException {
        // Prefix search for the user's own themes of one type in one group. Unlike the other
        // listings it selects no FEncryptedStatus, so the encrypted flag of these VOs is left
        // unset.
        String sql = " SELECT FID, FThemeGroupID, FName, FDescription, FType, FUserID, FOrderID" + " FROM " + T_QING_THEME
                + "  WHERE FUserID=? AND FThemeGroupID = ? AND FIsDelete = '0' AND FType=? AND FName LIKE ?" + " ORDER BY FOrderID ASC, FCreateDate DESC";
        // The name becomes a prefix pattern; for example, "Sal" binds "Sal%" and matches "Sales"
        // and "Salary" but not "Resale".
        Object[] params = { userID, groupID, themeType, themeName + "%" };
        return dbExcuter.query(sql, params, new ResultHandler<List<ThemeVO>>() {
            @Override
            public List<ThemeVO> handle(ResultSet rs) throws SQLException {
                List<ThemeVO> voList = new ArrayList<ThemeVO>(10);
                while (rs.next()) {
                    ThemeVO vo = new ThemeVO();
                    vo.setThemeID(rs.getString("FID"));
                    vo.setThemeGroupID(rs.getString("FThemeGroupID"));
                    vo.setThemeName(rs.getString("FName"));
                    vo.setDescription(rs.getString("FDescription"));
                    vo.setThemeType(rs.getString("FType"));
                    vo.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FUserID")));
                    voList.add(vo);
                }
                return voList;
            }
        });
    }

    @Override
    public void updateThemeEncryptedStatus(String themeID, int encryptedStatus) throws AbstractQingIntegratedException, SQLException {
        List<Object> params = new ArrayList<Object>();
        // Keyed on FID only, with no owner or FIsDelete condition, so it applies to any theme row
        // with this ID.
        String sql = "UPDATE T_QING_THEME SET FEncryptedStatus = ? WHERE FID= ?";
        params.add(encryptedStatus);
        params.add(themeID);
        dbExcuter.execute(sql, params.toArray());
    }

    @Override
    public List<FileResourceVO> findResourceFileListByUserId(String userId) throws AbstractQingIntegratedException, SQLException {
        // The subquery picks the user's file resources whose source type is THEME, THEMESCHEDULE
        // or THEMESOURCECONVERT. The LEFT JOINs then attach theme and group names, which are null
        // when the theme row is gone.
        String sql = "SELECT FR.FFROMID, FR.FUSERID, FR.FDISPLAYNAME, FR.FFROMTYPE, FR.FCREATEDATE, FR.FFILESIZE, T.FID AS THEMEID, T.FNAME AS THEMENAME, TG.FNAME AS THEMEGROUPNAME "
                + " FROM (SELECT FR.FFROMID, FR.FUSERID, FR.FDISPLAYNAME, FR.FFROMTYPE, FR.FCREATEDATE, FR.FFILESIZE FROM T_QING_FILE_RESOURCE FR WHERE FR.FUSERID = ? AND (FR.FFROMTYPE='THEME' OR FR.FFROMTYPE='THEMESCHEDULE' OR FR.FFROMTYPE='THEMESOURCECONVERT')) FR "
                + " LEFT JOIN T_QING_THEME T ON FR.FFROMID=T.FID "
                + " LEFT JOIN T_QING_THEME_GROUP TG ON T.FTHEMEGROUPID=TG.FID ";
        Object[] params = new Object[] { userId };
        return dbExcuter.query(sql, params, new ResultHandler<List<FileResourceVO>>() {

            @Override
            public List<FileResourceVO> handle(ResultSet rs) throws SQLException {
                // This local variable shadows the imported IntegratedHelper class inside the
                // handler. Formatting here goes through the registered IIntegratedHelperStrategy,
                // fetched once per query rather than once per row.
                IIntegratedHelperStrategy IntegratedHelper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
                List<FileResourceVO> voList = new ArrayList<FileResourceVO>(10);
                while (rs.next()) {
                    FileResourceVO resourceFile = new FileResourceVO();
                    resourceFile.setFromId(rs.getString("FFROMID"));
                    resourceFile.setDisplayName(rs.getString("FDISPLAYNAME"));
                    resourceFile.setFileSizeNoFormat(rs.getString("FFILESIZE"));
                    // The timestamp is kept both as epoch milliseconds and as a formatted string
                    // built from the same value.
                    long fcreatedate = rs.getTimestamp("FCREATEDATE").getTime();
                    resourceFile.setCreateDate(fcreatedate);
                    String formatDateTime = IntegratedHelper.formatDateTime(new Date(fcreatedate));
                    resourceFile.setCreateDateFormat(formatDateTime);
                    String fromType = rs.getString("FFROMTYPE");
                    resourceFile.setFromType(fromType);
                    String themeName = rs.getString("THEMENAME");
                    String themeGroupName = rs.getString("THEMEGROUPNAME");
                    // A non-blank joined theme ID means the source theme still exists. Only then
                    // is the "group/theme" path set, so fromPathName stays unset for a file whose
                    // theme is gone.
                    if (StringUtils.isNotBlank(rs.getString("THEMEID"))) {
                        resourceFile.setSourceExist(true);
                        resourceFile.setFromPathName(themeGroupName + "/" + themeName);
                    }
                    // Set in every case, so a file whose theme is gone gets a null fromName.
                    resourceFile.setFromName(themeName);
                    voList.add(resourceFile);
                }
                return voList;
            }
        });
    }

    @Override
    public List<ScheduleExecuteVO> findScheduleExecuteListByUserId(String userId, Date dateMin, Date dateMax) throws AbstractQingIntegratedException,
            SQLException {
        // Keeps this user's extractThemeData runs whose execute time lies between dateMin and
        // dateMax, both ends inclusive, then joins the theme and its group through FSOURCEID.
        String sql = "SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME, T.FID AS THEMEID, T.FNAME AS THEMENAME, TG.FNAME AS THEMEGROUPNAME "
                + " FROM "
                + "     (SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME FROM T_QING_SCHEDULE_EXECUTE SE "
                + "     WHERE SE.FUSERID=? AND SE.FMETHODNAME='extractThemeData' AND SE.FEXECUTETIME>=? AND SE.FEXECUTETIME<=?) SE "
                + " LEFT JOIN T_QING_THEME T ON SE.FSOURCEID=T.FID"
                + " LEFT JOIN T_QING_THEME_GROUP TG ON T.FTHEMEGROUPID=TG.FID";
        Object[] params = new Object[] { userId, dateMin, dateMax };
        return dbExcuter.query(sql, params, new ResultHandler<List<ScheduleExecuteVO>>() {
            @Override
            public List<ScheduleExecuteVO> handle(ResultSet rs) throws SQLException {
                IIntegratedHelperStrategy IntegratedHelper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
                List<ScheduleExecuteVO> voList = new ArrayList<ScheduleExecuteVO>(10);
                while (rs.next()) {
                    ScheduleExecuteVO scheduleExecute = new ScheduleExecuteVO();
                    scheduleExecute.setId(rs.getString("FID"));
                    scheduleExecute.setScheduleName(rs.getString("FSCHEDULENAME"));
                    scheduleExecute.setSourceId(rs.getString("FSOURCEID"));
                    scheduleExecute.setSourceName(rs.getString("FSOURCENAME"));
                    String themeName = rs.getString("THEMENAME");
                    String themeGroupName = rs.getString("THEMEGROUPNAME");
                    String methodName = rs.getString("FMETHODNAME");
                    // As in the file resource listing, the "group/theme" path is set only when the
                    // theme still exists.
                    if (StringUtils.isNotBlank(rs.getString("THEMEID"))) {
                        scheduleExecute.setSourceExist(true);
                        scheduleExecute.setSourcePathName(themeGroupName + "/" + themeName);
                    }
                    // Replaces the FSOURCENAME value set above with the joined theme name, which
                    // is null when the theme no longer exists.
                    scheduleExecute.setSourceName(themeName);
                    scheduleExecute.setMethodName(methodName);
                    scheduleExecute.setExecuteState(rs.getInt("FEXECUTESTATE"));
                    long fexecutetime = rs.getTimestamp("FEXECUTETIME").getTime();
                    scheduleExecute.setExecuteTime(fexecutetime);
                    String executeTimeFormat = IntegratedHelper.formatDateTime(new Date(fexecutetime));
                    scheduleExecute.setExecuteTimeFormat(executeTimeFormat);
                    // FENDTIME may be null; in that case the end time fields stay unset.
                    if (rs.getTimestamp("FENDTIME") != null) {
                        long fendtime = rs.getTimestamp("FENDTIME").getTime();
                        scheduleExecute.setEndTime(fendtime);
                        String endTimeFormat = IntegratedHelper.formatDateTime(new Date(fendtime));
                        scheduleExecute.setEndTimeFormat(endTimeFormat);
                    }
                    voList.add(scheduleExecute);
                }
                return voList;
            }
        });
    }

    @Override
    public ScheduleExecuteVO findById(String id) throws AbstractQingIntegratedException, SQLException {
        // Same join as the list query, but keyed on the execution ID with no user filter; only
        // extractThemeData rows qualify.
        String sql = "SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME, T.FNAME AS THEMENAME, TG.FNAME AS THEMEGROUPNAME "
                + " FROM "
                + "     (SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME FROM T_QING_SCHEDULE_EXECUTE SE "
                + "     WHERE SE.FID=? AND SE.FMETHODNAME='extractThemeData') SE "
                + " LEFT JOIN T_QING_THEME T ON SE.FSOURCEID=T.FID"
                + " LEFT JOIN T_QING_THEME_GROUP TG ON T.FTHEMEGROUPID=TG.FID";
        Object[] params = new Object[] { id };
        return dbExcuter.query(sql, params, new ResultHandler<ScheduleExecuteVO>() {
            @Override
            public ScheduleExecuteVO handle(ResultSet rs) throws SQLException {
                IIntegratedHelperStrategy IntegratedHelper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
                // Created before any row is read, so a missing ID yields an empty VO rather than
                // null.
                ScheduleExecuteVO scheduleExecute = new ScheduleExecuteVO();
                if (rs.next()) {
                    scheduleExecute.setId(rs.getString("FID"));
                    scheduleExecute.setScheduleName(rs.getString("FSCHEDULENAME"));
                    scheduleExecute.setSourceId(rs.getString("FSOURCEID"));
                    String themeName = rs.getString("THEMENAME");
                    String themeGroupName = rs.getString("THEMEGROUPNAME");
                    String methodName = rs.getString("FMETHODNAME");
                    // A missing group or theme name shows as "-". A deleted theme gives "-/-", and
                    // a theme named "Sales" with no group row gives "-/Sales".
                    scheduleExecute.setSourcePathName((themeGroupName == null ? "-" : themeGroupName) + "/" + (themeName == null ? "-" : themeName));
                    // Unlike the list query, FSOURCENAME is never copied here; the source name is
                    // only the joined theme name.
                    scheduleExecute.setSourceName(themeName);
                    scheduleExecute.setMethodName(methodName);
                    scheduleExecute.setExecuteState(rs.getInt("FEXECUTESTATE"));
                    long fexecutetime = rs.getTimestamp("FEXECUTETIME").getTime();
                    scheduleExecute.setExecuteTime(fexecutetime);
                    String executeTimeFormat = IntegratedHelper.formatDateTime(new Date(fexecutetime));
                    scheduleExecute.setExecuteTimeFormat(executeTimeFormat);
                    if (rs.getTimestamp("FENDTIME") != null) {
                        long fendtime = rs.getTimestamp("FENDTIME").getTime();
                        scheduleExecute.setEndTime(fendtime);
                        String endTimeFormat = IntegratedHelper.formatDateTime(new Date(fendtime));
                        scheduleExecute.setEndTimeFormat(endTimeFormat);
                    }
                }
                return scheduleExecute;
            }
        });
    }

    @Override
    public ThemeVO getSourceThemeByPublishID(String publishID) throws AbstractQingIntegratedException, SQLException {
        // Starts from the theme table, but the WHERE on P.FID discards rows without a matching
        // publish entry, so that LEFT JOIN acts as an inner join. The theme ID is aliased FDSBID
        // because the shared mapper reads that column name.
        String sql = "SELECT THEME.FID AS FDSBID, "
                + "THEME.FNAME AS THEMENAME, "
                + "G.FNAME AS GROUPNAME "
                + "FROM T_QING_THEME THEME "
                + " LEFT JOIN T_QING_PUBLISH P ON P.FTAGID = THEME.FID "
                + " LEFT JOIN T_QING_THEME_GROUP G ON THEME.FTHEMEGROUPID = G.FID"
                + " WHERE P.FID = ?";
        Object[] params = { publishID };
        return resultHandler(sql, params);
    }

    @Override
    public ThemeVO getSourceThemeByLappConfigID(String configID) throws AbstractQingIntegratedException, SQLException {
        // Same shape as the publish lookup, keyed on a push configuration ID in
        // T_QING_PUSH_CONFIG_INFO.
        String sql = "SELECT THEME.FID AS FDSBID, "
                + "THEME.FNAME AS THEMENAME, "
                + "G.FNAME AS GROUPNAME "
                + "FROM T_QING_THEME THEME "
                + " LEFT JOIN T_QING_THEME_GROUP G ON THEME.FTHEMEGROUPID = G.FID   "
                + " LEFT JOIN T_QING_PUSH_CONFIG_INFO P ON P.FTAGID = THEME.FID "
                + " WHERE P.FID = ?";
        Object[] params = { configID };
        return resultHandler(sql, params);
    }

    @Override
    public ThemeVO getSourceThemeByEmailConfigID(String configID) throws AbstractQingIntegratedException, SQLException {
        // Same shape again, keyed on an e-mail configuration ID in T_QING_PUB_EMAIL_CONF.
        String sql = "SELECT THEME.FID AS FDSBID, "
                + "THEME.FNAME AS THEMENAME, "
                + "G.FNAME AS GROUPNAME"
                + " FROM T_QING_THEME THEME"
                + " LEFT JOIN T_QING_THEME_GROUP G ON THEME.FTHEMEGROUPID = G.FID"
                + " LEFT JOIN T_QING_PUB_EMAIL_CONF P ON P.FTAGID = THEME.FID"
                + " WHERE P.FID = ?";
        Object[] params = { configID };
        return resultHandler(sql, params);

    }

    /**
     * Shared mapper for the three getSourceTheme lookups, which must alias their columns
     * THEMENAME, GROUPNAME and FDSBID.
     */
    private ThemeVO resultHandler(String sql, Object[] params) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(sql, params, new ResultHandler<ThemeVO>() {
            @Override
            public ThemeVO handle(ResultSet rs) throws SQLException {
                ThemeVO themeVO = new ThemeVO();
                // Every row overwrites the same VO, so with several matches the last row wins;
                // with none, an empty VO is returned rather than null.
                while(rs.next()){
                    themeVO.setThemeName(rs.getString("THEMENAME"));
                    themeVO.setThemeGroupName(rs.getString("GROUPNAME"));
                    themeVO.setThemeID(rs.getString("FDSBID"));
                }
                return themeVO;
            }
        });
    }

    @Override
    public List<DashboardVO> getVerifyInfo(String groupID, String themeName, String themeID, String themeType) throws AbstractQingIntegratedException,
            SQLException {
        // No user filter: returns every live theme of any owner with this group, name and type.
        String sql = "SELECT FUserID, FThemeGroupID, FName, FID, FType FROM " + T_QING_THEME
                + " WHERE FThemeGroupID = ? AND FName = ? AND FIsDelete = '0' AND FType = ?";
        return dbExcuter.query(sql, new Object[] { groupID, themeName, themeType }, new ResultHandler<List<DashboardVO>>() {

            @Override
            public List<DashboardVO> handle(ResultSet rs) throws SQLException {
                List<DashboardVO> voList = new ArrayList<DashboardVO>(10);
                while (rs.next()) {
                    DashboardVO vo = new DashboardVO();
                    vo.setUserID(rs.getString("FUserID"));
                    vo.setGroupID(rs.getString("FThemeGroupID"));
                    vo.setThemeName(rs.getString("FName"));
                    vo.setThemeID(rs.getString("FID"));
                    vo.setThemeType(rs.getString("FType"));
                    voList.add(vo);
                }
                return voList;
            }
        });
    }

    @Override
    public List<ThemePO> listUserThemePage(String userID, Integer pageSize, Integer offSet, String queryID, String queryName, String queryType)
            throws AbstractQingIntegratedException, SQLException {
        List<Object> sqlParams = new ArrayList<Object>(4);
        StringBuilder sqlBuilder = new StringBuilder();
        // String.format fills "%s,%s" with pageSize, then offSet; for example, 20 and 40 give
        // "SELECT TOP 20,40 FID, ...".
        sqlBuilder.append("SELECT TOP %s,%s FID, FName, FType FROM ").append(T_QING_THEME).append(" WHERE ");
        appendListUserThemeFilter(sqlBuilder, sqlParams, userID, queryID, queryName, queryType);
        // The filter text ends with a space, so ORDER BY follows cleanly; rows come back by FID
        // descending.
        sqlBuilder.append("ORDER BY FID DESC ");

        // When either paging value is null, the whole "TOP %s,%s" text is removed and all matching
        // rows come back. String.format runs only on the paged path, and it sees no LIKE patterns
        // because those travel as bound parameters.
        final String result = (pageSize != null && offSet != null) ? String.format(sqlBuilder.toString(), pageSize, offSet) : sqlBuilder.toString().replace(
                "TOP %s,%s", "");
        return dbExcuter.query(result, sqlParams.toArray(), new ResultHandler<List<ThemePO>>() {
            @Override
            public List<ThemePO> handle(ResultSet rs) throws SQLException {
                List<ThemePO> poList = new ArrayList<ThemePO>(10);
                while (rs.next()) {
                    ThemePO po = new ThemePO();
                    po.setThemeID(rs.getString("FID"));
                    po.setThemeName(rs.getString("FName"));
                    po.setThemeType(rs.getString("FType"));
                    poList.add(po);
                }
                return poList;
            }
        });
    }

    @Override
    public Integer listUserThemeCount(String userID, String queryID, String queryName, String queryType) throws AbstractQingIntegratedException,
            SQLException {
        List<Object> sqlParams = new ArrayList<Object>(4);
        StringBuilder sqlBuilder = new StringBuilder();
        // Uses the same filter builder as listUserThemePage, so the total counts the same rows the
        // pages draw from.
        sqlBuilder.append("SELECT COUNT(1) AS TOTAL FROM ").append(T_QING_THEME).append(" WHERE ");
        appendListUserThemeFilter(sqlBuilder, sqlParams, userID, queryID, queryName, queryType);

        return dbExcuter.query(sqlBuilder.toString(), sqlParams.toArray(), new ResultHandler<Integer>() {
            @Override
            public Integer handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    // Single-row aggregate; 0 is the fallback when no row comes back.
                    return rs.getInt("TOTAL");
                }
                return 0;
            }
        });
    }

    private void appendListUserThemeFilter(StringBuilder sqlBuilder, List<Object> sqlParams, String userID, String queryID, String queryName, String queryType) {
        // 查询个人主题
        sqlBuilder.append("FUSERID = ? AND FISDELETE = '0' ");
        sqlParams.add(userID);
        // 查询类型
        if (StringUtils.isNotBlank(queryType) && ("0".equals(queryType) || "1".equals(queryType))) {
            sqlBuilder.append("AND FTYPE LIKE ? ");
            sqlParams.add("%" + queryType + "%");
        }

        // 两个都不为空
        if (!StringUtils.isBlank(queryID) && !StringUtils.isBlank(queryName)) {
            sqlBuilder.append("AND (FID LIKE ? OR FNAME LIKE ?) ");
            sqlParams.add("%" + queryID + "%");
            sqlParams.add("%" + queryName + "%");
            // id不为空
        } else if (!StringUtils.isBlank(queryID) && StringUtils.isBlank(queryName)) {
            sqlBuilder.append("AND FID LIKE ? ");
            sqlParams.add("%" + queryID + "%");
            // 名称不为空
        } else if (StringUtils.isBlank(queryID) && !StringUtils.isBlank(queryName)) {
            sqlBuilder.append("AND FNAME LIKE ? ");
            sqlParams.add("%" + queryName + "%");
        }
    }

    @Override
    public List<ThemePO> listUserThemeById(String userId, List<String> themeIds) throws AbstractQingIntegratedException, SQLException {
        // The condition text on FID comes from InSqlConditionBuilder, sized to the number of IDs;
        // after userId, the bound values are the theme IDs in list order.
        InSqlConditionBuilder builder = new InSqlConditionBuilder(themeIds.size());
        String sql = "SELECT FID, FType FROM " + T_QING_THEME + " WHERE FUSERID = ? AND FISDELETE = '0' AND " + builder.build("FID");
        // The capacity of 16 is only a starting size; the list grows for longer ID lists.
        List<Object> params = new ArrayList<Object>(16);
        params.add(userId);
        params.addAll(themeIds);
        return dbExcuter.query(sql, params.toArray(), new ResultHandler<List<ThemePO>>() {
            @Override
            public List<ThemePO> handle(ResultSet rs) throws SQLException {
                List<ThemePO> poList = new ArrayList<ThemePO>(10);
                while (rs.next()) {
                    ThemePO po = new ThemePO();
                    po.setThemeID(rs.getString("FID"));
                    po.setThemeType(rs.getString("FType"));
                    poList.add(po);
                }
                return poList;
            }
        });
    }
}
