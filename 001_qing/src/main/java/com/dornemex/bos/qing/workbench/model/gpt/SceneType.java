package com.dornemex.bos.qing.workbench.model.gpt;

/**
 * Where a data source is offered.
 */
public enum SceneType {
    workbench
}
