package com.dornemex.bos.qing.response;

/**
 * A successful reply: its data is what the service method returns to the client.
 */
public class ResponseSuccessWrap {

    private final boolean success = true;
    private final Object data;

    public ResponseSuccessWrap(Object data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }
}
