/*
 * Builds a new management domain per call for a theme type, handing it the same context,
 * transaction, executor and schedule engine.
 */
package com.dornemex.bos.qing.manage.domain.impl;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.manage.domain.AbstractThemeManageDomain;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.ThemeDetailUtil;

/**
 * The management domain of a theme type: subject ("0") or dashboard ("1") themes; null for
 * another type.
 */
public class ThemeMangeDomainFactory {

    private static final String DASHBOARD_THEME_TYPE = "1";

    public static AbstractThemeManageDomain create(String themeType, QingContext qingContext, ITransactionManagement tx,
            IDBExcuter dbExcuter, IScheduleEngine scheduleEngine) {
        // The constants are the receivers of equals, so a null type falls through to null instead
        // of throwing.
        if (ThemeDetailUtil.TYPE_SUBJECT.equals(themeType)) {
            return new SubjectManageDomain(qingContext, tx, dbExcuter, scheduleEngine);
        } else if (DASHBOARD_THEME_TYPE.equals(themeType)) {
            return new DashboardManageDomain(qingContext, tx, dbExcuter, scheduleEngine);
        }
        // Any other type, null included, gives null, which callers must check.
        return null;
    }
}
