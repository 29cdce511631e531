/*
 * Exception whose no-argument constructor passes ErrorCode.NO_QING_MODELER_LICENSE (21000008) to
 * PrepareDataException.
 */
package com.dornemex.bos.qing.preparedata.exception;

/**
 * 没有 QingModeler 套件的 license 时抛出此异常
 */
public class NoQingModelerLicensePrepareException extends PrepareDataException {
    public NoQingModelerLicensePrepareException() {
        super(ErrorCode.NO_QING_MODELER_LICENSE);
    }
}
