package com.dornemex.bos.qing.imexport.model.integration;

/**
 * The kinds of integration plug-in content a package can carry, one node per kind.
 */
public enum IntegratedType {
    bill
}
