package com.dornemex.bos.qing.publish.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.exception.MismatchSourceTypeException;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.util.IntegratedHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;

/**
 * Names the source of a publish or push by its business tag: a theme (subject, dashboard) with its
 * group, or a host form (bill, report) with its menu path.
 */
public class PublishSourceDomainFactory {

    private PublishSourceDomainFactory() {
    }

    /**
     * The source's name; null when the source no longer exists.
     */
    public static String getPublishSourceName(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            String tag, PublishSourceEnum sourceType) throws AbstractQingIntegratedException, SQLException, MismatchSourceTypeException {
        switch (sourceType) {
        case subject:
        case dashboard:
            return queryName(dbExcuter, "SELECT FNAME FROM T_QING_THEME WHERE FID = ?", tag);
        case bill:
        case report:
        case extreport:
            return IntegratedHelper.queryFormDisplayName(tag);
        default:
            throw new MismatchSourceTypeException(sourceType.name());
        }
    }

    /**
     * The group the source sits in; null when the source no longer exists.
     */
    public static String getPublishSourceGroupName(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            String tag, PublishSourceEnum sourceType) throws AbstractQingIntegratedException, SQLException, MismatchSourceTypeException {
        switch (sourceType) {
        case subject:
        case dashboard:
            return queryName(dbExcuter, "SELECT G.FNAME FROM T_QING_THEME T JOIN T_QING_THEME_GROUP G ON T.FTHEMEGROUPID = G.FID WHERE T.FID = ?", tag);
        case bill:
        case report:
        case extreport:
            return IntegratedHelper.queryFormFullPath(Collections.singletonList(tag)).get(tag);
        default:
            throw new MismatchSourceTypeException(sourceType.name());
        }
    }

    private static String queryName(IDBExcuter dbExcuter, String sql, String id) throws SQLException {
        return dbExcuter.query(sql, new Object[] { id }, new ResultHandler<String>() {
            public String handle(ResultSet rs) throws SQLException {
                return rs.next() ? rs.getString(1) : null;
            }
        });
    }
}
