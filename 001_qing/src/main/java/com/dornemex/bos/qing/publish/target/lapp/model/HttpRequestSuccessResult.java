package com.dornemex.bos.qing.publish.target.lapp.model;

/**
 * A light-app server reply that carries data; the data is absent when the call failed.
 */
public class HttpRequestSuccessResult {

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
