package com.dornemex.bos.qing.preparedata.exception;

/**
 * Extracted data could not be written because the device is full.
 */
public class DeviceNoSpacePrepareDataException extends PrepareDataException {
    private static final long serialVersionUID = 1L;

    public DeviceNoSpacePrepareDataException(Throwable e) {
        super(e, ErrorCode.DEVICE_NO_SPACE);
    }
}
