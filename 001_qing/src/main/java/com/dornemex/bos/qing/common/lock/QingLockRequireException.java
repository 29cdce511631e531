package com.dornemex.bos.qing.common.lock;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * A lock could not be obtained from the lock service.
 */
public class QingLockRequireException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public static final int LOCK_REQUIRE = 1000101;

    public QingLockRequireException(Throwable e) {
        super(e, LOCK_REQUIRE);
    }
}
