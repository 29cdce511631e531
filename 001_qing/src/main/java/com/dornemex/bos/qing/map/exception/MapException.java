package com.dornemex.bos.qing.map.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * A map could not be stored or read.
 */
public class MapException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public MapException(Throwable e) {
        super(e, ErrorCode.MAP_ERROR);
    }
}
