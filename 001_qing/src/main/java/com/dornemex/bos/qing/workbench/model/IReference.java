/*
 * Lets WorkbenchModel find the widgets bound to a ReferenceMap and read or replace that binding.
 */
package com.dornemex.bos.qing.workbench.model;

/**
 * 工作室引用项接口
 *
 */
public interface IReference {

    void setRef(ReferenceMap ref);

    ReferenceMap getRef();
}
