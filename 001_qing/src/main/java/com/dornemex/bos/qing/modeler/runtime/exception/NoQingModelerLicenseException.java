package com.dornemex.bos.qing.modeler.runtime.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

/**
 * The host has no licence of the QingModeler suite, which the data of modeler entities needs.
 */
public class NoQingModelerLicenseException extends AbstractQingIntegratedException {
    private static final long serialVersionUID = 1L;

    /**
     * The same code as the data preparation's "no QingModeler licence".
     */
    public static final int NO_QING_MODELER_LICENSE = 21000008;

    public NoQingModelerLicenseException() {
        super(NO_QING_MODELER_LICENSE);
    }
}
