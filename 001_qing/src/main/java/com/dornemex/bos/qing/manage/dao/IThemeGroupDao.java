package com.dornemex.bos.qing.manage.dao;

import com.dornemex.bos.qing.manage.exception.ThemeGroupDuplicateNameException;
import com.dornemex.bos.qing.manage.model.ThemeGroupPO;
import com.dornemex.bos.qing.manage.model.ThemeGroupVO;

import java.sql.SQLException;

/**
 * Data access for the users' theme groups (T_QING_THEME_GROUP).
 */
public interface IThemeGroupDao {

    /**
     * The user's group of that id; null when there is none.
     */
    ThemeGroupVO loadThemeGroupByGroupId(String userId, String groupId) throws SQLException;

    /**
     * The user's group of that name; null when there is none.
     */
    ThemeGroupVO loadThemeGroupByGroupName(String userId, String groupName) throws SQLException;

    /**
     * Stores a new group and returns its id; the user may not have two groups of one name.
     */
    String saveThemeGroup(ThemeGroupPO themeGroupPO) throws ThemeGroupDuplicateNameException, SQLException;
}
