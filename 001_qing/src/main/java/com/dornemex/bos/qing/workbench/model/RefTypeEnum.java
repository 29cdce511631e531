package com.dornemex.bos.qing.workbench.model;

/**
 * What a workbench reference points at: a theme, a card, or a publish in the analysis centre or an
 * app menu (analysis, dashboard or report), or the metric library; stored by its name.
 */
public enum RefTypeEnum {
    subject,
    card,
    card_dsb,
    qingcenter_qing,
    qingcenter_dsb,
    qingcenter_rpt,
    appmenu_qing,
    appmenu_dsb,
    appmenu_rpt,
    metric_library;

    public String toPersistence() {
        return name();
    }
}
