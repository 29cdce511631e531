/*
 * Resolves multi-language texts by key. Every overload ends in the three-argument form, which
 * returns the default text unchanged, so the key, project and language context have no effect on
 * the result.
 */
package com.dornemex.bos.qing.common.i18n;

import com.dornemex.bos.qing.common.context.QingContext;

/**
 * Multi-language texts. This build carries no resource bundles, so each text is its default.
 */
public class Messages {

    public enum ProjectName {
        QING_THEME,
        MSERVICE_QING,
        QING_BIZ_COMMON
    }

    public static String getMLS(String key, String defaultText, ProjectName projectName) {
        return defaultText;
    }

    public static String getMLS(II18nContext i18nContext, String key, String defaultText, ProjectName projectName) {
        return getMLS(key, defaultText, projectName);
    }

    /**
     * Needs a non-null context, since its language settings are read before the text is resolved.
     */
    public static String getMLS(QingContext qingContext, String key, String defaultText, ProjectName projectName) {
        return getMLS(qingContext.getIi18nContext(), key, defaultText, projectName);
    }
}
