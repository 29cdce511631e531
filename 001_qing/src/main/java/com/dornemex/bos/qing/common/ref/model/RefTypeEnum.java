package com.dornemex.bos.qing.common.ref.model;

/**
 * What an outside reference of a model or dashboard points at; stored by its name.
 */
public enum RefTypeEnum {
    subject,
    card,
    card_dsb,
    picture,
    map,
    programableCard,
    qingreport,
    qingcenter,
    qingcenter_qing,
    qingcenter_rpt,
    qingcenter_dsb,
    appmenu,
    appmenu_qing,
    appmenu_rpt,
    appmenu_dsb
}
