package com.dornemex.bos.qing.workbench.model.gpt;

/**
 * What a published data source comes from: a form (bill) or a theme (subject).
 */
public enum SourceType {
    bill,
    subject
}
