package com.dornemex.bos.qing.modeler.runtime.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.i18n.Messages;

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
        super(Messages.getMLS("noQingModelerLicense", "没有 QingModeler 套件的 license", Messages.ProjectName.QING_THEME),
                NO_QING_MODELER_LICENSE);
    }
}
