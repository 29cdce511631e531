package com.dornemex.bos.qing.common.context;

/**
 * A service that is handed the caller's context before its method runs.
 */
public interface IQingContextable {

    void setQingContext(QingContext qingContext);
}
