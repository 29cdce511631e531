/*
 * Looks up a user's theme groups by name and deletes empty ones. It works on a context and an
 * executor given by setters, and these must be set before either method is called. Each call
 * builds its own DAO or ThemeDomain from the current fields.
 */
package com.dornemex.bos.qing.manage.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.manage.dao.impl.ThemeGroupDaoImpl;
import com.dornemex.bos.qing.manage.exception.ThemeGroupNotEmptyException;
import com.dornemex.bos.qing.manage.model.ThemeGroupVO;

import java.sql.SQLException;

/**
 * The users' theme groups (folders).
 */
public class ThemeGroupDomain {

    private QingContext qingContext;

    private ITransactionManagement tx;

    private IDBExcuter dbExcuter;

    public void setQingContext(QingContext qingContext) {
        this.qingContext = qingContext;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * The user's group of the name, or null.
     */
    public ThemeGroupVO loadThemeGroupByGroupName(String userId, String groupName) throws SQLException {
        // A new DAO is made per call, so a changed executor takes effect at once.
        return new ThemeGroupDaoImpl(dbExcuter).loadThemeGroupByGroupName(userId, groupName);
    }

    /**
     * Deletes the user's group, which must hold no theme.
     */
    public void deleteThemeGroup(String userId, String groupId) throws AbstractQingIntegratedException, SQLException,
            ThemeGroupNotEmptyException {
        // Any theme listed in the group stops the delete, and nothing is removed.
        if (!new ThemeDomain(qingContext, dbExcuter).listThemes(userId, groupId).isEmpty()) {
            throw new ThemeGroupNotEmptyException();
        }
        // The match is on both id and user, so another user's group id deletes no row and raises
        // nothing.
        dbExcuter.execute("DELETE FROM T_QING_THEME_GROUP WHERE FID = ? AND FUSERID = ?", new Object[] { groupId, userId });
    }
}
