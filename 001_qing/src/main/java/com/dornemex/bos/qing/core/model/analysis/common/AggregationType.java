/*
 * Lists the aggregations a measure can use; each constant carries a message key and a default
 * text, and getText passes both, with the QING_THEME project, to Messages.getMLS to get the text
 * for the given context.
 */
package com.dornemex.bos.qing.core.model.analysis.common;

import com.dornemex.bos.qing.common.i18n.II18nContext;
import com.dornemex.bos.qing.common.i18n.Messages;

/**
 * How a measure field's values are aggregated, with its display text.
 */
public enum AggregationType {
    SUM("aggSum", "求和"),
    AVG("aggAvg", "平均值"),
    COUNT("aggCount", "计数"),
    COUNTD("aggCountd", "去重计数"),
    MAX("aggMax", "最大值"),
    MIN("aggMin", "最小值");

    private final String key;

    private final String defaultText;

    AggregationType(String key, String defaultText) {
        this.key = key;
        this.defaultText = defaultText;
    }

    public String getText(II18nContext i18nContext) {
        return Messages.getMLS(i18nContext, key, defaultText, Messages.ProjectName.QING_THEME);
    }
}
