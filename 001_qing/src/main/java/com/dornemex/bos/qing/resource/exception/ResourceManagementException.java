/*
 * Wraps any failure cause under the fixed code 1500001, which it passes to the superclass together
 * with the cause.
 */
package com.dornemex.bos.qing.resource.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * A query of the resource management views failed.
 */
public class ResourceManagementException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public static final int RESOURCE_MANAGEMENT_ERROR = 1500001;

    public ResourceManagementException(Throwable e) {
        super(e, RESOURCE_MANAGEMENT_ERROR);
    }
}
