package com.dornemex.bos.qing.workbench.model;

/**
 * The kinds of reference handler, each serving a group of reference types.
 */
public enum RefHandlerType {
    qing,
    dashboard,
    rpt,
    metric
}
